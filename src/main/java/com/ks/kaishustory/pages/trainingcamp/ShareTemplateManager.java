/*
 * Draws the given text lines onto a white bitmap, one line per row, and saves it as a PNG in the
 * cache. It then opens the system share chooser with that image and a text made of the first line,
 * the page path and the cover URL. Both public methods only choose which lines to draw and pass
 * them to share; the singleton holds no state.
 */
package com.ks.kaishustory.pages.trainingcamp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.FileProvider;

import com.ks.kaishustory.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享图: 把产品/课程的文字画成一张卡片存到缓存目录, 带上小程序页面路径交给系统分享
 */
public class ShareTemplateManager {

    private static final int WIDTH = 750;
    private static final int LINE = 64;
    private static ShareTemplateManager sInstance;

    public static synchronized ShareTemplateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareTemplateManager();
        }
        return sInstance;
    }

    /** 训练营产品的分享图 */
    public File generateProductInfoImage(Activity activity, String page, String coverUrl, String title, String subtitle,
                                         String startTime, String stageCount, String joinCount) {
        return share(activity, page, coverUrl, title, subtitle, startTime, stageCount, joinCount);
    }

    /** 一节课的分享图 */
    public File generateCourseInfoImage(Activity activity, String page, String coverUrl, String title, String startTime) {
        return share(activity, page, coverUrl, title, startTime);
    }

    private File share(Activity activity, String page, String coverUrl, String... lines) {
        if (activity == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, LINE * (lines.length + 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(LINE / 2);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i] == null ? "" : lines[i], LINE / 2, LINE * (i + 1), paint);
        }
        // The file name comes from the page path's hash, so sharing the same page again overwrites
        // the same image.
        File file = new File(activity.getCacheDir(), "share/" + Math.abs(page.hashCode()) + ".png");
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LogUtil.e("share image " + e);
            // On a write failure nothing is shared; the finally below still recycles the bitmap.
            return null;
        } finally {
            bitmap.recycle();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                activity.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_TEXT, lines[0] + " " + page + (coverUrl == null ? "" : " " + coverUrl));
        activity.startActivity(Intent.createChooser(intent, lines[0]));
        return file;
    }
}
