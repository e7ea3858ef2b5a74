/*
 * Shows device photos in a 4-column grid grouped by directory, with a popup for switching
 * directories, a preview button and camera capture. newInstance packs the options into the
 * arguments bundle, and onCreate reads them and builds the grid adapter and capture manager.
 * initView then wires views, the popup and listeners to those objects and starts an asynchronous
 * MediaStoreHelper load into one directories list shared by both adapters. A successful capture is
 * forwarded to MediaFileConfirmActivity and the host is finished. Preview-delete events from
 * EventBus deselect the file and update the host's counter. getActivity() is cast to
 * PhotoAndVideoPickerActivity, so this fragment must be hosted there.
 */
package com.ks.kaishustory.pages.photopicker.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.R;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ks.kaishustory.constants.MainConstant;
import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.ks.kaishustory.event.PhotoPreviewDeleteEvent;
import com.ks.kaishustory.pages.photopicker.ImagePagerActivity;
import com.ks.kaishustory.pages.photopicker.MediaFileConfirmActivity;
import com.ks.kaishustory.pages.photopicker.PhotoAndVideoPickerActivity;
import com.ks.kaishustory.pages.photopicker.adapter.PhotoGridAdapter;
import com.ks.kaishustory.pages.photopicker.adapter.PopupDirectoryListAdapter;
import com.ks.kaishustory.pages.photopicker.utils.AndroidLifecycleUtils;
import com.ks.kaishustory.pages.photopicker.utils.ImageCaptureManager;
import com.ks.kaishustory.pages.photopicker.utils.MediaStoreHelper;
import com.ks.kaishustory.pages.photopicker.utils.PermissionsUtils;
import com.ks.kaishustory.view.GridSpacingItemDecoration;
import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.entity.MediaFileDirectory;
import com.ksjgs.app.libmedia.utils.FastClickChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoPickerFragment extends AbstractFatherFragment {

    /**
     * Argument keys: newInstance writes them and onCreate and the click handlers read them;
     * previewEnabled uses the literal key "PREVIEW_ENABLED".
     */
    private static final String EXTRA_CAMERA = "camera";
    private static final String EXTRA_GIF = "gif";
    private static final String EXTRA_COLUMN = "column";
    private static final String EXTRA_COUNT = "count";
    private static final String EXTRA_ORIGIN = "origin";
    private static final String EXTRA_CROP = "Crop";
    private static final String EXTRA_OPEN_CAMERA = "openCamera";
    private ImageCaptureManager captureManager;
    private PhotoGridAdapter photoGridAdapter;
    private PopupDirectoryListAdapter listAdapter;
    /**
     * The same list instance is given to PhotoGridAdapter (onCreate) and PopupDirectoryListAdapter
     * (initView). Loading therefore clears and refills it in place and then notifies both
     * adapters, and replacing the reference would leave the adapters on the old list.
     */
    private List<MediaFileDirectory> directories;
    private Bundle mediaStoreArgs;
    /**
     * Mirrors popup visibility; it is set in showDirectsList and cleared both in
     * dismissDirectsList and in the popup's dismiss listener.
     */
    private boolean isShowDirList;
    private boolean isOpenCamera;
    private PopupWindow mPopupWindow;
    private View mAnchorView;
    private TextView tvPreview;
    private FastClickChecker mFastClickChecker;
    private ArrayList<String> originalPhotos;
    private boolean isCrop;
    private MediaFileDirectory mCurrentDir;
    private ListPopupWindow listPopupWindow;
    /*跟踪未读图像开始的位置*/
    private int scrollThreshold = 30;
    /**
     * Read from the arguments and passed to PhotoGridAdapter; the layout manager itself always
     * uses 4 spans.
     */
    int column;

    /**
     * Options travel in the arguments bundle, which the framework keeps when the fragment is
     * recreated.
     */
    public static PhotoPickerFragment newInstance(boolean showCamera, boolean showGif, boolean previewEnabled, int column, int maxCount, ArrayList<String> originalPhotos, boolean isCrop, boolean openCamera) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_CAMERA, showCamera);
        args.putBoolean(EXTRA_GIF, showGif);
        args.putBoolean("PREVIEW_ENABLED", previewEnabled);
        args.putInt(EXTRA_COLUMN, column);
        args.putInt(EXTRA_COUNT, maxCount);
        args.putStringArrayList(EXTRA_ORIGIN, originalPhotos);
        args.putBoolean(EXTRA_CROP, isCrop);
        args.putBoolean(EXTRA_OPEN_CAMERA, openCamera);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_picker;
    }

    @Override
    protected void initView(View rootView) {
        // Created here rather than in onCreate, but over the directories list onCreate already
        // built.
        listAdapter = new PopupDirectoryListAdapter(getContext(), directories);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 4));
        recyclerView.setAdapter(photoGridAdapter);
        tvPreview = rootView.findViewById(R.id.tv_preview);
        mFastClickChecker = new FastClickChecker();
        mFastClickChecker.setView(tvPreview);
        tvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview opens only when something is selected and pages through the selected
                // files starting at index 0, passing the crop flag and max count from the
                // arguments.
                if (photoGridAdapter.getSelectMediaFileList() != null && photoGridAdapter.getSelectMediaFileList().size() > 0) {
                    ImagePagerActivity.startSelectedModel(PhotoPickerFragment.this, getArguments().getBoolean(EXTRA_CROP, false), photoGridAdapter.getSelectMediaFileList(),
                            0,  photoGridAdapter.getSelectedItemCount(), false, getArguments().getInt(EXTRA_COUNT, MainConstant.PICTURE_UPLOAD_MAX));
                }
            }
        });

        // The loading dialog stays until the callback, and both success and failure dismiss it.
        showLoadingDialog();
        MediaStoreHelper.getPhotoDirs(getActivity(), mediaStoreArgs, new MediaStoreHelper.MediaFileCallback() {
            @Override
            public void onSuccess(List<MediaFileDirectory> dirs) {
                directories.clear();
                directories.addAll(dirs);
                photoGridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(Throwable e) {
                dismissLoadingDialog();
            }
        });

        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dir_list, null);
        ListView listView = contentView.findViewById(R.id.iv_dir_list);
        listView.setAdapter(listAdapter);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Two thirds of screen height, with integer division first: 2000 px gives 2000/3 = 666,
        // times 2 = 1332.
        mPopupWindow.setHeight(displayMetrics.heightPixels / 3 * 2);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        mPopupWindow.setBackgroundDrawable(dw);
        // Focusable and outside-touchable, so a tap outside closes the popup and runs onDismiss,
        // which resets the arrow and isShowDirList.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (getActivity() != null) {
                    ((PhotoAndVideoPickerActivity) getActivity()).switchArrow(false);
                }
                isShowDirList = false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaFileDirectory currentDir;
                // The list adapter has one extra leading row. Row 0 uses
                // listAdapter.getCurDirectory(), and row i>0 maps to directories.get(i - 1), so
                // row 2 is directories[1].
                if (i == 0) {
                    currentDir = listAdapter.getCurDirectory();
                } else {
                    currentDir = directories.get(i - 1);
                }
                // The grid's photo list is refilled in place with the chosen directory's files;
                // the selection list is not touched here.
                photoGridAdapter.getPhotoList().clear();
                photoGridAdapter.getPhotoList().addAll(currentDir.getMediaFilesList());
                photoGridAdapter.notifyDataSetChanged();
                listAdapter.setCurDirectoryIndex(i);
                listAdapter.notifyDataSetChanged();
                dismissDirectsList();

            }
        });
        // Tapping a photo opens the pager over the whole current photo list at the tapped
        // position.
        photoGridAdapter.setOnPhotoClickListener(new PhotoGridAdapter.OnPhotoClickListener() {
            @Override
            public void onClick(MediaFileDirectory directory, List<MediaFile> photos, int position, String mFilePath) {
                //图片预览
                ImagePagerActivity.startSelectedModel(PhotoPickerFragment.this, getArguments().getBoolean(EXTRA_CROP, false), photos, position,  photoGridAdapter.getSelectedItemCount(), false, getArguments().getInt(EXTRA_COUNT, MainConstant.PICTURE_UPLOAD_MAX));
            }
        });
        photoGridAdapter.setOnCameraClickListener(new PhotoGridAdapter.OnCameraClickListener() {
            @Override
            public void onClick() {
                activityCamera();
            }
        });

        // When scrolling stops within 30 items of the end, the request-resume check runs: 100
        // items with item 75 last visible gives 100 <= 105, so it fires.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                boolean isRefreshing = totalItemCount <= (lastVisibleItem + scrollThreshold);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isRefreshing) {
                    resumeRequestsIfNotDestroyed();
                }
            }
        });
    }

    private void resumeRequestsIfNotDestroyed() {
        if (!AndroidLifecycleUtils.canLoadImage(this)) {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches openCamera. The path is the one captureManager recorded when
        // building the capture intent, and it survives recreation through onSaveInstanceState and
        // onViewStateRestored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String photoPath = captureManager.getCurrentPhotoPath();
            Intent intent = new Intent(getContext(), MediaFileConfirmActivity.class);
            intent.putExtra("type", "photo");
            MediaFile mediaFile = new MediaFile();
            mediaFile.path = photoPath;
            mediaFile.type = MediaFile.photo;
            intent.putExtra("data", mediaFile);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Camera permission is checked before storage; if either check returns false nothing more
     * happens here. onRequestPermissionsResult opens the camera once both pass.
     */
    public void activityCamera() {
        if (!PermissionsUtils.checkCameraPermission(this)) {
            return;
        }
        if (!PermissionsUtils.checkWriteStoragePermission(this)) {
            return;
        }
        openCamera();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so onCreate does not rerun then
        // and the adapter, directories and capture manager survive.
        setRetainInstance(true);
        EventBus.getDefault().register(this);
        directories = new ArrayList<>();
        originalPhotos = getArguments().getStringArrayList(EXTRA_ORIGIN);
        column = getArguments().getInt(EXTRA_COLUMN, 3);
        isCrop = getArguments().getBoolean(EXTRA_CROP, false);
        isOpenCamera = getArguments().getBoolean(EXTRA_OPEN_CAMERA, false);


        boolean showCamera = getArguments().getBoolean(EXTRA_CAMERA, true);
        boolean previewEable = getArguments().getBoolean("PREVIEW_ENABLED", true);

        photoGridAdapter = new PhotoGridAdapter(getActivity(), directories, originalPhotos, column);
        photoGridAdapter.setShowCamera(showCamera);
        photoGridAdapter.setPreviewEnable(previewEable);
        mediaStoreArgs = new Bundle();
        // Defaults to false when absent and reaches the media store query under "SHOW_GIF".
        boolean showGif = getArguments().getBoolean(EXTRA_GIF);
        mediaStoreArgs.putBoolean("SHOW_GIF", showGif);
        captureManager = new ImageCaptureManager(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFastClickChecker != null) {
            mFastClickChecker.ksClearCheckView();
        }
        // Empties each directory's path and file lists and drops the shared list, which the
        // adapters also reference.
        if (directories != null) {
            for (MediaFileDirectory directory : directories) {
                directory.getMediaFilePaths().clear();
                directory.getMediaFilesList().clear();
                directory.setMediaFilesList(null);
            }
            directories.clear();
            directories = null;
        }
    }

    /**
     * The host reads this when its complete button is pressed.
     */
    public ArrayList<String> getSelectedPhotoPaths() {
        return photoGridAdapter.getSelectedPhotoPaths();
    }

    public void openCamera() {
        try {
            // Exceptions from building or starting the capture intent are printed and swallowed,
            // so nothing starts and no result arrives.
            Intent intent = captureManager.dispatchTakePictureIntent();
            startActivityForResult(intent, 1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Empty results are ignored and only the first grant is checked. Both permissions are
        // rechecked before opening, so request codes 1 and 3 reach the camera only when both are
        // held.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                case 3:
                    if (PermissionsUtils.checkWriteStoragePermission(this) && PermissionsUtils.checkCameraPermission(this)) {
                        openCamera();
                    }
                    break;
            }
        }

    }


    /**
     * The host must call this before showDirectsList; the host sets it right after newInstance.
     */
    public void setPopWindowAnchorView(View view) {
        mAnchorView = view;
    }

    /**
     * Acts as a toggle: if the popup is already showing, this call dismisses it instead.
     */
    public void showDirectsList() {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAsDropDown(mAnchorView);
            if (getActivity() != null) {
                ((PhotoAndVideoPickerActivity) getActivity()).switchArrow(true);
            }
            isShowDirList = true;
        } else {
            dismissDirectsList();
        }
    }

    /**
     * Same as showDirectsList, so calling it while the popup is open closes it.
     */
    public void switchDirectsList() {
        showDirectsList();
    }

    private void dismissDirectsList() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            isShowDirList = false;
        }
    }

    public boolean isShowDirList() {
        return isShowDirList;
    }

    public void adjustHeight() {
    }

    public PhotoGridAdapter getPhotoGridAdapter() {
        return photoGridAdapter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhotoPreviewDelete(PhotoPreviewDeleteEvent event) {
        MediaFile mediaFile = event.mediaFile;
        // Acts only when the file is in the current selection, found by contains, so MediaFile
        // equality decides the match. toggleSelection then removes the file, and the new count is
        // written to the host's counter.
        if (photoGridAdapter != null && photoGridAdapter.getSelectMediaFileList().contains(mediaFile)) {
            photoGridAdapter.toggleSelection(mediaFile);
            photoGridAdapter.notifyDataSetChanged();
            int  currentSelectedSize = photoGridAdapter.getSelectedItemCount();

            if ((getActivity() !=null) &&  ((PhotoAndVideoPickerActivity)getActivity()).getTvSelectNumber()!= null) {
                ((PhotoAndVideoPickerActivity)getActivity()).getTvSelectNumber().setText(String.valueOf(currentSelectedSize));
            }
        }
    }

    @Override
    protected String getUmengPageName() {
        return "图片选择";
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Capture state is saved here and restored in onViewStateRestored, so getCurrentPhotoPath
        // still returns the pending file after recreation.
        captureManager.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        captureManager.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

}
