package com.evdenia.common.scroll;

import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a set of scroll views at one scroll position. When one client scrolls, the others are
 * scrolled to the same position on that client's axis: x for a HorizontalScrollView, y otherwise.
 */
public class ScrollManager {

    private List<ScrollNotifier> clients = new ArrayList<ScrollNotifier>();
    /**
     * Set while the other clients are being scrolled, so their own scroll reports are not echoed
     * back.
     */
    private boolean isSyncing = false;

    /**
     * Clients are Views; each gets this manager through setScrollListener and reports its scrolling
     * to onScrollChanged.
     */
    public void addScrollClient(ScrollNotifier client) {
        clients.add(client);
        client.setScrollListener(this);
    }

    /**
     * Called by a client from its View.onScrollChanged.
     */
    public void onScrollChanged(View sender, int l, int t, int oldl, int oldt) {
        if (isSyncing) {
            return;
        }
        isSyncing = true;
        try {
            for (ScrollNotifier client : clients) {
                View view = (View) client;
                if (view != sender) {
                    if (sender instanceof HorizontalScrollView) {
                        view.scrollTo(l, view.getScrollY());
                    } else {
                        view.scrollTo(view.getScrollX(), t);
                    }
                }
            }
        } finally {
            isSyncing = false;
        }
    }
}
