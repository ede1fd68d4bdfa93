package com.evdenia.common.animation;

import android.animation.ValueAnimator;

/**
 * SequenceAnimator uses the ValueAnimator to animate/cycle between a set of int values, hence the name 'Sequence'.
 * Typical use would be to loop through the set of values indefinitely or for a set number of iterations, etc. The
 * intValues will be set with the values passed to the SequenceAnimator constructor, and are located at indexes 0 ...
 * intValues.length.
 * <p/>
 * ValueAnimator.AnimatorUpdateListener can be applied to the SequenceAnimator and animation updates can get new index
 * values, via getIndex(), and then retrieve the corresponding value from the set of input values, via getValue().
 * <p/>
 * The purpose of this class is to smoothen the animation to include slow and fast portions, versus a set of
 * int[] = {1, 3, 5, 7} since the indexes are retrieved with a linear change.
 *
 */
public class SequenceAnimator extends ValueAnimator {
    private int[] intValues;

    public SequenceAnimator(int[] intValues) {
        this.intValues = intValues;
        super.setIntValues(0, intValues.length);
    }

    /**
     * Get the current int value based on the current index, see ValueAnimator.AnimatorUpdateListener
     * animationUpdate(ValueAnimator)
     *
     * @return int value at the current index
     */
    public int getValue() {
        // Indexes through getIndex(), so a final animated value of intValues.length reads
        // intValues[0] rather than running past the end.
        return intValues[this.getIndex()];
    }

    /**
     * Get the current index based on the current animation time, see ValueAnimator.AnimatorUpdateListener
     * animationUpdate(ValueAnimator)
     *
     * @return index into the values specified by super.setIntValues(0, intValues.length);
     */
    public int getIndex() {
        // The animated value runs from 0 to intValues.length inclusive. The modulo folds the end
        // value back to 0, so each cycle ends where the next starts. An empty array makes this
        // throw ArithmeticException.
        int index = Math.abs(((Integer) (super.getAnimatedValue())).intValue());
        return index % intValues.length;
    }

    /**
     * Get the set of values
     *
     * @return int[] with values
     */
    public int[] getIntValues() {
        // Returns the array passed to the constructor, not a copy, so changes by the caller show
        // up in getValue().
        return intValues;
    }
}
