/*
 * Shows media files one per page in a ViewPager, starting at a given position, and reports the
 * current page and the page count to an optional listener. The files and the start position travel
 * in the fragment arguments from newInstance and are read in initView. tell sends the report at
 * start, on every page change and after removeCurrent drops the file being viewed. The listener
 * must be set before the view is built to hear about the start page.
 */
package com.ks.kaishustory.pages.photopicker.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.base.fragment.AbstractFatherFragment;
import com.ksjgs.app.libmedia.entity.MediaFile;

import java.io.File;
import java.util.ArrayList;

/**
 * 一页一张地看图片, 从第 position 张开始; 翻页时告诉 OnPageListener。
 */
public class ImagePagerFragment extends AbstractFatherFragment {

    /**
     * position is zero-based; count is the number of files still in the pager.
     */
    public interface OnPageListener {
        void onPage(int position, int count);
    }

    private static final String ARG_PHOTOS = "photos";
    private static final String ARG_POSITION = "position";

    private ArrayList<MediaFile> mPhotos;
    private ViewPager mViewPager;
    private OnPageListener mPageListener;

    public static ImagePagerFragment newInstance(ArrayList<MediaFile> photos, int position) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PHOTOS, photos);
        args.putInt(ARG_POSITION, position);
        ImagePagerFragment fragment = new ImagePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnPageListener(OnPageListener listener) {
        mPageListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_pager;
    }

    @Override
    protected void initView(View view) {
        // Missing files become an empty list, so the pager shows no pages instead of failing.
        mPhotos = getArguments().getParcelableArrayList(ARG_PHOTOS);
        if (mPhotos == null) {
            mPhotos = new ArrayList<>();
        }
        mViewPager = (ViewPager) view.findViewById(R.id.image_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a new image view, fitted inside the page. The view itself is the
                // key object that isViewFromObject compares.
                SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                image.setImageURI(Uri.fromFile(new File(mPhotos.get(position).path)));
                container.addView(image, new ViewGroup.LayoutParams(-1, -1));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged rebuild every page, so after a removal
                // no page keeps showing a file that moved or is gone.
                return POSITION_NONE;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tell();
            }
        });
        // Jumps to the start page without animation.
        mViewPager.setCurrentItem(getArguments().getInt(ARG_POSITION, 0), false);
        // Called directly so the listener hears about the start page even when setCurrentItem
        // fires no page change, as for a start position of 0.
        tell();
    }

    private void tell() {
        if (mPageListener != null) {
            mPageListener.onPage(mViewPager.getCurrentItem(), mPhotos.size());
        }
    }

    /** 正在看的那张, 没有时为 null */
    public MediaFile getCurrentMediaFile() {
        // Before initView there is no pager, so position -1 gives null without touching mPhotos.
        int position = mViewPager == null ? -1 : mViewPager.getCurrentItem();
        return position >= 0 && position < mPhotos.size() ? mPhotos.get(position) : null;
    }

    /** 拿掉正在看的那张, 返回还剩几张 */
    public int removeCurrent() {
        MediaFile current = getCurrentMediaFile();
        if (current != null) {
            // Removes the file from the same list the pager reads, then redraws and reports the
            // page the pager now shows, with the smaller count.
            mPhotos.remove(current);
            mViewPager.getAdapter().notifyDataSetChanged();
            tell();
        }
        // For example, 3 files and one removal return 2; removing the last file returns 0.
        return mPhotos.size();
    }
}
