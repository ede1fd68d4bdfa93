/*
 * Layout helpers that build a padded TextView and compute rectangles for centring content.
 */
package com.evdenia.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.TextView;

public class ViewUtil {

	public static TextView createTextField(Context context, String text, int gravity,
			int padH, int padV, int textColor){
		TextView view = new TextView(context);
		
		view.setText(text);
		view.setPadding(padH, padV, padH, padV);
		view.setGravity(gravity);
		view.setTextColor(textColor);
		
		return view;
	}

	/**
	 * Caps the item at the view size minus padding on both sides, then centres it in viewRect. For
	 * example, a 100x50 view with an 80x80 item and padding of 5 gives (10, 5, 90, 45).
	 */
	public static RectF centerFitRect(RectF viewRect, float itemWidth, float itemHeight, float hpad, float vpad){
		float w = itemWidth < viewRect.width() - hpad*2 ? itemWidth : viewRect.width() - hpad*2;
		float h = itemHeight < viewRect.height() - vpad*2 ? itemHeight : viewRect.height() - vpad*2;
		float left = viewRect.left + (viewRect.width() - w)/2;
		float top = viewRect.top + (viewRect.height() - h)/2;
		return new RectF(left, top, left+w, top+h);
	}
	
	/**
	 * Fills and returns the caller's square rather than allocating one. The coordinates are
	 * relative to the view's own origin, since viewRect.left and top are not added. A 200x100 view
	 * gives left 50, top 0, size 100.
	 */
	public static RectF centerSquare(RectF viewRect, RectF square){
		float size = Math.min(viewRect.width(), viewRect.height());
		square.left = (viewRect.width() - size)/2;
		square.top = (viewRect.height() - size)/2;
		square.right = square.left + size;
		square.bottom = square.top + size;
		return square;
	}
	
	public static Rect toRect(RectF rf){
		// The int casts truncate toward zero, so 2.9 becomes 2 and -1.7 becomes -1.
		return new Rect((int)rf.left, (int)rf.top, (int)rf.right, (int)rf.bottom);
	}
	
}
