/*
 * Creates a single center-cropped image view with rounded corners in createView. UpdateUI later
 * loads each banner's picture into it, so createView must have run first.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ks.kaishustory.bean.AdBanner;

/**
 * A banner page showing the banner's image with rounded corners.
 */
public class NetworkImageHolderViewEx implements Holder<AdBanner> {

    private SimpleDraweeView imageView;

    @Override
    public View createView(Context context) {
        imageView = new SimpleDraweeView(context);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // The radius is in pixels, so 8 dp becomes 24 px at density 3.
        imageView.getHierarchy().setRoundingParams(
                RoundingParams.fromCornersRadius(8 * context.getResources().getDisplayMetrics().density));
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, AdBanner data) {
        // A null banner keeps the previous image.
        if (data != null) {
            imageView.setImageURI(data.imgurl);
        }
    }
}
