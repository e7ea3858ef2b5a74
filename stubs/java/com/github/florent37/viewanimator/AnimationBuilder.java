/*
 * Stand-in for ViewAnimator (com.github.florent37.viewanimator, not served by any registry): the
 * animations of one group of views.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects one ObjectAnimator per view and property for the owning ViewAnimator, which plays them
 * all on start().
 */
public class AnimationBuilder {

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<Animator> animatorList = new ArrayList<>();

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    public AnimationBuilder duration(long duration) {
        viewAnimator.duration(duration);
        return this;
    }

    /** Scales x and y through the given values. */
    public AnimationBuilder scale(float... scale) {
        property("scaleX", scale);
        property("scaleY", scale);
        return this;
    }

    private void property(String propertyName, float... values) {
        for (View view : views) {
            animatorList.add(ObjectAnimator.ofFloat(view, propertyName, values));
        }
    }

    List<Animator> getAnimations() {
        return animatorList;
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }
}
