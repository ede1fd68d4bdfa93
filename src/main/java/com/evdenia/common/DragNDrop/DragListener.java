/*
 * Callbacks for a drag within a list: position updates, drag start and drag stop.
 */
package com.evdenia.common.DragNDrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {

	void onDrag(int x, int y, ListView listView);
	void onStartDrag(View itemView);
	void onStopDrag(View itemView);
}
