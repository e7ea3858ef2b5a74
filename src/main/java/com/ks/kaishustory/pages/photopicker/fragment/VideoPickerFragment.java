/*
 * Lists the device's videos in a PhotoGridAdapter grid, newest first, with an optional first cell
 * for recording. onCreate builds the adapter around the directories field, which starts empty.
 * initView starts a background load, and when it finishes that same list receives one directory
 * holding every video; the adapter picks it up on notifyDataSetChanged. Tapping a video opens a
 * confirm screen with that file, and tapping the record cell opens the recording editor; both then
 * close the host activity.
 */
package com.ks.kaishustory.pages.photopicker.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import com.ks.kaishustory.R;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.ks.kaishustory.pages.photopicker.MediaFileConfirmActivity;
import com.ks.kaishustory.pages.photopicker.VideoMediaEditActivity;
import com.ks.kaishustory.pages.photopicker.adapter.PhotoGridAdapter;
import com.ks.kaishustory.view.GridSpacingItemDecoration;
import com.ksjgs.app.libmedia.Config;
import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.entity.MediaFileDirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * 选视频: 系统媒体库里的视频(新的在前)排成格子, 第一格是录一段; 点一个视频去确认页, 选视频页就关掉。
 */
public class VideoPickerFragment extends AbstractFatherFragment {

    private static final String EXTRA_CAMERA = "camera";
    private static final String EXTRA_COLUMN = "column";
    private static final String EXTRA_ORIGIN = "origin";

    /**
     * Shared by reference with the adapter and filled by the background load.
     */
    private final List<MediaFileDirectory> directories = new ArrayList<>();
    private PhotoGridAdapter photoGridAdapter;

    /**
     * Writes showCamera, column and originalPhotos into the arguments that onCreate reads back.
     */
    public static VideoPickerFragment newInstance(boolean showCamera, boolean showGif, boolean previewEnabled, int column, int maxCount,
                                                  ArrayList<String> originalPhotos, boolean isCrop, boolean openCamera) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_CAMERA, showCamera);
        args.putInt(EXTRA_COLUMN, column);
        args.putStringArrayList(EXTRA_ORIGIN, originalPhotos);
        VideoPickerFragment fragment = new VideoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The column count defaults to 4 and sets the adapter's cell height. A null list of
        // original paths is handled by the adapter.
        photoGridAdapter = new PhotoGridAdapter(getActivity(), directories, getArguments().getStringArrayList(EXTRA_ORIGIN),
                getArguments().getInt(EXTRA_COLUMN, 4));
        photoGridAdapter.setShowCamera(getArguments().getBoolean(EXTRA_CAMERA, true));
        // With preview on and a click listener set, tapping a video reaches the listener below
        // instead of toggling a selection.
        photoGridAdapter.setPreviewEnable(true);
        photoGridAdapter.setOnPhotoClickListener(new PhotoGridAdapter.OnPhotoClickListener() {
            @Override
            public void onClick(MediaFileDirectory directory, List<MediaFile> photos, int position, String mFilePath) {
                Intent intent = new Intent(getContext(), MediaFileConfirmActivity.class);
                intent.putExtra("type", "video");
                // The chosen MediaFile is passed whole under "data", and "type" tells the confirm
                // screen it is a video.
                intent.putExtra("data", photos.get(position));
                startActivity(intent);
                // Finishing the host closes the picker, so going back from the next screen does
                // not return here.
                getActivity().finish();
            }
        });
        photoGridAdapter.setOnCameraClickListener(new PhotoGridAdapter.OnCameraClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(getContext(), VideoMediaEditActivity.class);
                // The recorder receives the upload save path from the media library's config.
                intent.putExtra("upload_file_path", Config.getUploadSavePath(getContext()));
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_picker;
    }

    @Override
    protected void initView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 4));
        recyclerView.setAdapter(photoGridAdapter);
        // The preview button of the shared layout is hidden on this screen.
        rootView.findViewById(R.id.tv_preview).setVisibility(View.GONE);
        // The dialog stays up until onPostExecute.
        showLoadingDialog();
        new AsyncTask<Void, Void, MediaFileDirectory>() {
            @Override
            protected MediaFileDirectory doInBackground(Void... voids) {
                // Queries the media store off the main thread. The result comes back in
                // onPostExecute on the main thread.
                return loadVideos();
            }

            @Override
            protected void onPostExecute(MediaFileDirectory all) {
                // The dialog is dismissed first, so it closes even when the fragment has lost its
                // activity.
                dismissLoadingDialog();
                // With no activity the fragment is detached, so the grid is left as it is.
                if (getActivity() == null) {
                    return;
                }
                // Clearing before adding keeps exactly one directory. The adapter copies directory
                // 0 the first time the list is non-empty, which happens on the notify that
                // follows.
                directories.clear();
                directories.add(all);
                photoGridAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /** 媒体库里的视频(新的在前); 读不到时是空的 */
    private MediaFileDirectory loadVideos() {
        MediaFileDirectory all = new MediaFileDirectory();
        all.setName("所有视频");
        all.setId("ALL");
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE};
        Cursor c = null;
        try {
            // Reads only rows whose MIME type starts with "video/", newest first by DATE_ADDED.
            c = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Video.Media.MIME_TYPE + " like ?", new String[]{"video/%"}, MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 path, 2 size, 3 duration, 4
                // date added, 5 MIME type.
                MediaFile file = new MediaFile(c.getInt(0), c.getString(1));
                file.type = MediaFile.video;
                file.size = c.getLong(2);
                file.duration = c.getLong(3);
                file.dateAdded = c.getLong(4);
                file.mimeType = c.getString(5);
                // Zero-size entries are skipped, so they never appear in the grid.
                if (file.size > 0) {
                    all.addMediaFile(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (c != null) {
                c.close();
            }
        }
        return all;
    }

    /** 视频不分文件夹, 没有换文件夹的弹出列表 */
    public void setPopWindowAnchorView(View view) {
    }

    public PhotoGridAdapter getPhotoGridAdapter() {
        return photoGridAdapter;
    }
}
