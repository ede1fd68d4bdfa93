package com.evdenia.common.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.evdenia.common.Dbg;

/**
 * The SnappingHScrollView extends HorizontalScrollView and sets an onTouch listener to snap to items in a horizontal
 * list.
 */
public class SnappingHScrollView extends HorizontalScrollView {
    // constants/globals
    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 250;
    private GestureDetector mGestureDetector;
    private int mActiveItem = 0;
    private int mItemWidth;
    private int mItemCount;

    /**
     * Default constructor
     *
     * @param context
     */
    public SnappingHScrollView(Context context) {
        super(context, null);
    }

    /**
     * Constructor called when inflating the view from a layout document
     *
     * @param context
     * @param attrs
     */
    public SnappingHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     */
    public SnappingHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set the item width and the onTouch listener for the HorizontalScrollView. Fling won't work if you call it before
     * setting valid width values. Check the size of your views and adjust as needed.
     *
     * @param itemWidth the width of each item
     * @param itemCount the number of items
     */
    public void setSnappingItemWidth(final int itemWidth, final int itemCount) {
        this.mItemWidth = itemWidth;
        this.mItemCount = itemCount;
        super.setSmoothScrollingEnabled(true);
        mGestureDetector = new GestureDetector(getContext(), new MyGestureDetector());

        // onTouch override
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // if the detector hasn't processed it's just the standard OnTouchEvent to react from here
                if ((mGestureDetector == null) || !mGestureDetector.onTouchEvent(event)) {
                    // Only release or cancel triggers a snap; other events return false so the
                    // scroll view still handles dragging normally.
                    if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent
                            .ACTION_CANCEL)) {
                        // figure out the direction of the scroll relative to the active item
                        int currentX = getScrollX();
                        int currentTouchedItemX = mActiveItem * mItemWidth;
                        // Gives -1, 0 or 1 depending on whether the view was scrolled left of,
                        // onto, or right of the active item.
                        int direction = (int) Math.signum(currentX - currentTouchedItemX);

                        // push a third of an item further in the scroll direction, then round to the nearest item
                        int extraPush = mItemWidth * direction / 3;
                        // Needs a nonzero mItemWidth. Example: width 300, active item 2 (x 600),
                        // released at x 700: direction 1, push 100, (150 + 700 + 100) / 300 = 3,
                        // so it snaps one item forward.
                        mActiveItem = (mItemWidth / 2 + currentX + extraPush) / mItemWidth;

                        // scroll
                        int destinationX = mActiveItem * mItemWidth;
                        smoothScrollTo(destinationX, 0);

                        // indicate that you handled this event
                        return true;
                    }
                } else {
                    // A fling has scrolled to its item; the scroll view's own fling would undo that.
                    return true;
                }

                return false;
            }
        });
    }

    // inner class MyGestureDetector, processes touch input, SnappingHScrollView uses it when
    // its onTouch event is triggered.
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        // used to fix null MotionEvent e1
        protected MotionEvent mLastOnDownEvent = null;

        /**
         * Save last MotionEvent on touch
         *
         * @param e motion event
         * @return the result of the default onDown handling
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // Kept so onFling has a start event when the framework passes a null e1.
            mLastOnDownEvent = e;
            return super.onDown(e);
        }

        /**
         *
         * @param e1 The first down motion event.
         * @param e2 The move motion event that triggered the fling.
         * @param velocityX The x velocity, in pixels per second.
         * @param velocityY The y velocity, in pixels per second.
         * @return true if the event is consumed, false if no activity resulted
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean ret = false;

            try {
                // e1 can be null, fall back to the last down event
                if (e1 == null) {
                    e1 = mLastOnDownEvent;
                }

                if (e1 != null && e2 != null) {
                    // Finger moved left fast enough: move 6 items forward, clamped to the last
                    // item index.
                    if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) && (velocityX < 0) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                        mActiveItem += 6;
                        mActiveItem = mActiveItem > mItemCount - 1 ? mItemCount - 1 : mActiveItem;

                        smoothScrollTo(mActiveItem * mItemWidth, 0);
                        ret = true;
                    } else if ((e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) && (velocityX > 0) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                        mActiveItem -= 6;
                        mActiveItem = mActiveItem < 0 ? 0 : mActiveItem;

                        smoothScrollTo(mActiveItem * mItemWidth, 0);
                        ret = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Dbg.logE("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }

            return ret;
        }
    }
}
