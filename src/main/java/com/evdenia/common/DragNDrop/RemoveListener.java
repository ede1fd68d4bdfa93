/*
 * Callback reporting that the item at a list position was removed.
 */
package com.evdenia.common.DragNDrop;

public interface RemoveListener {

    void onRemove(int position);
}
