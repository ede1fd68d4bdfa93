package com.evdenia.common;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Color utility/helper used in color conversion, blending and rendering.
 *
 */
public class ColorUtil {

  /**
   * Calculates a darker color of a color using bit manipulation.
   */
  static public final int getDarkerColor(int colorPixel24FF) {
    int colorDarkAlpha = (colorPixel24FF & 0xff000000);
    // The shift halves every channel, and the mask drops alpha bits and bits carried across
    // channels. For example, 0xFF80C040 gives 0xFF406020.
    int colorDark = (colorPixel24FF >> 1) & 0x007f7f7f;
    return colorDarkAlpha | colorDark;
  }

  /**
   * Calculates a darker color of a color with explicit bit shift.
   */
  static public final int getDarkerColor(int colorPixel24FF, int bitsDarker) {
    int colorDarkAlpha = (colorPixel24FF & 0xff000000);
    int colorDark = (colorPixel24FF >> bitsDarker) & ((0xff >> bitsDarker) * 0x010101);
    return colorDarkAlpha | colorDark;
  }

  /**
   * Calculates a brighter color using bit manipulation.
   */
  static public final int getBrighterColor(int colorPixel24FF) {
    int colorDarkAlpha = (colorPixel24FF & 0xff000000);
    // Each channel doubles and saturates: carried bits are masked off, and a channel whose top bit
    // was set becomes 0xff. So 0x40 becomes 0x80, and 0x90 becomes 0xff.
    int colorBright = (colorPixel24FF << 1) & 0x00fefefe;
    colorBright |= ((colorPixel24FF & 0x00808080) >> 7) * 0xff;
    return colorDarkAlpha | colorBright;
  }

  /**
   * Calculates gradient colors for gradient, such as LinearGradient.
   */
  static public final void computeGradients(int colorBegin, int colorEnd, int[] gradientColors) {
    float[] hsv = new float[3];
    float[] hsvBegin = new float[3];
    float[] hsvEnd = new float[3];
    Color.colorToHSV(colorBegin, hsvBegin);
    Color.colorToHSV(colorEnd, hsvEnd);

    float n = gradientColors.length;
    for (int i = 0; i < n; ++i) {
      // This is linear in HSV with end weight i/n, so for n=4 the weights are 0, .25, .5 and .75,
      // and colorEnd itself is never reached. Hue mixes numerically, so 350 and 10 blend through
      // 180. An empty array is left untouched.
      hsv[0] = (n-i)/n*hsvBegin[0] + (i)/n*hsvEnd[0];
      hsv[1] = (n-i)/n*hsvBegin[1] + (i)/n*hsvEnd[1];
      hsv[2] = (n-i)/n*hsvBegin[2] + (i)/n*hsvEnd[2];
      gradientColors[i] = Color.HSVToColor(hsv);
    }
  }

  /**
   * Doubles brightness of a color.
   */
  static public final int doubleBrightness(int color, float[] hsvCache) {
    // hsvCache is overwritten and needs at least 3 elements. Passing it in lets callers reuse one
    // array.
    Color.colorToHSV(color, hsvCache);
    hsvCache[2] *= 2.0f;
    return Color.HSVToColor(hsvCache);
  }

  /**
   * Quadruples brightness of a color.
   */
  static public final int quadrupleBrightness(int color, float[] hsvCache) {
    Color.colorToHSV(color, hsvCache);
    hsvCache[2] *= 4.0f;
    return Color.HSVToColor(hsvCache);
  }

  /**
   * Increases brightness of a color by 8 times.
   */
  static public final int time8Brightness(int color, float[] hsvCache) {
    Color.colorToHSV(color, hsvCache);
    hsvCache[2] *= 8.0f;
    return Color.HSVToColor(hsvCache);
  }

  /**
   * Creates a paint with a color.
   */
  static public final Paint createColorPaint(int color) {
    Paint paint = new Paint();
    paint.setDither(true);
    paint.setColor(color);
    return paint;
  }
}
