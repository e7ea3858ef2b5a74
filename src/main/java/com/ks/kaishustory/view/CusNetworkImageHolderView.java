/*
 * Builds one reusable image view per banner page in createView and later points it at a banner's
 * picture in UpdateUI, so createView has to run before UpdateUI on the same holder.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.bean.AdBanner;

/**
 * A banner page showing the banner's image, cropped to fill the page.
 */
public class CusNetworkImageHolderView implements Holder<AdBanner> {

    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, AdBanner data) {
        // A null banner leaves the page showing whatever picture it had before.
        if (data != null) {
            imageView.setImageURI(data.imgurl);
        }
    }
}
