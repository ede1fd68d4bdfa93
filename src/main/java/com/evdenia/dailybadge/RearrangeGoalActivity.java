/*
 * Lets the user reorder goals by drag and drop. onCreate puts the names of active goals into a
 * drag-and-drop adapter and, when the layout's list is a DragNDropListView, attaches the drop and
 * drag listeners. A drop reorders the adapter, redraws the list, moves the goal in App.appSetting
 * and reschedules reminders. The drag listener only changes how the dragged row looks while it
 * moves. The action bar takes the current UI theme's background and shows an Up button.
 */
package com.evdenia.dailybadge;

import android.app.ActionBar;
import android.app.ListActivity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evdenia.common.DragNDrop.DragListener;
import com.evdenia.common.DragNDrop.DragNDropAdapter;
import com.evdenia.common.DragNDrop.DragNDropListView;
import com.evdenia.common.DragNDrop.DropListener;

import java.util.ArrayList;

public class RearrangeGoalActivity extends ListActivity{
    @Override
    public void onCreate (Bundle savedInstanceState) {
        App.restoreUITheme(this);

        super.onCreate (savedInstanceState);
        setContentView (R.layout.rearrange_goals);

        // Only active goals are listed, so the from and to positions a drop reports count rows of
        // this filtered list.
        final ArrayList<String> content = new ArrayList<>();
        int goalCount = App.goals().size();
        for (int goalIndex = 0; goalIndex < goalCount; goalIndex++) {
            if (App.goal (goalIndex).isActive())
                content.add(App.goal(goalIndex).name);
        }

        setListAdapter(new DragNDropAdapter(this, new int[]{R.layout.dragndrop_item}, new int[]{R.id.dragndrop_item_text}, content));
        ListView listView = getListView();

        // With any other ListView the rows still show, but no drop or drag callbacks are attached,
        // so nothing can be reordered.
        if (listView instanceof DragNDropListView) {
            ((DragNDropListView) listView).setDropListener(mDropListener);
            ((DragNDropListView) listView).setDragListener(mDragListener);
        }

        final int themeIndex = App.appSetting.getUIThemeIndex();
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable ( App.resColorDrawable(UITheme.theme(themeIndex).actionbar_background) );
        actionBar.setDisplayShowTitleEnabled(false);        // turn off the title in the action bar
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The adapter is reordered first so the list redraws in the new order, then the same move is
     * applied to the stored goals.
     */
    private DropListener mDropListener =
            new DropListener() {
                public void onDrop(int from, int to) {
                    ListAdapter adapter = getListAdapter();
                    if (adapter instanceof DragNDropAdapter) {
                        ((DragNDropAdapter)adapter).onDrop(from, to);
                        // invalidateViews redraws the visible rows from the reordered adapter.
                        getListView().invalidateViews();

                        App.appSetting.moveGoal(from, to);
                        // Goal reminders are keyed by position, so they follow the moved goals.
                        AppUtil.rescheduleNotifications(getApplicationContext());
                    }
                }
            };

    private DragListener mDragListener =
            new DragListener() {

                // Highlight color applied to a row while it is dragged and replaced when the drag
                // stops.
                int backgroundColor = 0xe0103010;
                // Holds the row's color from the start of a drag until onStopDrag restores it, so
                // start and stop must come in pairs.
                int defaultBackgroundColor;

                public void onDrag(int x, int y, ListView listView) {
                }

                public void onStartDrag(View itemView) {
                    // INVISIBLE rather than GONE keeps the row's space in the list while it is
                    // dragged.
                    itemView.setVisibility(View.INVISIBLE);
                    defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
                    itemView.setBackgroundColor(backgroundColor);
                    ImageView iv = (ImageView)itemView.findViewById(R.id.dragndrop_item_image);
                    if (iv != null) iv.setVisibility(View.INVISIBLE);
                }

                public void onStopDrag(View itemView) {
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setBackgroundColor(defaultBackgroundColor);
                    ImageView iv = (ImageView)itemView.findViewById(R.id.dragndrop_item_image);
                    if (iv != null) iv.setVisibility(View.VISIBLE);
                }

            };

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        boolean b;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
        }
        return b;
    }
}
