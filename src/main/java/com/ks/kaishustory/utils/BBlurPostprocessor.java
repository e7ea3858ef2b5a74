/*
 * A Fresco postprocessor that blurs an image. It shrinks the source by sampling, runs a separable
 * box blur twice over the pixel array and writes the result into a new small bitmap from the
 * factory, which the view then scales up. The cache key carries radius and sampling, so each
 * setting gets its own cached result.
 */
package com.ks.kaishustory.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fresco 的模糊处理：图先缩小 sampling 倍，再做两遍半径 radius 的方框模糊 (近似高斯)，
 * 得到的小图由控件放大显示。
 */
public class BBlurPostprocessor extends BasePostprocessor {

    private final int radius;
    private final int sampling;

    public BBlurPostprocessor(Context context, int radius, int sampling) {
        // Both values are clamped to at least 1; for sampling this keeps the divisions in process
        // from dividing by zero.
        this.radius = Math.max(1, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        // Example: 1000x600 with sampling 4 gives 250x150; a side shorter than sampling becomes 1.
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // createScaledBitmap can return the source itself when the size is unchanged (sampling 1),
        // and the source must not be recycled here.
        if (scaled != source) {
            scaled.recycle();
        }
        // Two box passes together approximate a Gaussian blur.
        blur(pixels, width, height, radius);
        blur(pixels, width, height, radius);
        CloseableReference<Bitmap> ref = bitmapFactory.createBitmap(width, height);
        ref.get().setPixels(pixels, 0, width, 0, 0, width, height);
        return ref;
    }

    /** 先横后竖各做一遍方框平均，每个通道分别算 */
    static void blur(int[] pixels, int width, int height, int r) {
        // The horizontal pass writes into tmp; the vertical pass reads tmp and writes back into
        // pixels.
        int[] tmp = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            boxLine(pixels, tmp, y * width, 1, width, r);
        }
        for (int x = 0; x < width; x++) {
            boxLine(tmp, pixels, x, width, height, r);
        }
    }

    private static void boxLine(int[] in, int[] out, int start, int step, int len, int r) {
        long a = 0, red = 0, g = 0, b = 0;
        // 窗口 [i - r, i + r]，越界处取边上的像素
        for (int k = -r; k <= r; k++) {
            int p = in[start + clamp(k, len) * step];
            a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
        }
        // Window size; for example, r = 2 averages 5 pixels per channel.
        int n = 2 * r + 1;
        for (int i = 0; i < len; i++) {
            out[start + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            // The window slides by one step: the pixel at i - r leaves and the pixel at i + r + 1
            // enters, both clamped to the line's ends, so each output costs constant work whatever
            // r is.
            int pOut = in[start + clamp(i - r, len) * step];
            int pIn = in[start + clamp(i + r + 1, len) * step];
            a += (pIn >>> 24) - (pOut >>> 24);
            red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
            g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
            b += (pIn & 0xff) - (pOut & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    @Override
    public String getName() {
        return "BBlurPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Includes both parameters so that blurs with different settings are cached separately.
        return new SimpleCacheKey("blur;r=" + radius + ";s=" + sampling);
    }
}
