/*
 * Starts a group of AnimView objects or nested sets, either in sequence or together, and runs a
 * done listener when all have finished. It passes itself to each child as the completion Runnable;
 * run counts finished children and, in sequence mode, starts the next one.
 */
package com.evdenia.common.animation;

import java.util.ArrayList;
import java.util.List;

public class AnimViewSet implements AnimViewStartable, Runnable {

    public static AnimViewSet seq() {
        return new AnimViewSet(true);
    }

    public static AnimViewSet parallel() {
        return new AnimViewSet(false);
    }

    private boolean bSeq;
    private List<AnimViewStartable> views;
    private Runnable doneListener;
    private int index;

    public AnimViewSet(boolean bSeq) {
        super();
        this.bSeq = bSeq;
        views = new ArrayList<AnimViewStartable>();
    }

    public AnimViewSet add(AnimViewStartable aview) {
        views.add(aview);
        return AnimViewSet.this;
    }

    public AnimViewSet add(AnimViewStartable ... aviews) {
        for (AnimViewStartable a : aviews) {
            views.add(a);
        }
        return AnimViewSet.this;
    }

    public AnimViewSet doneListener(Runnable doneListener) {
        this.doneListener = doneListener;
        return AnimViewSet.this;
    }

    @Override
    public void start() {
        start(null);
    }

    @Override
    public void start(Runnable doneListener) {
        // An empty set starts nothing and never calls the done listener.
        index = 0;

        if (index < views.size()) {
            // A null argument keeps any listener set earlier through doneListener.
            if (doneListener != null) {
                doneListener(doneListener);
            }
            if (bSeq) {
                runNext();
            } else {
                runAll();
            }
        }
    }

    private void runNext() {
        AnimViewStartable av = views.get(index);
        av.start(AnimViewSet.this);
    }

    private void runAll() {
        for (AnimViewStartable av : views) {
            av.start(AnimViewSet.this);
        }
    }

    @Override
    public void run() {
        index++;

        // Parallel example with three children: the finishes raise index to 1, 2, then 3, and only
        // the third call runs the done listener.
        if (index >= views.size()) {
            if (null != doneListener) {
                doneListener.run();
            }
        }
        else if (bSeq) {
            runNext();
        }
    }
}
