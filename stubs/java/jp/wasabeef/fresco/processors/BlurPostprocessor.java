/*
 * Stand-in for fresco-processors' BlurPostprocessor (jp.wasabeef.fresco.processors, not served by
 * any registry): a Fresco postprocessor that blurs the image (box blur, three passes, done in Java
 * on a copy scaled down by the sampling factor).
 */
package jp.wasabeef.fresco.processors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {

    private static final int DEFAULT_DOWN_SAMPLING = 1;

    private final int radius;
    private final int sampling;
    private CacheKey cacheKey;

    public BlurPostprocessor(Context context, int radius) {
        this(context, radius, DEFAULT_DOWN_SAMPLING);
    }

    public BlurPostprocessor(Context context, int radius, int sampling) {
        this.radius = Math.max(1, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        int scaledWidth = Math.max(1, source.getWidth() / sampling);
        int scaledHeight = Math.max(1, source.getHeight() / sampling);
        Bitmap small = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        int[] pixels = new int[scaledWidth * scaledHeight];
        small.getPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);
        int r = Math.max(1, radius / sampling);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, scaledWidth, scaledHeight, r, true);
            boxBlur(pixels, scaledWidth, scaledHeight, r, false);
        }
        small.setPixels(pixels, 0, scaledWidth, 0, 0, scaledWidth, scaledHeight);

        Bitmap scaled = Bitmap.createScaledBitmap(small, dest.getWidth(), dest.getHeight(), true);
        int[] out = new int[dest.getWidth() * dest.getHeight()];
        scaled.getPixels(out, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());
        dest.setPixels(out, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());
    }

    /** One box-blur pass of the given radius along rows (horizontal) or columns, per channel. */
    private static void boxBlur(int[] pixels, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            long a = 0, red = 0, g = 0, b = 0;
            int window = 2 * r + 1;
            for (int i = -r; i <= r; i++) {
                int c = line[clamp(i, length)];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                int out = (int) (a / window) << 24 | (int) (red / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
                pixels[horizontal ? l * width + i : i * width + l] = out;
                int add = line[clamp(i + r + 1, length)];
                int sub = line[clamp(i - r, length)];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        if (cacheKey == null) {
            cacheKey = new SimpleCacheKey("radius=" + radius + ",sampling=" + sampling);
        }
        return cacheKey;
    }
}
