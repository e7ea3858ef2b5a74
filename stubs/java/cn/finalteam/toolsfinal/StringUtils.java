/*
 * Stand-in for ToolsFinal's StringUtils (cn.finalteam.toolsfinal, not served by any registry).
 */
package cn.finalteam.toolsfinal;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
