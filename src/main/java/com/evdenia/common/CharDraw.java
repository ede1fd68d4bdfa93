/*
 * Renders one character once, at construction, into an ARGB bitmap. A copy in the shadow color
 * sits under the glyph, offset right and down by the shadow pad. The class exposes that bitmap and
 * the glyph's measured width and height. The constructor stores the style and then builds the
 * bitmap, so every getter is valid as soon as the object exists.
 */
package com.evdenia.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Character draw helper
 *
 */
public class CharDraw {

  public CharDraw(char ch, int textSize, int textColor, int shadowColor, int shadowPad) {
    mChar = ch;
    mTextSize = textSize;
    mTextColor = textColor;
    mShadowColor = shadowColor;
    mShadowPad = shadowPad;
    // This must run last because it reads the text size, colors and pad set just above.
    createCharBitmap();
  }

  /**
   * Gets character
   */
  public char getChar() {
    return mChar;
  }

  /**
   * Gets character width
   */
  public int getCharWidth() {
    return mCharWidth;
  }

  /**
   * Gets character height
   */
  public int getCharHeight() {
    return mCharHeight;
  }


  /**
   * Gets bitmap for the character
   */
  public Bitmap getBitmap() {
    return mBitmap;
  }

  private void createCharBitmap() {
    Canvas canvas=new Canvas();

    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    String charStr = String.valueOf(mChar);
    textPaint.setColor(mTextColor);
    textPaint.setTextSize(mTextSize);
    textPaint.setDither(true);
    shadowPaint.setColor(mShadowColor);
    shadowPaint.setTextSize(mTextSize);
    shadowPaint.setDither(true);

    Paint.FontMetricsInt metrics=textPaint.getFontMetricsInt();
    mCharWidth = (int) textPaint.measureText(charStr);
    mCharHeight = metrics.bottom - metrics.top;
    // The baseline is placed so the descent fits above the bottom edge; with top -30, bottom 8 and
    // descent 7, the height is 38 and the baseline is 31.
    int baseline = mCharHeight - metrics.descent;

    // Both sides grow by the pad so the offset shadow is not clipped; a zero width or height with
    // a pad of 0 makes createBitmap throw.
    mBitmap = Bitmap.createBitmap(mCharWidth + mShadowPad, mCharHeight + mShadowPad, Bitmap.Config.ARGB_8888);
    canvas.setBitmap(mBitmap);
    canvas.drawColor(Color.TRANSPARENT);//Set it transparent
    // The shadow is drawn first so the text paints over it.
    canvas.drawText(charStr, mShadowPad, mShadowPad + baseline, shadowPaint);
    canvas.drawText(charStr, 0, baseline, textPaint);
  }

  private Bitmap mBitmap;
  private char mChar;
  private int mTextSize;
  private int mTextColor;
  private int mShadowColor;
  /**
   * The constructor overwrites this default of 1, because field initializers run before the
   * constructor body.
   */
  private int mShadowPad = 1;
  private int mCharWidth;
  private int mCharHeight;
}
