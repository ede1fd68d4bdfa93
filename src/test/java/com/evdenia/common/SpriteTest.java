/*
 * Checks sprite drawing on real bitmaps. A 12x4 strip of three coloured 4x4 frames is cut into
 * SpriteSequences and drawn onto an 8x8 bitmap, both directly and through a SpriteView. The strip
 * is then stored in a BitmapMgr, which returns named bitmaps and sequences. It decodes a pending
 * sequence from PNG bytes on first request and recycles its bitmaps on cleanup.
 */
package com.evdenia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * Sprites: a sheet cut into frames (SpriteSequence), drawn (Sprite, SpriteView), and BitmapMgr's
 * named bitmaps and lazily loaded sequences.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteTest {

    /**
     * A strip of three 4x4 frames: red, green, blue.
     */
    static Bitmap sheet() {
        Bitmap sheet = Bitmap.createBitmap(12, 4, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 4; y++) {
                // x / 4 picks the frame: x 0 to 3 is red, 4 to 7 green, and 8 to 11 blue.
                sheet.setPixel(x, y, colors[x / 4]);
            }
        }
        return sheet;
    }

    @Test
    public void cutsAndDrawsFrames() {
        Bitmap sheet = sheet();
        SpriteSequence seq = SpriteSequence.buildSequence(sheet);
        assertEquals(3, seq.getCount());
        assertEquals(4, seq.getSpriteWidth(2));

        Bitmap out = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        seq.draw(canvas, 1, 0, 0);
        assertEquals(Color.GREEN, out.getPixel(3, 3));
        // Frame 1 is 4x4 and drawn at the origin, so (5,5) stays untouched and fully transparent.
        assertEquals(0, out.getPixel(5, 5));
        // Frames of 2x4 from x 4: the third starts at x 8, in the blue frame.
        SpriteSequence half = SpriteSequence.buildSequenceH(sheet, 4, 0, 2, 4, 3);
        half.draw(canvas, 2, 4, 4, 4, 4);
        assertEquals(Color.BLUE, out.getPixel(5, 5));

        SpriteView view = new SpriteView(RuntimeEnvironment.getApplication());
        view.setSprite(seq.getSprite(0));
        view.layout(0, 0, 8, 8);
        view.draw(canvas);
        assertEquals(Color.RED, out.getPixel(5, 5));
    }

    @Test
    public void bitmapMgrNamesAndLazySequences() {
        Bitmap sheet = sheet();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sheet.compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapMgr mgr = new BitmapMgr();
        mgr.addBitmap("sheet", sheet);
        assertArrayEquals(new Bitmap[] {sheet, null}, mgr.getBitmaps("sheet", "none"));
        assertEquals(2, mgr.loadSequenceH(null, "h", sheet, 0, 0, 4, 4, 2).getCount());
        assertEquals(2, mgr.getSequence("h").getCount());

        // The raw context returns the PNG bytes for any resource id, here 1.
        mgr.addPendingSequence(TestRes.rawContext(png.toByteArray()), "lazy", 1);
        SpriteSequence lazy = mgr.getSequence("lazy");
        assertEquals(3, lazy.getCount());
        // A second request returns the same object, so the sequence is decoded once and kept.
        assertSame(lazy, mgr.getSequence("lazy"));

        mgr.cleanup();
        // Cleanup recycles the stored bitmaps and empties the list of names.
        assertTrue(sheet.isRecycled());
        assertEquals(0, mgr.getBitmapNames().size());
    }
}
