/*
 * Holds an ordered list of sprite frames that are usually cut from one bitmap. The static builders
 * slice the bitmap into equal cells, either along a row or down a column, and add one Sprite per
 * cell in order. Callers then pick a frame by index to measure it or draw it, and each call
 * delegates to that Sprite. Any index outside 0 to getCount()-1 throws from the list.
 */
package com.evdenia.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class SpriteSequence {

	private List<Sprite> mSprites = new ArrayList<Sprite>();

	/**
	 * Treats the bitmap as a strip of square frames whose side is the bitmap height, so the frame
	 * count is width divided by height, with any remainder dropped. For example, a 320x64 bitmap
	 * gives 5 frames at x = 0, 64, 128, 192 and 256.
	 */
	public static SpriteSequence buildSequence(Bitmap bitmap){
		if(bitmap == null) throw new NullPointerException();

		SpriteSequence seq = new SpriteSequence();

		int bmpWidth = bitmap.getHeight();
		int bmpHeight = bmpWidth;
		int numF = bitmap.getWidth() / bmpWidth;
		int bitmapX = 0;
		int bitmapY = 0;

		for (int i = 0; i < numF; i++) {
			seq.addSprite(new Sprite(bitmap, bitmapX + bmpWidth * i, bitmapY, bmpWidth, bmpHeight));
		}

		return seq;
	}

	public static SpriteSequence buildSequenceH(Bitmap bitmap,
			int bmpX, int bmpY, int bmpWidth, int bmpHeight, int numF) {
		if(bitmap == null) throw new NullPointerException();

		SpriteSequence seq = new SpriteSequence();

		// Frame i starts at bmpX + bmpWidth*i on the same row, so x=10, width=32 and i=2 gives
		// x=74. A numF of zero or less leaves the sequence empty.
		for (int i = 0; i < numF; i++) {
			seq.addSprite(new Sprite(bitmap, bmpX + bmpWidth * i, bmpY, bmpWidth, bmpHeight));
		}

		return seq;
	}

	public static SpriteSequence buildSequenceV(Bitmap bitmap,
			int bmpX, int bmpY, int bmpWidth, int bmpHeight, int numF) {
		if(bitmap == null) throw new NullPointerException();

		SpriteSequence seq = new SpriteSequence();

		// Same as buildSequenceH, but frames step down by bmpHeight from bmpY while x stays fixed.
		for (int i = 0; i < numF; i++) {
			seq.addSprite(new Sprite(bitmap, bmpX, bmpY + bmpHeight * i, bmpWidth, bmpHeight));
		}

		return seq;
	}

	public void addSprite(Sprite sprite){
		mSprites.add(sprite);
	}

	public Sprite getSprite(int index) {
		return mSprites.get(index);
	}

	public int getCount(){
		return mSprites.size();
	}

	public int getSpriteWidth(int index){
		return mSprites.get(index).getBitmapWidth();
	}

	public int getSpriteHeight(int index){
		return mSprites.get(index).getBitmapHeight();
	}

	public void draw(Canvas canvas, int index, int viewX, int viewY){
		mSprites.get(index).draw(canvas, viewX, viewY);
	}

	public void draw(Canvas canvas, int index, int viewX, int viewY, int width, int height){
		// Passes a null Paint through to the Sprite's sized draw.
		draw(canvas, index, viewX, viewY, width, height, null);
	}

	public void draw(Canvas canvas, int index, int viewX, int viewY, int width, int height, Paint paint){
		mSprites.get(index).draw(canvas, viewX, viewY, width, height, paint);
	}

}
