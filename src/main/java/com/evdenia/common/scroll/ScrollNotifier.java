package com.evdenia.common.scroll;

/**
 * The ScrollNotifier interface allows the ScrollManager to conditionally add/remove linked views to listen for scroll
 * events. Linking a set of view to listen/respond to the master's scroll improves on application performance.
 */
public interface ScrollNotifier {
    /**
     * Implementations get the manager so they can register or unregister themselves for scroll
     * events.
     */
    public void setScrollListener(ScrollManager scrollManager);
}
