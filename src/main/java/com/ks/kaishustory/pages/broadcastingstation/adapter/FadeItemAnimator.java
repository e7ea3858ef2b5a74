/*
 * Fades list rows in, out and between contents, 400 ms for each kind of animation.
 */
package com.ks.kaishustory.pages.broadcastingstation.adapter;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 换一批时, 旧的行淡出、新的行淡入
 */
public class FadeItemAnimator extends DefaultItemAnimator {

    public FadeItemAnimator() {
        setAddDuration(400);
        setRemoveDuration(400);
        setChangeDuration(400);
        setSupportsChangeAnimations(true);
    }
}
