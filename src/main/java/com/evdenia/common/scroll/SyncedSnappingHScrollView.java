package com.evdenia.common.scroll;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A SnappingHScrollView that reports its scrolling to a ScrollManager, so the views linked to it
 * follow.
 */
public class SyncedSnappingHScrollView extends SnappingHScrollView implements ScrollNotifier {

    private ScrollManager scrollManager;

    public SyncedSnappingHScrollView(Context context) {
        super(context);
    }

    public SyncedSnappingHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncedSnappingHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScrollListener(ScrollManager scrollManager) {
        this.scrollManager = scrollManager;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollManager != null) {
            scrollManager.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
