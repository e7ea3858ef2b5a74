/*
 * Shows one photo or video from the intent so the user can confirm it, with its file name, size
 * and, for a video, its length. The type and file are read in setContentViewBefore, and mIsVideo
 * then also picks the title. "使用" posts the file as a one-item SelectedVideoEvent or
 * SelectedPhotoEvent and closes; "取消" only closes.
 */
package com.ks.kaishustory.pages.photopicker;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.event.SelectedPhotoEvent;
import com.ks.kaishustory.event.SelectedVideoEvent;
import com.ksjgs.app.libmedia.entity.MediaFile;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍好或选好的一张照片(type "photo")或一段视频("video")给用户看一眼: "使用"把它交给发布页
 * (SelectedPhotoEvent / SelectedVideoEvent), "取消"就不要了。
 */
public class MediaFileConfirmActivity extends KSAbstractActivity {

    private MediaFile mMediaFile;
    private boolean mIsVideo;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_media_file_confirm;
    }

    @Override
    protected String getTitleName() {
        return mIsVideo ? "确认视频" : "确认照片";
    }

    @Override
    protected String getUmPageName() {
        return "确认照片视频";
    }

    @Override
    protected boolean isFragmentContainer() {
        return false;
    }

    @Override
    protected void setContentViewBefore() {
        // Any type other than "video", or none at all, is treated as a photo.
        mIsVideo = "video".equals(getIntent().getStringExtra("type"));
        mMediaFile = getIntent().getParcelableExtra("data");
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without a file or path there is nothing to show, so the page closes at once.
        if (mMediaFile == null || mMediaFile.path == null) {
            finish();
            return;
        }
        File file = new File(mMediaFile.path);
        // A size of zero or less is replaced by the file's length on disk.
        if (mMediaFile.size <= 0) {
            mMediaFile.size = file.length();
        }
        mMediaFile.type = mIsVideo ? MediaFile.video : MediaFile.photo;
        // A video shows its thumbnail when it has one, and otherwise its own path.
        String image = mIsVideo && mMediaFile.thumbPath != null ? mMediaFile.thumbPath : mMediaFile.path;
        ((SimpleDraweeView) findViewById(R.id.confirm_image)).setImageURI(Uri.fromFile(new File(image)));
        // Example: duration 125000 ms gives 125 s, shown as "2:05". A size of 2500000 bytes shows
        // as "2.5M", counting 1000 and not 1024. A video under one second shows no length.
        long seconds = mMediaFile.duration / 1000;
        ((TextView) findViewById(R.id.confirm_info)).setText(file.getName() + "  " + String.format("%.1fM", mMediaFile.size / 1000f / 1000f)
                + (mIsVideo && seconds > 0 ? String.format("  %d:%02d", seconds / 60, seconds % 60) : ""));
        findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<MediaFile> list = new ArrayList<>();
                list.add(mMediaFile);
                EventBus.getDefault().post(mIsVideo ? new SelectedVideoEvent(list) : new SelectedPhotoEvent(list));
                finish();
            }
        });
    }
}
