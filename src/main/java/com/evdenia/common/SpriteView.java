/*
 * A View that draws one Sprite, centred and sized to the view's own width and height. onDraw reads
 * the sprite stored by setSprite each time it runs and draws nothing while that sprite is null.
 */
package com.evdenia.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SpriteView extends View {

	private Sprite sprite;
	
	public SpriteView(Context context) {
		this(context, null);
	}

	public SpriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(sprite != null) {
			sprite.drawCenter(canvas, getWidth(), getHeight(), getWidth(), getHeight());
		}
	}
	
}
