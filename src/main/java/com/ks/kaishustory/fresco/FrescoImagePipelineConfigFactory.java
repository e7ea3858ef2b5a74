/*
 * Builds and caches two Fresco image pipeline configurations: a default one, and one whose network
 * fetches go through an OkHttp client. Both use the same cache setup and a request logging
 * listener. Each getter builds its config on the first call and returns that same instance
 * afterwards. The OkHttp variant also decodes bitmaps as RGB_565 and turns on downsampling.
 */
package com.ks.kaishustory.fresco;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Sets;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.listener.RequestLoggingListener;
import com.ks.kaishustory.KaishuApplication;
import com.squareup.okhttp.OkHttpClient;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

    public class FrescoImagePipelineConfigFactory{
        private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";

        private static ImagePipelineConfig sImagePipelineConfig;
        private static ImagePipelineConfig sOkHttpImagePipelineConfig;

        private static void configureCaches(
                ImagePipelineConfig.Builder configBuilder,
                Context context){
            // Entry counts and entry size are set to Integer.MAX_VALUE, so only the byte totals
            // from FrescoConfigConstants limit the cache and its eviction queue.
            final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                    FrescoConfigConstants.MAX_MEMORY_CACHE_SIZE, // Max total size of elements in the cache
                    Integer.MAX_VALUE,                   // Max entries in the cache
                    FrescoConfigConstants.MAX_MEMORY_CACHE_SIZE, // Max total size of elements in eviction queue
                    Integer.MAX_VALUE,                   // Max length of eviction queue
                    Integer.MAX_VALUE);                  // Max cache entry size
            // The supplier returns the same params object each time, so the memory limits are
            // fixed for the life of the process. The disk cache lives in the "imagepipeline_cache"
            // directory under the app cache dir and holds 41943040 bytes, which is 40 × 1024 ×
            // 1024, or 40 MB.
            configBuilder
                    .setBitmapMemoryCacheParamsSupplier(
                            new                      Supplier<MemoryCacheParams>() {
                                public MemoryCacheParams get() {
                                    return bitmapCacheParams;
                                }
                            })
                    .setMainDiskCacheConfig(
                            DiskCacheConfig.newBuilder(KaishuApplication.getContext())
                                    .setBaseDirectoryPath(KaishuApplication.getContext().getCacheDir())
                                    .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
                                    .setMaxCacheSize(41943040L) // 40 MB
                                    .build());
        }

        private static void configureLoggingListeners(
                ImagePipelineConfig.Builder configBuilder){
            // Installs a RequestLoggingListener as the only request listener in the set.
            configBuilder.setRequestListeners(
                    Sets.<RequestListener>newHashSet(new RequestLoggingListener()));
        }

        public static ImagePipelineConfig getImagePipelineConfig(
                Context context){
            // The config is built lazily, so the context passed on later calls is ignored and the
            // first config is returned.
            if (sImagePipelineConfig == null) {
                ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context);
                configureCaches(configBuilder, context);
                configureLoggingListeners(configBuilder);
                sImagePipelineConfig = configBuilder.build();
            }
            return sImagePipelineConfig;
        }

        public static ImagePipelineConfig getOkHttpImagePipelineConfig(
                Context context){
            if (sOkHttpImagePipelineConfig == null) {
                ImagePipelineConfig.Builder configBuilder =
                        OkHttpImagePipelineConfigFactory.newBuilder(context, getOkHttpClient());
                // RGB_565 uses 2 bytes per pixel and has no alpha, against 4 bytes for ARGB_8888.
                // A 1000×1000 bitmap takes about 2 MB instead of 4 MB.
                configBuilder.setBitmapsConfig(Bitmap.Config.RGB_565);
                configBuilder.setDownsampleEnabled(true);
                configureCaches(configBuilder, context);
                configureLoggingListeners(configBuilder);

                sOkHttpImagePipelineConfig = configBuilder.build();
            }
            return sOkHttpImagePipelineConfig;
        }


        private static OkHttpClient getOkHttpClient() {
            try {
                // Use the platform's default trust managers
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                // Null key managers and null trust managers make the SSLContext fall back to the
                // platform defaults.
                sslContext.init(null, null, new SecureRandom());
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                OkHttpClient okHttpClient = new OkHttpClient();
                okHttpClient.setSslSocketFactory(sslSocketFactory);

                return okHttpClient;
            } catch (Exception e) {
                // Checked exceptions from the SSL setup are rethrown unchecked, so
                // getOkHttpImagePipelineConfig throws and nothing is cached.
                throw new RuntimeException(e);
            }
        }
}
