package com.evdenia.common.animation;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks are all empty, so subclasses override only what
 * they need.
 */
public class AnimListenerAdaptor implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
