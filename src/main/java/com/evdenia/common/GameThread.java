/*
 * Runs a fixed-rate game loop on its own thread: it calls the GameUpdatable's updateModel
 * ticksPerSecond times a second, draws through the GameRenderable on the SurfaceHolder's canvas no
 * more often than every renderSkipMSec, and sleeps until whichever of those two deadlines comes
 * first. After a stall, model updates catch up, at most MAX_FRAMESKIP per pass, and each render
 * gets an interpolation value based on the time since the last tick. The UI thread starts the loop
 * with setRunning(true) and start(), ends it with stopThread, and can block in
 * waitForStopCompletion until run signals through stopCompleted on this object's monitor.
 */
package com.evdenia.common;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import obvirel.data.Debounce;

/**
 * Game loop using the thread.
 */
@SuppressWarnings("unused")
public class GameThread extends Thread {

    public static final int DEFAULT_TICKS_PER_SECOND = 25;
    public static final double DEFAULT_MAX_FPS_FACTOR = 2;
    public static final int COUNT_COMPUTE_INTERVAL = 200;

    private int ticksPerSecond = DEFAULT_TICKS_PER_SECOND;
    private double maxFPSFactor = DEFAULT_MAX_FPS_FACTOR;
    /**
     * Derived from the two fields above: with the defaults, 25 * 2 gives 50 frames per second.
     * setTicksPerSecond recomputes it.
     */
    private int maxFPS = (int) (ticksPerSecond * maxFPSFactor);
    // interval between two model updates
    private int updateSkipMSec = 1000 / ticksPerSecond;
    // minimum before asking for frame render
    private int renderSkipMSec = 1000 / maxFPS;
    /**
     * Caps the model updates in one loop pass before a render gets a chance, so a long stall is
     * worked off over several passes instead of freezing the screen.
     */
    private static final int MAX_FRAMESKIP = 3;

    private SurfaceHolder mSurfaceHolder;

    /**
     * Written by the UI thread and read by the loop on every pass, hence volatile. It starts
     * false, so setRunning(true) must be called before start() or run exits at once.
     */
    private volatile boolean mRunning = false;
    private boolean mStopCompleted = false;
    private GameUpdatable mGameWorld;
    private GameRenderable mGameRenderer;
    private int mUpdateCount;
    private int mIntervalUpdateCount;
    private int mIntervalRenderCount;
    private int mUPS;  // update per second
    private int mFPS;  // frame per second
    private Debounce mFPSUpdateTimer = new Debounce(1000);
    private Debounce mFPSLogTimer = new Debounce(1000 * 5);

    public GameThread(SurfaceHolder surfaceHolder, GameUpdatable gameWorld, GameRenderable gameRenderer,
                      int aTicksPerSecond, double aMaxFPSFactor) {
        maxFPSFactor = aMaxFPSFactor;
        setTicksPerSecond(aTicksPerSecond);

        mSurfaceHolder = surfaceHolder;
        mGameWorld = gameWorld;
        mGameRenderer = gameRenderer;
    }

    public GameThread(SurfaceHolder surfaceHolder, GameUpdatable gameWorld, GameRenderable gameRenderer) {
        this(surfaceHolder, gameWorld, gameRenderer, DEFAULT_TICKS_PER_SECOND, DEFAULT_MAX_FPS_FACTOR );
    }

    public int getTicksPerSecond() {
        return ticksPerSecond;
    }

    /**
     * Intervals are whole milliseconds: 25 ticks with factor 2 give updateSkipMSec 40 and
     * renderSkipMSec 1000 / 50 = 20, while 30 ticks give 33, slightly faster than asked. A rate of
     * 0, or one where ticks * factor truncates to 0, throws ArithmeticException.
     */
    public void setTicksPerSecond(int aTicksPerSecond) {
        ticksPerSecond = aTicksPerSecond;
        maxFPS = (int) (ticksPerSecond * maxFPSFactor);
        updateSkipMSec = 1000 / ticksPerSecond;
        renderSkipMSec = 1000 / maxFPS;
    }
    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    @Deprecated
    public void setRunning(boolean running) {
        mRunning = running;
        if (!mRunning) {
            stopThread();
        }
    }
    /**
     * Call this to stop the thread.
     */
    public synchronized void stopThread() {
        mRunning = false;
        // Cleared here so that a later waitForStopCompletion waits for this run's loop to end
        // rather than returning on an earlier completion.
        mStopCompleted = false;
    }

    /**
     * Called by the game thread to signal that it has completed the stopping.
     */
    private synchronized void stopCompleted() {
        mStopCompleted = true;
        notifyAll();
    }

    /**
     * Call by the main (UI) thread to wait for the thread to be stopped.
     *
     * @param timeoutMS
     *            - maximum milli-seconds to wait
     * @return false if time-out before being stop; true if properly stopped.
     */
    public synchronized boolean waitForStopCompletion(long timeoutMS) {
        long expirationMS = System.currentTimeMillis() + timeoutMS;

        while (!mStopCompleted) {
            try {
                long remainingMS = expirationMS - System.currentTimeMillis();
                if (remainingMS <= 0) {
                    break;
                }
                wait(remainingMS);
            } catch (InterruptedException e) {
                break;
            }

            // Time-out?
            if (System.currentTimeMillis() > expirationMS) {
                break;
            }
        }

        return mStopCompleted;
    }

    @Override
    public void run() {
        long timeOfNextGameTick = SystemClock.uptimeMillis();
        long timeOfNextRendering = SystemClock.uptimeMillis();
        long time0 = SystemClock.uptimeMillis();
        int loop;
        mUpdateCount = 0;
        mIntervalUpdateCount = 0;
        mIntervalRenderCount = 0;

        try {
            while (mRunning) {
                // Catch up on due model updates, at most MAX_FRAMESKIP in a row
                loop = MAX_FRAMESKIP;
                // Runs only ticks that are already overdue. After a 200 ms stall at 40 ms per
                // tick, five ticks are due: three run in this pass and two in the next, because
                // timeOfNextGameTick stays behind the clock.
                while ((SystemClock.uptimeMillis() > timeOfNextGameTick) && (loop > 0)) {
                    mGameWorld.updateModel(mUpdateCount);
                    mUpdateCount++;
                    mIntervalUpdateCount++;
                    timeOfNextGameTick += updateSkipMSec;
                    loop--;
                }

                // Update screen if it's due time, otherwise just sleep
                long currentTimeInMS = SystemClock.uptimeMillis();
                if (currentTimeInMS > timeOfNextRendering) {
                    // Passes how far into the current tick the clock is: with 40 ms ticks, the
                    // next tick due at 1040 and now at 1010, the value is (40 + 1010 - 1040) / 40
                    // = 0.25.
                    doRendering((float) (updateSkipMSec + currentTimeInMS - timeOfNextGameTick) / updateSkipMSec);
                    mIntervalRenderCount++;
                    timeOfNextRendering = currentTimeInMS + renderSkipMSec;
                }

                // Do we have a game-model-tick next or a screen-render next?
                // If the next rendering is the timer goes off first, go with it.
                long timeToNextTick;
                // Sleeps only until the earlier of the two deadlines, so neither a tick nor a
                // frame is overslept. A wait that is zero or negative skips the sleep.
                if (timeOfNextGameTick > timeOfNextRendering) {
                    timeToNextTick = timeOfNextRendering - SystemClock.uptimeMillis();
                } else {
                    timeToNextTick = timeOfNextGameTick - SystemClock.uptimeMillis();
                }
                if (timeToNextTick > 0) {
                    Thread.sleep(timeToNextTick);
                }

                // FPS and TPS counter
                if (mFPSUpdateTimer.check()) {
                    // The +1 keeps the divisor nonzero: 25 updates over 999 ms give 25 * 1000 /
                    // 1000 = 25.
                    mUPS = (int) (mIntervalUpdateCount * 1000 / (currentTimeInMS - time0 + 1));
                    mFPS = (int) (mIntervalRenderCount * 1000 / (currentTimeInMS - time0 + 1));
                    if (mFPSLogTimer.check()) {
                        Dbg.logD(this, " UPS=" + mUPS + "  FPS=" + mFPS + "  time=" + time0);
                    }
                    time0 = currentTimeInMS;
                    mIntervalUpdateCount = 0;
                    mIntervalRenderCount = 0;
                }
            }

            Dbg.logD(this, "Game loop stops normally.");
            // Reached only when the loop ends because mRunning went false. After an exception this
            // call is skipped, so waitForStopCompletion returns false once its timeout passes.
            stopCompleted();
        } catch (Throwable e) {
            Log.e("GameThread", "@@@ Game loop exits abnormally.", e);
        }
    }

    /**
     * Draws the display.
     */
    private void doRendering(final float interpolationBetweenTicks) {
        Canvas canvas = null;
        try {
            // lockCanvas returns null while the surface is not available, and in that case the
            // frame is skipped.
            canvas = mSurfaceHolder.lockCanvas(null);
            synchronized (mSurfaceHolder) {
                if (canvas != null) {
                    mGameRenderer.renderDisplay(canvas, interpolationBetweenTicks);
                }
            }
        } finally {
            // Make sure we always unlock the canvas.
            if (canvas != null) {
                // Posting in finally releases the canvas even if renderDisplay throws, so the
                // surface is not left locked.
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public int getUpdateCount() {
        return mUpdateCount;
    }

    public int getIntervalUpdateCount() {
        return mIntervalUpdateCount;
    }

    public int getUPS() {
        return mUPS;
    }

    public int getFPS() {
        return mFPS;
    }
}
