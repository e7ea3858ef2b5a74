/*
 * Stand-in for RxCache 1.8 for RxJava 2 (io.rx_cache2, not served by any registry). using(providers)
 * returns an implementation of the providers interface. Each provider method takes the loader
 * Observable, and optionally a DynamicKey and an EvictProvider; its data is cached per method and
 * dynamic key, in memory and as JSON files in the persistence directory, for its @LifeCache time.
 * A call answers from memory (Source.MEMORY), else from disk (PERSISTENCE), else from the loader
 * (CLOUD, then cached). The method returns Observable<Reply<T>> (data with its source) or
 * Observable<T>.
 */
package io.rx_cache2.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.LifeCache;
import io.rx_cache2.Reply;
import io.rx_cache2.Source;
import io.victoralbertos.jolyglot.JolyglotGenerics;

public final class RxCache {

    private final File cacheDirectory;
    private final JolyglotGenerics jolyglot;
    private final boolean useExpiredDataIfLoaderNotAvailable;
    private final Map<String, Record> memory = new ConcurrentHashMap<>();

    private RxCache(Builder builder, File cacheDirectory, JolyglotGenerics jolyglot) {
        this.cacheDirectory = cacheDirectory;
        this.jolyglot = jolyglot;
        this.useExpiredDataIfLoaderNotAvailable = builder.useExpiredDataIfLoaderNotAvailable;
    }

    public static final class Builder {
        private boolean useExpiredDataIfLoaderNotAvailable;

        /** When the loader fails, answer with expired cached data if there is some. */
        public Builder useExpiredDataIfLoaderNotAvailable(boolean useExpiredDataIfLoaderNotAvailable) {
            this.useExpiredDataIfLoaderNotAvailable = useExpiredDataIfLoaderNotAvailable;
            return this;
        }

        public RxCache persistence(File cacheDirectory, JolyglotGenerics jolyglot) {
            if (cacheDirectory == null) {
                throw new IllegalArgumentException("File cache directory can not be null");
            }
            // A missing directory is created here, while RxCache throws when it does not exist.
            if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
                throw new IllegalArgumentException("File cache directory does not exist");
            }
            if (!cacheDirectory.canWrite()) {
                throw new IllegalArgumentException("File cache directory is not writable");
            }
            if (jolyglot == null) {
                throw new IllegalArgumentException("JolyglotGenerics can not be null");
            }
            return new RxCache(this, cacheDirectory, jolyglot);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T using(final Class<T> classProviders) {
        return (T) Proxy.newProxyInstance(classProviders.getClassLoader(), new Class<?>[]{classProviders},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        return provide(method, args == null ? new Object[0] : args);
                    }
                });
    }

    /** One cached entry; lifeMillis 0 means it never expires. */
    private static final class Record {
        final Object data;
        final Source source;
        final long savedAt;
        final long lifeMillis;

        Record(Object data, Source source, long savedAt, long lifeMillis) {
            this.data = data;
            this.source = source;
            this.savedAt = savedAt;
            this.lifeMillis = lifeMillis;
        }

        boolean isExpired() {
            return lifeMillis > 0 && System.currentTimeMillis() > savedAt + lifeMillis;
        }
    }

    private Observable<Object> provide(Method method, Object[] args) {
        Observable<?> found = null;
        Object dynamicKey = "";
        boolean evictFound = false;
        for (Object arg : args) {
            if (arg instanceof Observable) {
                found = (Observable<?>) arg;
            } else if (arg instanceof DynamicKey) {
                dynamicKey = ((DynamicKey) arg).getDynamicKey();
            } else if (arg instanceof EvictProvider) {
                evictFound = ((EvictProvider) arg).evict();
            }
        }
        if (found == null) {
            throw new IllegalArgumentException(method.getName() + " requires an Observable loader");
        }
        final Observable<?> loader = found;
        final boolean evict = evictFound;
        final String providerKey = method.getName();
        final String key = providerKey + "$" + dynamicKey;
        LifeCache lifeCache = method.getAnnotation(LifeCache.class);
        final long lifeMillis = lifeCache == null ? 0 : lifeCache.timeUnit().toMillis(lifeCache.duration());

        // Observable<Reply<T>> or Observable<T>
        Type inner = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        boolean replyFound = false;
        Type type = inner;
        if (inner instanceof ParameterizedType && ((ParameterizedType) inner).getRawType() == Reply.class) {
            replyFound = true;
            type = ((ParameterizedType) inner).getActualTypeArguments()[0];
        }
        final boolean reply = replyFound;
        final Type dataType = type;

        return Observable.defer(new Callable<ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> call() {
                if (evict) {
                    evictProvider(providerKey);
                }
                final Record cached = retrieve(key, dataType);
                if (cached != null && !cached.isExpired()) {
                    return Observable.just(wrap(cached.data, cached.source, reply));
                }
                return loader.map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object data) {
                        save(key, data, lifeMillis);
                        return wrap(data, Source.CLOUD, reply);
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Throwable error) {
                        if (useExpiredDataIfLoaderNotAvailable && cached != null) {
                            return Observable.just(wrap(cached.data, cached.source, reply));
                        }
                        return Observable.error(error);
                    }
                });
            }
        });
    }

    private static Object wrap(Object data, Source source, boolean reply) {
        return reply ? new Reply<>(data, source, false) : data;
    }

    // ---- memory and disk

    /** From memory, else from disk (then kept in memory); null when neither has it. */
    private Record retrieve(String key, Type dataType) {
        Record record = memory.get(key);
        if (record != null) {
            return record;
        }
        record = readFile(key, dataType);
        if (record != null) {
            memory.put(key, new Record(record.data, Source.MEMORY, record.savedAt, record.lifeMillis));
        }
        return record;
    }

    /**
     * Disk data grows without limit here, unlike RxCache, which caps it with
     * setMaxMBPersistenceCache.
     */
    private void save(String key, Object data, long lifeMillis) {
        long now = System.currentTimeMillis();
        memory.put(key, new Record(data, Source.MEMORY, now, lifeMillis));
        writeFile(key, data, now, lifeMillis);
    }

    private void evictProvider(String providerKey) {
        String prefix = providerKey + "$";
        for (String key : memory.keySet()) {
            if (key.startsWith(prefix)) {
                memory.remove(key);
            }
        }
        String filePrefix = fileName(prefix);
        synchronized (this) {
            File[] files = cacheDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith(filePrefix)) {
                        file.delete();
                    }
                }
            }
        }
    }

    private static String fileName(String key) {
        return key.replaceAll("[^A-Za-z0-9._$-]", "_");
    }

    /** File: "savedAt lifeMillis" on the first line, then the data as JSON. */
    private synchronized void writeFile(String key, Object data, long savedAt, long lifeMillis) {
        File file = new File(cacheDirectory, fileName(key));
        String json;
        try {
            json = jolyglot.toJson(data);
        } catch (RuntimeException | StackOverflowError e) {
            // data that JSON can't hold (e.g. with cyclic references) stays in memory only
            file.delete();
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write((savedAt + " " + lifeMillis + "\n" + json).getBytes("UTF-8"));
        } catch (IOException e) {
            file.delete();
        } finally {
            close(out);
        }
    }

    private synchronized Record readFile(String key, Type dataType) {
        File file = new File(cacheDirectory, fileName(key));
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            int read;
            while (n < bytes.length && (read = in.read(bytes, n, bytes.length - n)) > 0) {
                n += read;
            }
            String text = new String(bytes, 0, n, "UTF-8");
            int newline = text.indexOf('\n');
            String[] head = text.substring(0, newline).split(" ");
            Object data = jolyglot.fromJson(text.substring(newline + 1), dataType);
            return data == null ? null
                    : new Record(data, Source.PERSISTENCE, Long.parseLong(head[0]), Long.parseLong(head[1]));
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
