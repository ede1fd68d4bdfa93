/*
 * Exercises the animation helpers under Robolectric with native graphics. A GIF built byte by byte
 * feeds GifPlayer and GifAnimator, and a GIF written by ImageIO checks GifDecoder pixel for pixel.
 * AnimIndexPoint, AnimView sets and SequenceAnimator are stepped through a paused Choreographer.
 * The @Before hook pauses frames so that only idle() advances these animations, which lets each
 * test read values midway. The GIF tests wait with Thread.sleep instead, so their timings follow
 * real elapsed time.
 */
package com.evdenia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.evdenia.common.animation.AnimIndexPoint;
import com.evdenia.common.animation.AnimListener;
import com.evdenia.common.animation.AnimView;
import com.evdenia.common.animation.AnimViewSet;
import com.evdenia.common.animation.GifAnimator;
import com.evdenia.common.animation.SequenceAnimator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Animations: AnimIndexPoint, AnimView/AnimViewSet, SequenceAnimator, and GifPlayer/GifAnimator on
 * a GIF made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimTest {

    @Before
    public void framesFollowTheClock() {
        // Frames run only as idle() moves the clock on, so animations can be seen midway.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Moves the clock on in frame-sized steps, running the frames due.
     */
    private static void idle(long ms) {
        // Steps of 10 ms round up: idle(15) runs two steps, 20 ms in all, and idle(0) runs none.
        for (long t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A 2x2 GIF89a over the colours {black, red, green, blue}: frame i's pixels are colours
     * (i+1+k)%4, k = 0..3 in rows; it shows for delaysCs[i] hundredths of a second.
     */
    static byte[] gif(int repeats, int... delaysCs) {
        // Bytes go out in file order: the signature, the header table that carries the repeat
        // count, one block per delay, and the trailer byte last.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
        // ByteArrayOutputStream.write keeps only the low 8 bits, so a repeats value above 255
        // would be cut.
        int[] head = {2, 0, 2, 0, 0x81, 0, 0,
                0, 0, 0, 0xff, 0, 0, 0, 0xff, 0, 0, 0, 0xff,
                0x21, 0xff, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, repeats, 0, 0};
        for (int b : head) {
            out.write(b);
        }
        for (int i = 0; i < delaysCs.length; i++) {
            // Only the low byte of delaysCs[i] lands in the block, so a delay above 255 hundredths
            // would wrap.
            int[] frame = {0x21, 0xf9, 4, 0, delaysCs[i], 0, 0, 0, 0x2c, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2};
            for (int b : frame) {
                out.write(b);
            }
            // LZW codes, low bits first: clear (4), the 4 pixels (i+1+k)%4, the last in 4 bits as
            // the table has reached 8 codes, then end (5).
            int bits = 4 | 5 << 16;
            for (int k = 0; k < 4; k++) {
                // Worked for frame 0: pixels 1, 2, 3 and 0 go to bits 3, 6, 9 and 12, so bits = 4
                // | 8 | 128 | 1536 | 5<<16 = 0x5068C. The bytes written below are 0x8C, 0x06 and
                // 0x05.
                bits |= ((i + 1 + k) % 4) << (3 + 3 * k);
            }
            // A single data sub-block of 3 bytes holds all 19 bits, and the 0 after it ends the
            // frame's data.
            out.write(3);
            for (int k = 0; k < 3; k++) {
                out.write((bits >> (8 * k)) & 0xff);
            }
            out.write(0);
        }
        out.write(0x3b);
        return out.toByteArray();
    }

    @Test
    public void gifPlayerAndAnimator() throws Exception {
        // Frame 0 gives no delay, so the player's default (100 ms) stands in.
        GifPlayer player = new GifPlayer(TestRes.rawContext(gif(1, 0, 30, 30)), 1);
        assertEquals(3, player.getFrameCount());
        // Pixel colours follow gif()'s rule. In frame 0, (0,0) is k=0, so (0+1)%4 = 1, red; (1,0)
        // is 2, green; and (1,1) is k=3, so 4%4 = 0, black. In frame 2, (0,0) is 3, blue.
        assertEquals(Color.RED, player.getFrame(0).getPixel(0, 0));
        assertEquals(Color.GREEN, player.getFrame(0).getPixel(1, 0));
        assertEquals(Color.BLACK, player.getFrame(0).getPixel(1, 1));
        assertEquals(Color.BLUE, player.getFrame(2).getPixel(0, 0));
        assertEquals(100, player.getDelay(0));
        assertEquals(300, player.getDelay(1));
        // 700 is the 100 ms default plus 300 plus 300, the two 30-hundredth delays in ms.
        assertEquals(700, player.getDuration());
        assertEquals(1, player.getLoopCount());

        GifAnimator animator = new GifAnimator(player);
        animator.start();
        assertSame(player.getFrame(0), animator.getPlayingFrame());
        // At about 250 ms playback is inside frame 1, which runs from 100 to 400 ms.
        Thread.sleep(250);
        assertSame(player.getFrame(1), animator.getPlayingFrame());
        // About 850 ms have passed in all, beyond the 700 ms of the single loop.
        Thread.sleep(600);
        // One loop only: after 700 ms playback has ended.
        assertNull(animator.getPlayingFrame());

        // A file that gives no frames plays nothing, and stops after the default delay.
        GifAnimator none = new GifAnimator(new GifPlayer(TestRes.rawContext(new byte[] {'x'}), 1));
        none.start();
        assertNull(none.getPlayingFrame());
        // 150 ms is past the 100 ms default delay that stands in for the frameless file.
        Thread.sleep(150);
        assertNull(none.getPlayingFrame());
    }

    @Test
    public void gifDecoderMatchesTheJdkOnACompressedInterlacedGif() throws Exception {
        BufferedImage image = new BufferedImage(61, 37, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the random 12-bit colours the same on every run; shifted left 8, they
        // fill only the green and red bits. Cells of 9x4 pixels alternate between these colours
        // and pure blue (0xff).
        Random random = new Random(3);
        for (int y = 0; y < 37; y++) {
            for (int x = 0; x < 61; x++) {
                image.setRGB(x, y, (x / 9 + y / 4) % 2 == 0 ? random.nextInt(0x1000) << 8 : 0xff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        // The expected pixels come from ImageIO reading its own output, so the check holds
        // whatever colours the GIF writer kept.
        BufferedImage expected = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        GifDecoder decoder = new GifDecoder();
        decoder.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(1, decoder.getLoopCount());
        for (int y = 0; y < 37; y++) {
            for (int x = 0; x < 61; x++) {
                assertEquals(expected.getRGB(x, y), decoder.getFrame(0).getPixel(x, y));
            }
        }
    }

    @Test
    public void animIndexPointKeepsDurationDelayAndInterpolatorGivenBeforeStart() {
        final int[] ends = {0};
        AnimIndexPoint point = new AnimIndexPoint(0, 10, 0, 0, 100, 50)
                .startDelay(200).duration(1000).LinearInterpolator()
                .listener(new AnimListener() {
                    @Override
                    public void onEnd(Object context) {
                        ends[0]++;
                    }
                });
        point.start();
        // 100 ms in is still inside the 200 ms start delay, so x has not moved.
        idle(100);
        assertEquals(0, point.x, 0);
        // At 700 ms the run is about 500 ms into its 1000 ms, so a linear x sits near 50 of 100. y
        // and index move in step with x, at a half and a tenth of it.
        idle(600);
        assertTrue(point.x > 30 && point.x < 70);
        assertEquals(point.x / 2, point.y, 1);
        assertEquals(point.x / 10, point.index, 1);
        // By 1700 ms the 1200 ms of delay plus run are over; every value rests at its end and
        // onEnd has fired exactly once.
        idle(1000);
        assertEquals(100, point.x, 0);
        assertEquals(10, point.index);
        assertEquals(1, ends[0]);
    }

    @Test
    public void animViewSetsRunInSequenceAndInParallel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        View first = new View(activity);
        View second = new View(activity);
        root.addView(first);
        root.addView(second);
        final int[] done = {0};
        Runnable doneListener = new Runnable() {
            public void run() {
                done[0]++;
            }
        };

        // In a sequence, second starts only when first's 100 ms end, so at 150 ms first sits at
        // 0.5 while second is still above it. The done listener waits for the whole set, which is
        // reached by 350 ms.
        AnimViewSet.seq().add(new AnimView(first).alpha(0.5f).duration(100), new AnimView(second).alpha(0.5f).duration(100))
                .start(doneListener);
        idle(150);
        assertEquals(0.5f, first.getAlpha(), 0);
        assertTrue(second.getAlpha() > 0.5f);
        assertEquals(0, done[0]);
        idle(200);
        assertEquals(0.5f, second.getAlpha(), 0);
        assertEquals(1, done[0]);

        // In parallel both animations start together. At 200 ms the 100 ms move is done but the
        // 300 ms one is partway, and done stays at 1 until the longest finishes by 400 ms.
        AnimViewSet.parallel().add(new AnimView(first).toXy(40, 0).duration(100), new AnimView(second).toXy(80, 0).duration(300))
                .start(doneListener);
        idle(200);
        assertEquals(40, first.getX(), 0);
        assertTrue(second.getX() > 0 && second.getX() < 80);
        assertEquals(1, done[0]);
        idle(200);
        assertEquals(80, second.getX(), 0);
        assertEquals(2, done[0]);

        // The view's animator is shared: a later animation with no listener fires no earlier one.
        final int[] ends = {0};
        new AnimView(first).alpha(1f).duration(100).listener(new AnimListener() {
            @Override
            public void onEnd(Object context) {
                ends[0]++;
            }
        }).start();
        idle(200);
        // This second animation runs on the same view with no listener; if the earlier listener
        // had stayed attached, ends would reach 2.
        new AnimView(first).alpha(0.5f).duration(100).start();
        idle(200);
        assertEquals(1, ends[0]);
    }

    @Test
    public void sequenceAnimatorCyclesThroughItsValues() {
        SequenceAnimator animator = new SequenceAnimator(new int[] {5, 7, 9});
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // A linear fraction of 150/300 = 0.5 over 3 values gives 1.5, so index 1 and value 7.
        idle(150);
        assertEquals(1, animator.getIndex());
        assertEquals(7, animator.getValue());
        idle(300);
        // The last value, 3, folds back to index 0.
        assertEquals(5, animator.getValue());
    }
}
