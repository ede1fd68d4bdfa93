/*
 * A point animation that also animates an integer index, playing it together with the x and y
 * values in one parallel set.
 */
package com.evdenia.common.animation;

import android.animation.ObjectAnimator;

public class AnimIndexPoint extends AnimPoint<AnimIndexPoint> {

    public int index;
    private ObjectAnimator indexAnimator;

    public AnimIndexPoint(int fromIndex, int toIndex, float fromX, float fromY, float toX, float toY) {
        super(fromX, fromY, toX, toY);

        // ObjectAnimator finds setIndex by the property name and calls it on each frame, so that
        // setter must stay public.
        indexAnimator = ObjectAnimator.ofInt(AnimIndexPoint.this, "index", fromIndex, toIndex);
        super.add(indexAnimator);

        fromToIndex(fromIndex, toIndex);
    }

    public AnimIndexPoint fromToIndex(int fromIndex, int toIndex) {
        indexAnimator.setIntValues(fromIndex, toIndex);
        index = fromIndex;
        return AnimIndexPoint.this;
    }

    public void setIndex(int value) {
        index = value;
    }
}
