/*
 * Checks the game helpers under Robolectric. GameThread runs its loop against a fake surface that
 * counts posted frames. GameScores keeps a top-ten table that must survive a JSON round trip.
 * HiMenu drives two rows of image buttons and reports selection changes, and AudioMgr plays a
 * sound through Robolectric's SoundPool. The loop test moves the shadow system clock by hand and
 * sleeps briefly between steps so the game thread gets to run.
 */
package com.evdenia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Game parts: GameThread, GameScores, HiMenu and AudioMgr.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * A surface whose canvas draws on a bitmap and counts the frames posted.
     */
    static class BitmapSurface extends ShadowSurfaceView.FakeSurfaceHolder {
        /**
         * Counted atomically because the game thread posts while the test thread reads.
         */
        AtomicInteger posted = new AtomicInteger();

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // A fresh 10x10 bitmap per lock gives every render a real canvas to draw on.
            return new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            posted.incrementAndGet();
        }
    }

    private GameThread newGameThread(BitmapSurface surface, final AtomicInteger updates, final AtomicInteger renders) {
        // Each update and each render bumps its own counter, so the test can see the loop calling
        // both.
        return new GameThread(surface, new GameUpdatable() {
            public void updateModel(int updateCount) {
                updates.incrementAndGet();
            }
        }, new GameRenderable() {
            public void renderDisplay(Canvas canvas, float interpolation) {
                renders.incrementAndGet();
            }
        });
    }

    @Test
    public void gameThreadUpdatesRendersAndStops() throws Exception {
        BitmapSurface surface = new BitmapSurface();
        AtomicInteger updates = new AtomicInteger();
        AtomicInteger renders = new AtomicInteger();
        GameThread thread = newGameThread(surface, updates, renders);
        thread.setRunning(true);
        thread.start();
        // The loop keeps time by SystemClock, which moves only as the test moves it.
        for (int i = 0; i < 200 && (updates.get() < 5 || renders.get() < 5); i++) {
            // At most 200 rounds of 20 ms clock plus 10 ms real sleep keep a stuck loop from
            // hanging the test.
            ShadowSystemClock.advanceBy(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(updates.get() >= 5);
        assertTrue(renders.get() >= 5);
        // Each render is followed by exactly one post, so the two counts match.
        assertEquals(renders.get(), surface.posted.get());

        thread.setRunning(false);
        // Stopping takes two steps: clear the running flag, then wait for the loop to report that
        // it has stopped, and only then join.
        assertTrue(thread.waitForStopCompletion(5000));
        thread.join(1000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void waitForStopCompletionIsFalseForALoopThatHasNotStopped() {
        // This thread is never started, so its loop can never report a stop.
        GameThread thread = newGameThread(new BitmapSurface(), new AtomicInteger(), new AtomicInteger());
        // An interrupted wait ends early; the loop has still not stopped.
        Thread.currentThread().interrupt();
        assertFalse(thread.waitForStopCompletion(1000));
        // Clears the interrupt flag so it cannot cut the next wait short or leak into later tests.
        Thread.interrupted();
        assertFalse(thread.waitForStopCompletion(50));
    }

    @Test
    public void gameScoresKeepTheTopTenThroughJson() throws Exception {
        GameScores scores = new GameScores();
        scores.init();
        // Twelve scores, 10 to 120, with levels 1 to 12 and timestamps 1001 to 1012; the top ten
        // keep 30 and upward.
        for (int i = 1; i <= 12; i++) {
            scores.addScore(i * 10, i, "p" + i, 1000 + i);
        }
        // 30 only ties the lowest kept score and does not qualify; 31 beats it.
        assertFalse(scores.qualified(30));
        assertTrue(scores.qualified(31));
        GameScores loaded = new GameScores();
        loaded.init();
        loaded.fromJson(scores.toJson());
        GameScore[] top = loaded.getGameScores();
        assertEquals(10, top.length);
        assertEquals(120, top[0].getScore());
        assertEquals("p12", top[0].getName());
        assertEquals(30, top[9].getScore());
        assertEquals(3, top[9].getLevel());
        // Timestamp 1003 belongs to score 30, which was kept; 1002 belonged to 20, which was
        // dropped.
        assertTrue(loaded.timestampExists(1003));
        assertFalse(loaded.timestampExists(1002));
    }

    @Test
    public void hiMenuSelectsItemsOnTwoLevels() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<String>();
        HiMenu.Selected callback = new HiMenu.Selected() {
            public void onDeSelected(HiMenu.Item item) {
                events.add("-" + item.getState());
            }

            public void onSelected(HiMenu.Item item) {
                events.add("+" + item.getState());
            }
        };
        ImageButton[] top = {new ImageButton(context), new ImageButton(context)};
        ImageButton[] sub = {new ImageButton(context), new ImageButton(context)};
        HiMenu menu = new HiMenu();
        // Red marks a selected top button and blue a selected sub button, as the checks below read
        // back.
        menu.setup(context, Color.RED, Color.BLUE, android.R.drawable.ic_delete);
        menu.addTopMenuButtons(top).addSubMenuButtons(sub)
                .addMenuItem(HiMenu.ROOT_ITEM,
                        new HiMenu.Item("draw", new String[] {"draw"}, new int[] {android.R.drawable.ic_menu_edit}, callback),
                        new HiMenu.Item("erase", new String[] {"erase"}, new int[] {android.R.drawable.ic_menu_delete}, callback))
                .addMenuItem("draw", new HiMenu.Item("pen", new String[] {"thin", "thick"},
                        new int[] {android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_close_clear_cancel}, callback))
                .hookButtons()
                .refreshButtons();

        top[0].performClick();
        assertEquals(Color.RED, ((ColorDrawable) top[0].getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) top[1].getBackground()).getColor());
        sub[0].performClick();
        assertEquals(Color.BLUE, ((ColorDrawable) sub[0].getBackground()).getColor());
        // nextState moves pen from thin to thick without firing an event of its own, so the next
        // deselection reports thick.
        menu.getItemById("pen").nextState();
        // A blank sub button deselects the sub item and selects nothing.
        sub[1].performClick();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) sub[0].getBackground()).getColor());
        // The first click on erase deselects draw and selects erase; the second click on the same
        // button deselects it again.
        top[1].performClick();
        top[1].performClick();
        assertEquals(Arrays.asList("+draw", "+thin", "-thick", "-draw", "+erase", "-erase"), events);
    }

    @Test
    public void audioMgrLoadsAndPlaysASound() {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Half of the maximum, by integer division, sets the level that the playback volume is
        // checked against.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        // Robolectric's SoundPool keeps the resource id without reading the sound.
        int soundRes = 0x7f0b0001;
        AudioMgr.initDefaultMgr(context, 2);
        AudioMgr mgr = AudioMgr.getDefaultMgr();
        mgr.loadSound(7, soundRes);
        mgr.playSound(7, 1, 2);

        // Reads the manager's private SoundPool by its field name, so renaming mSoundPool breaks
        // this test.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(mgr, "mSoundPool"));
        assertTrue(pool.wasResourcePlayed(soundRes));
        ShadowSoundPool.Playback playback = pool.getResourcePlaybacks(soundRes).get(0);
        // The expected left volume is the stream volume as a fraction of its maximum.
        assertEquals((max / 2) / (float) max, playback.leftVolume, 0.001);
        assertEquals(2, playback.loop);
        // Releasing clears the default manager, so getDefaultMgr returns null afterwards.
        AudioMgr.releaseDefaultMgr();
        assertNull(AudioMgr.getDefaultMgr());
    }
}
