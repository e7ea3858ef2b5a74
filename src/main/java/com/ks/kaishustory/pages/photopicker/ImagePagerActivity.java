/*
 * Pages through media files in an ImagePagerFragment, with the current page as the title and the
 * selected count against the maximum below. startSelectedModel puts the photos and settings in the
 * intent, and initView reads them back. It builds the fragment at the start position and shows the
 * delete button except in preview-only mode. Delete posts PhotoPreviewDeleteEvent for the file on
 * screen before removing it from the pager, and a return of 0 from the removal closes the page.
 */
package com.ks.kaishustory.pages.photopicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ks.kaishustory.constants.MainConstant;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.activity.KSAbstractActivity;
import com.ks.kaishustory.event.PhotoPreviewDeleteEvent;
import com.ks.kaishustory.pages.photopicker.fragment.ImagePagerFragment;
import com.ksjgs.app.libmedia.entity.MediaFile;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览图片: 标题是第几张, 下面是已选几张(最多几张); 除只看的时候外可以把正在看的那张拿掉
 * (发 PhotoPreviewDeleteEvent, 选图页和发布页就不再要它), 拿完了就关掉。
 */
public class ImagePagerActivity extends KSAbstractActivity {

    private static final String EXTRA_PHOTOS = "photos";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_CROP = "crop";
    private static final String EXTRA_SELECTED = "selected_count";
    private static final String EXTRA_ONLY_PREVIEW = "only_preview";
    private static final String EXTRA_MAX = "max_count";

    private ImagePagerFragment mPagerFragment;
    private int mSelectedCount;

    /**
     * 从选图页打开: photos 从第 position 张看起; selectedCount 已选了几张, maxCount 最多选几张;
     * onlyPreview 时不能拿掉。
     */
    public static void startSelectedModel(Fragment fragment, boolean crop, List<MediaFile> photos, int position,
                                          int selectedCount, boolean onlyPreview, int maxCount) {
        Intent intent = new Intent(fragment.getContext(), ImagePagerActivity.class);
        // The list is copied into an ArrayList because putParcelableArrayListExtra takes only that
        // type.
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, new ArrayList<>(photos));
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_CROP, crop);
        intent.putExtra(EXTRA_SELECTED, selectedCount);
        intent.putExtra(EXTRA_ONLY_PREVIEW, onlyPreview);
        intent.putExtra(EXTRA_MAX, maxCount);
        fragment.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected String getTitleName() {
        return "预览";
    }

    @Override
    protected String getUmPageName() {
        return "图片预览";
    }

    @Override
    protected boolean isFragmentContainer() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mSelectedCount = intent.getIntExtra(EXTRA_SELECTED, 0);
        // Without the extra the maximum is MainConstant.PICTURE_UPLOAD_MAX.
        final int max = intent.getIntExtra(EXTRA_MAX, MainConstant.PICTURE_UPLOAD_MAX);
        final TextView count = (TextView) findViewById(R.id.image_pager_count);
        // Example: 3 selected out of at most 9 shows "已选3/9". The text is set here only.
        count.setText("已选" + mSelectedCount + "/" + max);
        View delete = findViewById(R.id.image_pager_delete);
        delete.setVisibility(intent.getBooleanExtra(EXTRA_ONLY_PREVIEW, false) ? View.GONE : View.VISIBLE);
        ArrayList<MediaFile> photos = intent.getParcelableArrayListExtra(EXTRA_PHOTOS);
        mPagerFragment = ImagePagerFragment.newInstance(photos, intent.getIntExtra(EXTRA_POSITION, 0));
        mPagerFragment.setOnPageListener(new ImagePagerFragment.OnPageListener() {
            @Override
            public void onPage(int position, int total) {
                // position starts at 0, so the first of five pages is titled "1/5".
                setTitle((position + 1) + "/" + total);
            }
        });
        // commitNow attaches the fragment at once, so the delete button can ask it for the current
        // file.
        getSupportFragmentManager().beginTransaction().replace(R.id.image_pager_container, mPagerFragment).commitNow();
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaFile current = mPagerFragment.getCurrentMediaFile();
                if (current == null) {
                    // With no current file nothing is posted or removed.
                    return;
                }
                // The event is posted first, while current is still the file on screen.
                EventBus.getDefault().post(new PhotoPreviewDeleteEvent(current));
                if (mPagerFragment.removeCurrent() == 0) {
                    finish();
                }
            }
        });
    }
}
