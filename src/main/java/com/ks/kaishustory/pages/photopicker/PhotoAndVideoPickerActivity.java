/*
 * Hosts either a photo picker or a video picker fragment, chosen by the integer "mode" extra (0
 * photos, 1 video), and adds a bottom bar around it. initView reads the picker options from intent
 * extras, creates and commits the fragment, then hooks its grid adapter's check listener so the
 * counter and the complete button follow the current selection. The complete button either returns
 * the selected photo paths as the activity result or forwards the first selected video to
 * MediaFileConfirmActivity. The directory toggle asks the photo fragment to show or hide its popup
 * and flips the arrow icon. openCropActivity builds a UCrop request from the crop ratio and colour
 * extras.
 */
package com.ks.kaishustory.pages.photopicker;

import static com.ks.kaishustory.pages.photopicker.KSMediaFilePagerActivity.KEY_MANAGER_SELECT_LIST;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import com.ks.kaishustory.constants.MainConstant;
import com.ks.kaishustory.R;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.event.PhotoPreviewDeleteEvent;
import com.ks.kaishustory.pages.photopicker.adapter.PhotoGridAdapter;
import com.ks.kaishustory.pages.photopicker.fragment.ImagePagerFragment;
import com.ks.kaishustory.pages.photopicker.fragment.PhotoPickerFragment;
import com.ks.kaishustory.pages.photopicker.fragment.VideoPickerFragment;
import com.ksjgs.app.libmedia.entity.MediaFile;
import com.ksjgs.app.libmedia.utils.FastClickChecker;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoAndVideoPickerActivity extends KSAbstractActivity {

    private MenuItem menuDoneItem;
    /**
     * Crop settings read from extras; cropX and cropY become the fixed aspect ratio in
     * openCropActivity and default to 1:1.
     */
    private boolean isCrop;
    private int cropX, cropY;
    private boolean mDeleteEnable;
    private boolean showGif = false;
    /**
     * Upper bound on how many photo paths the complete button returns; it is also passed to the
     * fragment, and a value of 0 or less keeps the complete button disabled.
     */
    private int maxCount = MainConstant.PICTURE_UPLOAD_MAX;
    private int columnNumber = 3;
    private boolean menuIsInflated = false;
    /**
     * Paths from the ORIGINAL_PHOTOS extra, handed unchanged to whichever fragment is created.
     */
    private ArrayList<String> originalPhotos = null;
    /**
     * These hold colour resource IDs, not colour values: openCropActivity resolves them with
     * ContextCompat.getColor, so the extras must carry resource IDs.
     */
    private  int toolbarColor,statusbarColor;
    private LinearLayout mLinearLayout;
    private PhotoPickerFragment pickerFragment;
    private VideoPickerFragment videoPickerFragment;
    private  ImagePagerFragment  imagePagerFragment;
    private TextView tvSelectNumber;
    private FastClickChecker fastClickChecker;
    private LinearLayout rlChangeDir;
    private ImageView ivArrow;
    private TextView tvComplete;
    /**
     * View the photo fragment's directory popup drops down beneath.
     */
    private RelativeLayout anchorView;
    private int mExtraMode; //0表示图片模式 1 表示视频模式
    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Override
    protected String getUmPageName() {
        return "图片视频选择";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_activity_photo_video_picker;
    }

    @Override
    protected String getTitleName() {
        return "图片视频选择";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.getBooleanExtra("SHOW_CAMERA", true);
        boolean openCamera = intent.getBooleanExtra("OPEN_CAMERA", false);
        isCrop = intent.getBooleanExtra("OPEN_CROP", false);
        cropX = intent.getIntExtra("CROP_X", 1);
        cropY = intent.getIntExtra("CROP_Y", 1);
        mDeleteEnable = intent.getBooleanExtra("DELETE", false);
        toolbarColor = intent.getIntExtra("TOOLBAR_COLORS", R.color.transparent);
        statusbarColor = intent.getIntExtra("STATUSBAR_COLORS", R.color.white);
        boolean showGif = intent.getBooleanExtra("SHOW_GIF", false);
        intent.getBooleanExtra("PREVIEW_ENABLED", true);
        // Only the field is set here; the fragments receive the local showGif read from SHOW_GIF.
        setShowGif(false);
        maxCount = intent.getIntExtra("MAX_COUNT", MainConstant.PICTURE_UPLOAD_MAX);
        columnNumber = intent.getIntExtra("column", 3);
        originalPhotos = intent.getStringArrayListExtra("ORIGINAL_PHOTOS");
        mExtraMode  = intent.getIntExtra("mode", 0);

        mLinearLayout = findViewById(R.id.ll_description);
        tvSelectNumber = findViewById(R.id.tv_select_number);
        rlChangeDir = findViewById(R.id.rl_change_dir);
        anchorView = findViewById(R.id.view_divider_bottom);
        ivArrow  = findViewById(R.id.iv_down);
        tvComplete = findViewById(R.id.tv_complete);
        // The checker is tied to the complete button and released in onDestroy.
        fastClickChecker = new FastClickChecker();
        fastClickChecker.setView(tvComplete);
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photos are returned as the result; a selection larger than maxCount is not
                // returned. A checked video goes to its confirm page, as a tap on it does.
                if (pickerFragment != null && pickerFragment.getSelectedPhotoPaths() != null) {
                        // With maxCount 9 and 10 photos selected, nothing is returned and the
                        // activity stays open.
                        if (pickerFragment.getSelectedPhotoPaths().size() <= maxCount) {
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra(KEY_MANAGER_SELECT_LIST, pickerFragment.getSelectedPhotoPaths());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                }
                // Only the first selected file (index 0) is forwarded, under "data" with type
                // "video".
                if (videoPickerFragment != null && !videoPickerFragment.getPhotoGridAdapter().getSelectMediaFileList().isEmpty()) {
                    Intent intent = new Intent(PhotoAndVideoPickerActivity.this, MediaFileConfirmActivity.class);
                    intent.putExtra("type", "video");
                    intent.putExtra("data", videoPickerFragment.getPhotoGridAdapter().getSelectMediaFileList().get(0));
                    startActivity(intent);
                    finish();
                }
            }
        });
        rlChangeDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only photo mode responds. When the popup is open, switchDirectsList finds it
                // showing and dismisses it, and the arrow goes down. Otherwise the arrow goes up
                // first and the list is then shown.
                if (pickerFragment != null && pickerFragment.isShowDirList()) {
                    pickerFragment.switchDirectsList();
                    switchArrow(false);
                }else if (pickerFragment != null && !pickerFragment.isShowDirList()){
                    switchArrow(true);
                    pickerFragment.showDirectsList();
                }
            }
        });

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        // Any other mode value creates no fragment, so the complete button, the toggle and the
        // camera option then do nothing. The grid column argument is always 4, not columnNumber.
        if (mExtraMode == 0) {
            pickerFragment = PhotoPickerFragment.newInstance(true, showGif, true, 4, maxCount, originalPhotos, false, false);
            pickerFragment.setPopWindowAnchorView(anchorView);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, pickerFragment, "tag").commit();
        }else if (mExtraMode == 1) {
             videoPickerFragment = VideoPickerFragment.newInstance(true, showGif, true, 4, maxCount, originalPhotos, false, false);
            videoPickerFragment.setPopWindowAnchorView(anchorView);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, videoPickerFragment, "tag").commit();
        }

        // Runs the commit now, so the fragment's onCreate, which builds the grid adapter, has
        // happened before getPhotoGridAdapter is called below.
        getSupportFragmentManager().executePendingTransactions();
        if (pickerFragment != null) {
            pickerFragment.getPhotoGridAdapter().setOnItemCheckListener(new PhotoGridAdapter.OnItemCheckListener() {
                @Override
                public void OnItemCheck(List<MediaFile> mediaFileList, boolean isAdd, int position) {
                    // The count is re-read from the adapter's selection rather than derived from
                    // isAdd. Checking a third item shows "3" and enables complete.
                    List<MediaFile> selectMediaFileList = pickerFragment.getPhotoGridAdapter().getSelectMediaFileList();
                    int currentSelectedSize = selectMediaFileList.size();

                    tvSelectNumber.setText(currentSelectedSize+"");
                    tvComplete.setEnabled(maxCount > 0 && currentSelectedSize > 0);
                }
            });
        }

        if (videoPickerFragment != null) {
            videoPickerFragment.getPhotoGridAdapter().setOnItemCheckListener(new PhotoGridAdapter.OnItemCheckListener() {
                @Override
                public void OnItemCheck(List<MediaFile> mediaFileList, boolean isAdd, int position) {
                    List<MediaFile> selectMediaFileList = videoPickerFragment.getPhotoGridAdapter().getSelectMediaFileList();
                    int currentSelectedSize = selectMediaFileList.size();

                    tvSelectNumber.setText(currentSelectedSize+"");
                    tvComplete.setEnabled(maxCount > 0 && currentSelectedSize > 0);
                }
            });
        }

        // The camera is opened only on first creation, so a recreated activity does not launch it
        // again; the description row is hidden at the same time.
        if (savedInstanceState == null) {
            if (openCamera && pickerFragment != null) {
                mLinearLayout.setVisibility(View.GONE);
                pickerFragment.activityCamera();
            }
        }

    }

    public PhotoAndVideoPickerActivity getActivity() {
        return PhotoAndVideoPickerActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate, and unregistration comes after
        // super.onDestroy.
        EventBus.getDefault().register(PhotoAndVideoPickerActivity.this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(PhotoAndVideoPickerActivity.this);
        if (fastClickChecker != null) {
            fastClickChecker.ksClearCheckView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPhotoPreviewDeleteEvent(PhotoPreviewDeleteEvent event) {

    }
    public void openCropActivity(String sourceUri) {
        // The output name is "JPEG_" followed by a yyyyMMdd_HHmmss stamp and ".jpg" in the cache
        // directory, so two crops started within the same second share a file. Locale.ENGLISH
        // keeps the digits ASCII.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        // Fixed-ratio cropping at JPEG quality 90. start(this) delivers the result to this
        // activity's onActivityResult.
        options.setFreeStyleCropEnabled(false);
        options.setCompressionQuality(90);
        options.setToolbarColor(ContextCompat.getColor(this, toolbarColor));
        options.setStatusBarColor(ContextCompat.getColor(this, statusbarColor));
        UCrop.of(Uri.fromFile(new File(sourceUri)), Uri.fromFile(new File(getActivity().getCacheDir(), imageFileName)))
                .withAspectRatio(cropX, cropY).withOptions(options).start(PhotoAndVideoPickerActivity.this);
    }

    /**
     * true shows the up icon (list open), false the down icon.
     */
    public void switchArrow(boolean state){
        if (!state) {
            ivArrow.setImageResource(R.mipmap.icon_16_selector_down);
        }else{
            ivArrow.setImageResource(R.mipmap.icon_16_selector_up);
        }
    }

    public boolean isShowGif() {
        return showGif;
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    /**
     * PhotoPickerFragment uses this to update the counter after a preview-delete event.
     */
    public TextView getTvSelectNumber() {
        return tvSelectNumber;
    }

}
