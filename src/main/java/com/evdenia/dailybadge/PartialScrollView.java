package com.evdenia.dailybadge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.evdenia.common.scroll.ScrollManager;
import com.evdenia.common.scroll.ScrollNotifier;

/**
 * A ScrollView that drops drag moves landing on the header area at the top of its content.
 * Its scrolling is reported to a ScrollManager, so the views linked to it follow.
 */
public class PartialScrollView extends ScrollView implements ScrollNotifier {

	private float restricted_height = 0;
	private ScrollManager scrollManager;
	
	//-----------------------------------------------------
	// Constructors and initialization
	//-----------------------------------------------------
	
	public PartialScrollView(Context context) {
		super(context, null); 
	    // The header height in pixels.
	    restricted_height = resDimPixels(R.dimen.header_height);
	    setLayoutParams(new FrameLayout.LayoutParams(
		    		FrameLayout.LayoutParams.MATCH_PARENT,
		    		FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	public PartialScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    restricted_height = resDimPixels(R.dimen.header_height);
	    
	    setLayoutParams(new FrameLayout.LayoutParams(
		    		FrameLayout.LayoutParams.MATCH_PARENT,
		    		FrameLayout.LayoutParams.MATCH_PARENT));
	  }
	
	//-----------------------------------------------------
	// Utility functions
	//-----------------------------------------------------

	private int resDimPixels(int resId) {
	    return getResources().getDimensionPixelSize(resId);
	}

	@Override
	public void setScrollListener(ScrollManager scrollManager) {
		this.scrollManager = scrollManager;
	}

	//-----------------------------------------------------
	// Event handlers
	//-----------------------------------------------------
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollManager != null) {
			scrollManager.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getX();
		float y = event.getY();
		
	    float sy = super.getScrollY();
		
	    boolean handled;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// only scroll when the touch lies below the restricted header region
			if (sy + y >= restricted_height) {
				handled = super.onTouchEvent(event);
			}
			else {
				handled = false;
			}
			break;
		default:
			handled = super.onTouchEvent(event);
			break;
		}
		
		return handled;
	}
}
