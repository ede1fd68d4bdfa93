/*
 * A parallel set of two float animators that drive the public x and y fields, so callers can read
 * the interpolated point on each update.
 */
package com.evdenia.common.animation;

import android.animation.ObjectAnimator;

public class AnimPoint<T extends AnimPoint> extends AnimSet<T> {

    public float x;
    public float y;

    private ObjectAnimator xAnimator;
    private ObjectAnimator yAnimator;

    public AnimPoint() {
        this(0,0, 0,0);
    }

    public AnimPoint(float fromX, float fromY, float toX, float toY) {
        super(false);

        xAnimator = ObjectAnimator.ofFloat(AnimPoint.this, "x", fromX, toX);
        yAnimator = ObjectAnimator.ofFloat(AnimPoint.this, "y", fromY, toY);
        super.add(xAnimator);
        super.add(yAnimator);

        fromToPoint(fromX, fromY, toX, toY);
    }

    /**
     * Sets new start and end values and moves x and y to the start point before anything runs,
     * returning the subtype for chaining.
     */
    public T fromToPoint(float fromX, float fromY, float toX, float toY) {
        xAnimator.setFloatValues(fromX, toX);
        yAnimator.setFloatValues(fromY, toY);
        x = fromX;
        y = fromY;
        return (T) AnimPoint.this;
    }

    /**
     * Called by the x animator through its property name on each frame; setY works the same way
     * for y.
     */
    public void setX(float value) {
        x = value;
    }

    public void setY(float value) {
        y = value;
    }
}
