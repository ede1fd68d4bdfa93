/*
 * Picks the frame of a GifPlayer to show at the current wall-clock time, stepping through frame
 * delays and loops. Callers call start, then poll getPlayingFrame, which returns null once stopped
 * or once the loop limit is reached.
 */
package com.evdenia.common.animation;

import android.graphics.Bitmap;

import com.evdenia.common.GifPlayer;

public class GifAnimator {
    private GifPlayer player;
    /**
     * Time at which the current frame began showing, in milliseconds.
     */
    private long frameStartTime;
    private int currentFrame;
    private int currentLoop;
    private boolean isPlaying;


    public GifAnimator(GifPlayer gifFrames) {
        player = gifFrames;
    }

    public void start() {
        // Start timing the first frame.
        frameStartTime = System.currentTimeMillis();
        currentLoop = 0;
        currentFrame = 0;
        isPlaying = true;
    }

    public void stop() {
        frameStartTime = 0;
        currentLoop = 0;
        currentFrame = 0;
        isPlaying = false;
    }

    public Bitmap getPlayingFrame() {

        if (isPlaying) {
            long timeNow = System.currentTimeMillis();
            long elapsedTime = timeNow - frameStartTime;
            long frameTime = player.getDelay(currentFrame);

            // Skip over every frame whose delay has already passed.
            while (elapsedTime >= frameTime) {
                elapsedTime -= frameTime;
                if (advanceFrame() == -1) {
                    stop();
                    return null;
                }
                frameTime = player.getDelay(currentFrame);
            }

            // Carries leftover time into the current frame: with 100 ms delays and 250 ms elapsed,
            // two frames are skipped and the frame start is moved back by 50 ms.
            frameStartTime = timeNow - elapsedTime;
            return player.getFrame(currentFrame);
        }

        return null;
    }

    private int advanceFrame() {
        if (player.getFrameCount() != 0) {
            currentFrame++;
            // If we've finished this loop, start from the beginning.
            if (currentFrame >= player.getFrameCount()) {
                // A loop count of zero or less plays forever; with a count of 2, the second wrap
                // returns -1 and playback stops.
                if (player.getLoopCount() > 0) {
                    currentLoop++;
                    if (currentLoop >= player.getLoopCount()) {
                        return -1;
                    }
                }
                currentFrame = 0;
            }
            return currentFrame;
        }

        return -1;
    }

}
