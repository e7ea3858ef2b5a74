package cn.jiguang.reflect;

import java.lang.reflect.Constructor;

public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Builds an instance through the constructor with exactly these parameter types, even a
     * non-public one; any failure is thrown to the caller.
     */
    public static <T> T newInstance(Class<T> clazz, Object[] args, Class<?>[] types) throws Exception {
        // The parameter types must match the declaration exactly; a subtype finds no constructor.
        Constructor<T> constructor = clazz.getDeclaredConstructor(types);
        // Lifts the access check so that private constructors work too.
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }
}
