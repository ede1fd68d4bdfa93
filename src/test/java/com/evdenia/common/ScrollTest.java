/*
 * Tests scroll views over content wider or taller than their 100x100 frame. Two ScrollManager
 * instances each link a pair of views, one pair horizontal and one vertical. The test checks that
 * scrolling either view of a pair moves the other. A snapping horizontal view is then released at
 * two offsets and flung, with the looper and computeScroll driven by hand until it settles.
 */
package com.evdenia.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdenia.common.scroll.ScrollManager;
import com.evdenia.common.scroll.SyncedSnappingHScrollView;
import com.evdenia.dailybadge.PartialScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Scrolling: synced horizontal and vertical scroll views through ScrollManager, and
 * SnappingHScrollView's snap on release and fling.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollTest {

    /**
     * A 100x100 scroll view over content 1000 long on its axis.
     */
    private static <T extends ViewGroup> T laidOut(T scroll, boolean horizontal) {
        View content = new View(scroll.getContext());
        content.setMinimumWidth(horizontal ? 1000 : 100);
        content.setMinimumHeight(horizontal ? 100 : 1000);
        scroll.addView(content);
        // Measured and laid out by hand at exactly 100x100, which leaves a scroll range of 900 on
        // the long axis.
        int exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        scroll.measure(exactly100, exactly100);
        scroll.layout(0, 0, 100, 100);
        return scroll;
    }

    private static SyncedSnappingHScrollView hScroll() {
        return laidOut(new SyncedSnappingHScrollView(RuntimeEnvironment.getApplication()), true);
    }

    @Test
    public void syncedScrollViewsFollowEachOther() {
        SyncedSnappingHScrollView header = hScroll();
        SyncedSnappingHScrollView table = hScroll();
        ScrollManager hScrollManager = new ScrollManager();
        hScrollManager.addScrollClient(header);
        hScrollManager.addScrollClient(table);
        table.scrollTo(300, 0);
        assertEquals(300, header.getScrollX());
        header.scrollTo(120, 0);
        assertEquals(120, table.getScrollX());

        // The app's vertical views, with a header height of 0 where res/ holds none.
        Context context = TestRes.rawContext(new byte[0]);
        PartialScrollView days = laidOut(new PartialScrollView(context), false);
        PartialScrollView cells = laidOut(new PartialScrollView(context), false);
        ScrollManager vScrollManager = new ScrollManager();
        vScrollManager.addScrollClient(days);
        vScrollManager.addScrollClient(cells);
        cells.scrollTo(0, 450);
        assertEquals(450, days.getScrollY());
        days.scrollTo(0, 30);
        assertEquals(30, cells.getScrollY());
        // The horizontal pair is untouched by the vertical scrolling, since each manager links
        // only its own clients.
        assertEquals(120, table.getScrollX());
    }

    private static void touch(View view, int action, long time, float x) {
        // y stays at 50, so only horizontal motion reaches the view.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void finishScrolling(View view) {
        // 100 steps of 10 ms, about one second of clock, calling computeScroll at each step to
        // move the view along its scroller.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            view.computeScroll();
        }
    }

    @Test
    public void snapsToItemsOnReleaseAndFlings() {
        SyncedSnappingHScrollView view = hScroll();
        view.setSnappingItemWidth(100, 10);
        // Released a third of an item past item 0: on to item 1.
        view.scrollTo(40, 0);
        // A tap with no movement, down and up at the same x, so the snap comes from the scroll
        // offset alone.
        touch(view, MotionEvent.ACTION_DOWN, 0, 50);
        touch(view, MotionEvent.ACTION_UP, 20, 50);
        finishScrolling(view);
        assertEquals(100, view.getScrollX());
        // Released back of item 1: pushed on back to item 0.
        view.scrollTo(80, 0);
        touch(view, MotionEvent.ACTION_DOWN, 1000, 50);
        touch(view, MotionEvent.ACTION_UP, 1020, 50);
        finishScrolling(view);
        assertEquals(0, view.getScrollX());

        // A fast swipe to the left flings 6 items on.
        touch(view, MotionEvent.ACTION_DOWN, 2000, 90);
        touch(view, MotionEvent.ACTION_MOVE, 2010, 70);
        touch(view, MotionEvent.ACTION_MOVE, 2020, 50);
        touch(view, MotionEvent.ACTION_UP, 2030, 40);
        finishScrolling(view);
        assertEquals(600, view.getScrollX());
    }
}
