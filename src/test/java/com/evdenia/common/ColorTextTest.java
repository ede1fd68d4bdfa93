package com.evdenia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Colours (ColorUtil) and text from pre-rendered characters (CharDraw, CharSetDraw).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorTextTest {

    @Test
    public void colors() {
        assertEquals(0xFF406020, ColorUtil.getDarkerColor(0xFF80C040));
        // Two bits darker quarters each channel; no bit of a channel leaks into the one below.
        assertEquals(0xFF203010, ColorUtil.getDarkerColor(0xFF80C040, 2));
        assertEquals(0x80804020, ColorUtil.getBrighterColor(0x80402010));
        // A channel at half intensity or more saturates instead of wrapping.
        assertEquals(0xFFFF80FF, ColorUtil.getBrighterColor(0xFF9040C0));
        int[] gradient = new int[2];
        ColorUtil.computeGradients(Color.RED, Color.BLUE, gradient);
        assertArrayEquals(new int[] {Color.RED, Color.GREEN}, gradient);
    }

    @Test
    public void measuresAndDrawsStringsAndInts() {
        CharSetDraw set = new CharSetDraw(20, Color.WHITE, Color.BLACK);
        set.addCharSet("12", 1);
        set.updateDimension();
        int w1 = set.measureText('1');
        int w2 = set.measureText('2');
        assertTrue(w1 > 0 && set.getCharHeight() > 0);
        assertEquals(w1 + w2 + 4, set.measureText("12", 2));
        assertEquals(w1 + w2 + 4, set.measureInt(12, 2));

        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        assertEquals(w2 + w1 + 4, set.drawInt(21, canvas, 0, 0, 2));
        assertEquals(w1 + w2 + 4, set.drawStr("12", canvas, 50, 0, 2));
        assertTrue(countInk(bitmap, 0, 50) > 0 && countInk(bitmap, 50, 100) > 0);

        // A digit that is not in the set is reported as missing, also with a gap.
        assertEquals(-1, set.measureText("13", 2));
        assertEquals(-1, set.measureInt(13, 2));
        assertEquals(-1, set.measureInt(3, 2));
        assertEquals(-1, set.drawInt(3, canvas, 0, 0, 2));
        assertEquals(-1, set.drawInt(31, canvas, 0, 0, 2));
    }

    private static int countInk(Bitmap bitmap, int fromX, int toX) {
        int count = 0;
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    count++;
                }
            }
        }
        return count;
    }
}
