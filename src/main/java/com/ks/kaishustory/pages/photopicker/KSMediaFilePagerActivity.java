/*
 * Opens the photo-and-video picker with a mode and a maximum count, and shows no screen of its
 * own. On the result it turns the returned paths into photo MediaFiles and posts them in one
 * SelectedPhotoEvent. It finishes after any result, whatever came back.
 */
package com.ks.kaishustory.pages.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ks.kaishustory.constants.MainConstant;
import com.ks.kaishustory.event.SelectedPhotoEvent;
import com.ksjgs.app.libmedia.entity.MediaFile;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选: 按 MEDIA_FILE(照片或视频)和最多几个(PICTURE_UPLOAD_MAX_NUM)打开选图选视频页,
 * 选好的照片交给发布页(SelectedPhotoEvent); 视频由确认页交出。
 */
public class KSMediaFilePagerActivity extends Activity {

    /** 选图页交回的: 选中的照片的路径 */
    public static final String KEY_MANAGER_SELECT_LIST = "select_list";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // On recreation the picker has already been started, so it is not opened a second
            // time; its result still arrives in onActivityResult.
            return;
        }
        Intent intent = new Intent(this, PhotoAndVideoPickerActivity.class);
        // Mode 1 is sent for video and 0 for anything else; with no MEDIA_FILE extra the request
        // counts as photo.
        intent.putExtra("mode", getIntent().getIntExtra(MainConstant.MEDIA_FILE, MediaFile.photo) == MediaFile.video ? 1 : 0);
        intent.putExtra("MAX_COUNT", getIntent().getIntExtra(MainConstant.PICTURE_UPLOAD_MAX_NUM, MainConstant.PICTURE_UPLOAD_MAX));
        startActivityForResult(intent, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(KEY_MANAGER_SELECT_LIST);
        // A different request, a cancel, or a missing or empty list posts nothing, and the page
        // still finishes below.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && paths != null && !paths.isEmpty()) {
            List<MediaFile> photos = new ArrayList<>();
            for (String path : paths) {
                // Each path becomes a photo MediaFile with id 0. File.length gives 0 for a path
                // with no file.
                MediaFile file = new MediaFile(0, path);
                file.type = MediaFile.photo;
                file.size = new File(path).length();
                photos.add(file);
            }
            EventBus.getDefault().post(new SelectedPhotoEvent(photos));
        }
        finish();
    }
}
