/*
 * Records one video with the system camera into a new mp4 file, hands it to
 * MediaFileConfirmActivity and finishes. The file path is chosen before the camera starts and kept
 * in mVideoPath. It is saved with the instance state, so a recreated activity still knows which
 * file to check. The result is judged by that file on disk, not by the returned data.
 */
package com.ks.kaishustory.pages.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ks.kaishustory.utils.ToastUtil;
import com.ksjgs.app.libmedia.Config;
import com.ksjgs.app.libmedia.entity.MediaFile;

import java.io.File;

/**
 * 录一段视频: 用系统相机录到 upload_file_path 目录下的新文件, 录好后去确认页; 没有相机应用或没录就关掉。
 */
public class VideoMediaEditActivity extends Activity {

    /** 一段最长录多少秒 */
    static final int MAX_SECONDS = 60;
    private static final int REQUEST_RECORD = 1;
    private static final String KEY_FILE = "video_file";

    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated while the camera is open: the path is restored and the result awaited instead
        // of starting a second recording.
        if (savedInstanceState != null) {
            mVideoPath = savedInstanceState.getString(KEY_FILE);
            return;
        }
        // Without the extra, the directory comes from Config.getUploadSavePath.
        String dir = getIntent().getStringExtra("upload_file_path");
        if (dir == null) {
            dir = Config.getUploadSavePath(this);
        }
        // The time in milliseconds makes each recording a new file name.
        File file = new File(dir, "record" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // With no app to record video, a toast is shown and the page closes before any path is
        // kept.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.showMessage("没有可以录像的相机");
            finish();
            return;
        }
        mVideoPath = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        // The camera is asked to stop after MAX_SECONDS, 60 s.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_SECONDS);
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILE, mVideoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = mVideoPath == null ? null : new File(mVideoPath);
        // The file must exist and hold data. A cancelled or empty recording opens no confirm page.
        if (requestCode == REQUEST_RECORD && resultCode == RESULT_OK && file != null && file.length() > 0) {
            MediaFile mediaFile = new MediaFile(0, mVideoPath);
            mediaFile.type = MediaFile.video;
            mediaFile.size = file.length();
            Intent intent = new Intent(this, MediaFileConfirmActivity.class);
            intent.putExtra("type", "video");
            intent.putExtra("data", mediaFile);
            startActivity(intent);
        }
        // The page finishes in every case; the confirm page then stands on its own.
        finish();
    }
}
