/*
 * Supplies banner pages for ConvenientBanner: createView builds one center-cropped
 * SimpleDraweeView with a placeholder, and UpdateUI loads the banner's image URL into it.
 */
package com.ks.kaishustory.homepage.fragment;

import android.content.Context;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.R;
import com.ks.kaishustory.bean.AdBanner;

/**
 * 首页轮播图的一页: the banner's image, filling the page.
 */
public class LocalImageHolderView implements Holder<AdBanner> {

    /**
     * Holds the view from the latest createView; UpdateUI writes into it, so each holder serves
     * one page.
     */
    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        imageView.setId(R.id.banner_image);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        imageView.getHierarchy().setPlaceholderImage(R.drawable.img_covor_placeholder);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, AdBanner data) {
        // A null banner leaves the previous image and description in place.
        if (data == null) {
            return;
        }
        // The banner title serves as the image's accessibility description.
        imageView.setContentDescription(data.title);
        imageView.setImageURI(data.imgurl);
    }
}
