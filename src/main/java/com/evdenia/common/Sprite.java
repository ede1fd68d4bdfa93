package com.evdenia.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Sprite that is linked to a SpriteSheet, which is a bitmap image.
 */
public class Sprite {

    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    /**
     * Source region inside the sheet, fixed at construction.
     */
    private Rect mBitmapRect;
    /**
     * One destination rectangle is reused by every draw to avoid allocating per frame, so two
     * threads drawing one Sprite would overwrite each other's coordinates.
     */
    private Rect mDrawingRect;
    private Bitmap mSpriteSheetBitmap;

    public Sprite(Bitmap spriteSheetBitmap, int bitmapX, int bitmapY, int bitmapWidth, int bitmapHeight) {
        mSpriteSheetBitmap = spriteSheetBitmap;
        mBitmapRect = new Rect(bitmapX, bitmapY, bitmapX + bitmapWidth, bitmapY + bitmapHeight);
        mBitmapWidth = bitmapWidth;
        mBitmapHeight = bitmapHeight;
        mDrawingRect = new Rect(0, 0, mBitmapWidth, mBitmapHeight);
    }

    public int getBitmapWidth() {
        return mBitmapWidth;
    }

    public int getBitmapHeight() {
        return mBitmapHeight;
    }

    public void draw(Canvas canvas, int x, int y) {
        draw(canvas, x, y, mBitmapWidth, mBitmapHeight);
    }

    public void draw(Canvas canvas, int x, int y, int width, int height) {
        // @@@ Try canvas.scale(factorX, factorY)
        draw(canvas, x, y, width, height, null);
    }

    /**
     * width and height scale the source region: a 32x32 region drawn at 64x64 doubles in size.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        mDrawingRect.left = x;
        mDrawingRect.top = y;
        mDrawingRect.right = x + width;
        mDrawingRect.bottom = y + height;

        // Draws the specified bitmap, scaling/translating automatically to fill the destination rectangle.
        // If the source rectangle is not null, it specifies the subset of the bitmap to draw.
        canvas.drawBitmap(mSpriteSheetBitmap, mBitmapRect, mDrawingRect, paint);
    }

    public void drawCenter(Canvas canvas, int viewWidth, int viewHeight, int width, int height) {
        // drawBitmap() uses the corner as origin, so offset the sprite to center it in the view.
        int x = (viewWidth - width) / 2;
        int y = (viewHeight - height) / 2;
        draw(canvas, x, y, width, height, null);
    }

}
