/*
 * Callback reporting that a dragged item moved between two list positions.
 */
package com.evdenia.common.DragNDrop;

public interface DropListener {

	void onDrop(int from, int to);
}
