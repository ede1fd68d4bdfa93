/*
 * A custom view that draws a bitmap centered in its bounds whenever getBitmap supplies one, and
 * tracks whether a finger is down so that it redraws on press and on release or cancel.
 */
package com.evdenia.dailybadge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CornerView extends View {

	private boolean isTouching = false;
		
	public CornerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CornerView(Context context) {
		this(context, null);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {		
		Bitmap bm = getBitmap();
		if (bm != null) {
			// Draw at center
			int x = (getWidth() - bm.getWidth()) / 2;
			int y = (getHeight() - bm.getHeight()) / 2;
			canvas.drawBitmap(bm, x, y, null);
		}

	}

	private Bitmap getBitmap() {
		return null;
	}
	
    @Override public boolean onTouchEvent(MotionEvent evt) {
        boolean result = true;
        float scrollY = super.getScrollY();
        
        switch (evt.getAction())
        {
        	// Down returns true regardless of the superclass result, so the view keeps receiving
        	// the rest of the gesture; up and cancel clear isTouching and invalidate to redraw.
        	case MotionEvent.ACTION_DOWN:{
                isTouching = true;
                invalidate();
                // Always consume the down event
                super.onTouchEvent(evt);
                break;
            }
        	case MotionEvent.ACTION_CANCEL:
        	case MotionEvent.ACTION_UP:{
                isTouching = false;
                invalidate();
                result = super.onTouchEvent(evt);
                break;
            }
	        default:
	        	result = super.onTouchEvent(evt);
	        	break;
        }
        return result;
    }
	
}
