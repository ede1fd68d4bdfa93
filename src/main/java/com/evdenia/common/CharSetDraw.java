package com.evdenia.common;

import android.graphics.Canvas;

import java.util.HashMap;
import java.util.Map;

/**
 * CharSet draw helper.
 *
 */
public class CharSetDraw {

  /**
   * Constructs character set draw with text size, color and shadow color.
   */
  public CharSetDraw(int textSize, int textColor, int shadowColor) {
    mTextSize = textSize;
    mTextColor = textColor;
    mShadowColor = shadowColor;
  }

  /**
   * Adds character to map for the character.
   */
  public void addChar(char ch, int shadowPad) {
    CharDraw charDraw = new CharDraw(ch, mTextSize, mTextColor, mShadowColor, shadowPad);
    // Adding a character again replaces its earlier CharDraw, including its shadowPad.
    mCharDraws.put(ch, charDraw);
  }

  /**
   * Adds character set with shadow space for each character.
   */
  public void addCharSet(String str, int shadowPad) {
    for (int i = 0; i < str.length(); i++) {
      addChar(str.charAt(i), shadowPad);
    }
  }

  /**
   * Updates dimension to the largest character's dimension.
   */
  public void updateDimension() {
    // Char dimension
    float width = 0;
    float height = 0;
    for (CharDraw cd: mCharDraws.values()) {
      if (width < cd.getCharWidth()) {
        width = cd.getCharWidth();
      }
      if (height < cd.getCharHeight()) {
        height = cd.getCharHeight();
      }
    }
    // These are separate maxima, so width and height can come from different characters. They stay
    // 0 for an empty set and are not refreshed by later addChar calls.
    mCharWidth = width;
    mCharHeight = height;
  }


  /**
   * Returns character width.
   */
  public float getCharWidth() {
    return mCharWidth;
  }

  /**
   * Gets character height.
   */
  public float getCharHeight() {
    return mCharHeight;
  }

  /**
   * Returns width of character if character found in set, otherwise -1.
   */
  public int measureText(char ch) {
    CharDraw cd = mCharDraws.get(ch);
    return (cd == null) ? -1 : cd.getCharWidth();
  }

  /**
   * Returns width of string, if all characters are found in set, otherwise -1.
   */
  public int measureText(String str, int textGap) {
    // Each character adds its width plus textGap, the last one included. Widths 10 and 12 with gap
    // 2 give 26, and an empty string gives 0.
    int textWidth = 0;
    for (int i = 0, len = str.length(); i < len; i++) {
      int charWidth = measureText(str.charAt(i));
      if (charWidth < 0) {
        textWidth = -1;
        break;
      } else {
        textWidth += (charWidth + textGap);
      }
    }
    return textWidth;
  }

  /**
   * Returns width of a number, if all characters are found in set, otherwise -1.
   */
  public int measureInt(int intValue, int textGap) {
    int len = -1;
    // The sign is dropped, so a negative number is measured as its digits alone.
    int divValue = Math.abs(intValue);
    if (divValue < 10) {
      // A digit becomes its character, e.g. 7 becomes '7'.
      char chDigit = (char) (divValue + '0');
      len = measureText(chDigit);
      if (len >= 0) {
        len += textGap;
      }
    } else {
      // This splits off the leading digits and the last digit. 305 is measured as 30 plus 5, and
      // 30 as 3 plus 0.
      int len1 = measureInt(divValue / 10, textGap);
      if (len1 < 0) {
        len = -1;
      } else {
        int len2 = measureInt(divValue % 10, textGap);
        if (len2 < 0) {
          len = -1;
        } else {
          len = len1 + len2;
        }
      }
    }

    return len;
  }

  /**
   * Draws a character if found in set, otherwise return -1.
   */
  public int drawChar(char ch, Canvas canvas, float left, float top) {
    int textWidth;
    CharDraw cd = mCharDraws.get(ch);
    if (cd == null) {
      textWidth = -1;
    } else {
      canvas.drawBitmap(cd.getBitmap(), left, top, null);
      textWidth = cd.getCharWidth();
    }
    return textWidth;
  }

  /**
   * Draws a string with gap for each character, if all characters are found in set, otherwise return -1.
   */
  public int drawStr(String str, Canvas canvas, float left, float top, int textGap) {
    int textWidth = 0;
    for (int i = 0, len = str.length(); i < len; i++) {
      // The first pass draws nothing when any character is missing. After it, drawChar in the
      // second pass never returns -1.
      CharDraw cd = mCharDraws.get(str.charAt(i));
      if (cd == null) {
        textWidth = -1;
        return textWidth;
      }
    }
    for (int i = 0, len = str.length(); i < len; i++) {
      // Each character goes at left plus the width so far, gaps included, so the result matches
      // measureText.
      textWidth += (drawChar(str.charAt(i), canvas, (textWidth + left), top) + textGap);
    }
    return textWidth;
  }

  /**
   * Draws a string centered in a rect, if all characters are found in set, otherwise return -1.
   */
  public int drawStrCenter(String str, Canvas canvas, float rectLeft, float rectWidth, float top, int textGap) {
    int textWidth = measureText(str, textGap);
      // For rectWidth 100 and textWidth 40, drawing starts at rectLeft + 30. With a missing
      // character, drawStr returns -1 before drawing.
      float textLeft = rectLeft + ((rectWidth - (textWidth))/2.0f);
      return drawStr(str, canvas, textLeft, top, textGap);
  }

  /**
   * Draws a number with gap for each character, if all characters are found in set, otherwise return -1.
   */
  public int drawInt(int intValue, Canvas canvas, float left, float top, int textGap) {
    // Unlike drawStr, nothing is checked up front, so leading digits may already be drawn when a
    // later digit returns -1.
    int len = -1;
    int divValue = Math.abs(intValue);
    if (divValue < 10) {
      char chDigit = (char) (divValue + '0');
      len = drawChar(chDigit, canvas, left, top);
      if (len >= 0) {
        len += textGap;
      }
    } else {
      int len1 = drawInt(divValue / 10, canvas, left, top, textGap);
      if (len1 < 0) {
        len = -1;
      } else {
        // The last digit is drawn to the right of the leading part, offset by len1, which includes
        // its gaps.
        int len2 = drawInt(divValue % 10, canvas, left + len1, top, textGap);
        if (len2 < 0) {
          len = -1;
        } else {
          len = len1 + len2;
        }
      }
    }
    return len;
  }

  /**
   * Draws a number centered in a rect, if all characters are found in set, otherwise return -1.
   */
  public int drawIntCenter(int intVal, Canvas canvas, float rectLeft, float rectWidth, float top, int textGap) {
    int textWidth = measureInt(intVal, textGap);
    float textLeft = rectLeft + ((rectWidth - (textWidth))/2.0f);
    return drawInt(intVal, canvas, textLeft, top, textGap);
  }

  private Map<Character, CharDraw> mCharDraws;
  {
    mCharDraws = new HashMap<Character, CharDraw>();
  }

  private int mTextSize;
  private int mTextColor;
  private int mShadowColor;

  private float mCharWidth;
  private float mCharHeight;
}
