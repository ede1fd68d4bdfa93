/*
 * Drives SwipeTouchListener and DragNDropListView with hand-made MotionEvents under Robolectric.
 * Swipes go straight to the listener, and each is checked for the direction it reports and for
 * whether the release was consumed. The drag test lays out a real list, presses the first row,
 * moves to the third and releases. It then checks the listener events and the adapter's reordered
 * list.
 */
package com.evdenia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evdenia.common.DragNDrop.DragListener;
import com.evdenia.common.DragNDrop.DragNDropAdapter;
import com.evdenia.common.DragNDrop.DragNDropListView;
import com.evdenia.common.DragNDrop.DropListener;
import com.evdenia.dailybadge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Gestures and lists: SwipeTouchListener's swipes, and DragNDropListView with DragNDropAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureListTest {

    private static boolean touch(View view, View.OnTouchListener listener, int action, long time, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        // With a listener the event goes straight to onTouch; with null it is dispatched through
        // the view, so the view's own touch handling runs.
        boolean consumed = (listener != null) ? listener.onTouch(view, event) : view.dispatchTouchEvent(event);
        // Recycled after use, since obtain takes events from a shared pool.
        event.recycle();
        return consumed;
    }

    /**
     * Swipes in 100 ms; returns whether the release was consumed.
     */
    private static boolean swipe(SwipeTouchListener listener, float x1, float y1, float x2, float y2) {
        View view = new View(Robolectric.buildActivity(Activity.class).get());
        touch(view, listener, MotionEvent.ACTION_DOWN, 0, x1, y1);
        // The move lands halfway in both space and time, at 50 ms of the 100 ms swipe.
        touch(view, listener, MotionEvent.ACTION_MOVE, 50, (x1 + x2) / 2, (y1 + y2) / 2);
        return touch(view, listener, MotionEvent.ACTION_UP, 100, x2, y2);
    }

    @Test
    public void swipesAreReportedAndConsumed() {
        final List<String> swipes = new ArrayList<String>();
        SwipeTouchListener listener = new SwipeTouchListener(Robolectric.buildActivity(Activity.class).get()) {
            public void onSwipeRight() { swipes.add("right"); }
            public void onSwipeLeft() { swipes.add("left"); }
            public void onSwipeTop() { swipes.add("up"); }
            public void onSwipeBottom() { swipes.add("down"); }
        };
        // Each swipe runs mostly along one axis: 200 right with 10 down reports right, and 300 up
        // with 10 right reports up.
        assertTrue(swipe(listener, 0, 0, 200, 10));
        assertTrue(swipe(listener, 200, 0, 0, 0));
        assertTrue(swipe(listener, 0, 300, 10, 0));
        assertTrue(swipe(listener, 0, 0, 0, 300));
        // Too short for a swipe: neither reported nor consumed.
        assertFalse(swipe(listener, 0, 0, 40, 0));
        assertEquals(Arrays.asList("right", "left", "up", "down"), swipes);
    }

    @Test
    public void dragAndDropMovesAnItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d"));
        // The app's rows: a move picture, then the text.
        final DragNDropAdapter adapter = new DragNDropAdapter(activity, new int[] {R.layout.dragndrop_item},
                new int[] {R.id.dragndrop_item_text}, items);
        DragNDropListView list = new DragNDropListView(activity, null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Runs the pending layout so the list has child rows whose bounds can be read below.
        ShadowLooper.idleMainLooper();

        final List<String> events = new ArrayList<String>();
        list.setDragListener(new DragListener() {
            public void onDrag(int x, int y, ListView listView) {
                events.add("drag " + y);
            }

            public void onStartDrag(View itemView) {
                events.add("start " + ((TextView) itemView.findViewById(R.id.dragndrop_item_text)).getText());
            }

            public void onStopDrag(View itemView) {
                events.add("stop " + ((TextView) itemView.findViewById(R.id.dragndrop_item_text)).getText());
            }
        });
        list.setDropListener(new DropListener() {
            public void onDrop(int from, int to) {
                events.add("drop " + from + " " + to);
                // The list only reports the two positions; moving the item is left to the adapter.
                adapter.onDrop(from, to);
            }
        });
        // These are the middles of row 0 and row 2, so the press and the release fall inside those
        // rows.
        int from = (list.getChildAt(0).getTop() + list.getChildAt(0).getBottom()) / 2;
        int to = (list.getChildAt(2).getTop() + list.getChildAt(2).getBottom()) / 2;
        touch(list, null, MotionEvent.ACTION_DOWN, 0, 10, from);
        touch(list, null, MotionEvent.ACTION_MOVE, 50, 10, to);
        touch(list, null, MotionEvent.ACTION_UP, 100, 10, to);

        assertEquals(Arrays.asList("start a", "drag " + to, "stop a", "drop 0 2"), events);
        // Moving index 0 to 2 removes a and inserts it after c, so a,b,c,d becomes b,c,a,d. The
        // adapter works on the same list that was passed in.
        assertEquals(Arrays.asList("b", "c", "a", "d"), items);
        assertEquals("a", adapter.getItem(2));
    }
}
