/*
 * Loads images through a Fresco controller whose listener sets the view's aspect ratio to the
 * picture's width over its height once the final image arrives. With the width set by the layout,
 * the height then follows the picture.
 */
package com.ks.kaishustory.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image as tall as its picture at the view's width: once loaded, the view takes the picture's
 * aspect ratio.
 */
public class WrapContentDraweeView extends SimpleDraweeView {

    public WrapContentDraweeView(Context context) {
        super(context);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Each call builds a new controller; setOldController passes the current one so Fresco can
        // reuse it.
        setController(Fresco.newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                        // A missing info or a zero height leaves the ratio as it was and avoids a
                        // division by zero; an 800 by 600 picture gives 1.33.
                        if (info != null && info.getHeight() > 0) {
                            setAspectRatio((float) info.getWidth() / info.getHeight());
                        }
                    }
                })
                .setCallerContext(callerContext)
                .setUri(uri)
                .setOldController(getController())
                .build());
    }
}
