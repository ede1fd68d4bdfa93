/*
 * Runs the inherited commands on one view through its ViewPropertyAnimator. It makes the view
 * visible first and reports completion to an optional step-done callback.
 */
package com.evdenia.common.animation;

import android.view.View;

public class AnimView extends CmdConfig<AnimView> implements AnimViewStartable {

    public View view;

    public AnimView() {
    }

    public AnimView(View view) {
        this.view = view;
    }

    @Override
    public void start() {
        start(null);
    }

    @Override
    public void start(Runnable stepDoneListener) {
        view.setVisibility(View.VISIBLE);
        super.configView(view, stepDoneListener).start();
    }

}
