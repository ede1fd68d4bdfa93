/*
 * Collects Animators and plays them as one AnimatorSet, either one after another or all at once.
 * Duration, delay, interpolator and listener come from the inherited command list. The set is
 * built on the first start and reused after that, so duration and start delay set later go
 * straight to the built set.
 */
package com.evdenia.common.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class AnimSet<T extends AnimSet> extends CmdConfig<T> {

    protected boolean bSequential = false;
    protected List<Animator> animators = new ArrayList<Animator>();
    protected AnimatorSet animatorSet;
    protected Object context;

    protected AnimSet(boolean bSeq) {
        bSequential = bSeq;
        // Update callbacks are on by default, so a listener added with the one-argument form also
        // receives onUpdate.
        super.wantOnUpdate(true);
    }

    public static AnimSet seq() {
        return new AnimSet(true);
    }

    public static AnimSet parallel() {
        return new AnimSet(false);
    }

    public T add(Animator animator) {
        animators.add(animator);
        return (T) AnimSet.this;
    }

    public T add(Animator ... animators) {
        for (Animator a : animators) {
            AnimSet.this.animators.add(a);
        }
        return (T) AnimSet.this;
    }

    /**
     * Returns a new set on each call; only start keeps the built set in animatorSet.
     */
    public AnimatorSet build() {
        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator stepUpdateAnimator = super.configUpdateAnimator();
        // The extra animator exists only when a listener wants updates; it ticks inside the set so
        // that onUpdate fires.
        if (null != stepUpdateAnimator) {
            animators.add(stepUpdateAnimator);
        }

        if (bSequential) {
            animatorSet.playSequentially(animators);
        }
        else {
            animatorSet.playTogether(animators);
        }

        // Apply the configured commands and listener to the set.
        super.configAnimator(animatorSet);
        return animatorSet;
    }

    public boolean isRunning() {
        return (animatorSet != null) ? animatorSet.isRunning() : false;
    }

    public void start() {
        if (null == animatorSet) {
            animatorSet = build();
        }
        animatorSet.start();
    }

    public Object getContext() {
        return context;
    }

    public T setContext(Object context) {
        this.context = context;
        return (T) AnimSet.this;
    }

    @Override
    public T duration(long durationMS) {
        // Before the set is built, the duration is queued as a command and applied at build time;
        // after that, it is set on the built set directly.
        if (null != animatorSet) {
            animatorSet.setDuration(durationMS);
        } else {
            super.duration(durationMS);
        }
        return (T) AnimSet.this;
    }

    @Override
    public T startDelay(long startDelay) {
        // Same split as duration: set directly once built, queued before that.
        if (null != animatorSet) {
            animatorSet.setStartDelay(startDelay);
        } else {
            super.startDelay(startDelay);
        }
        return (T) AnimSet.this;
    }
}
