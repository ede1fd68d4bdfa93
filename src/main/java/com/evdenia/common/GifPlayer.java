/*
 * Plays a GIF read from a raw resource: loadGif passes the resource stream to the GifDecoder
 * superclass's read, closes the stream, and totals the frame delays into duration.
 */
package com.evdenia.common;

import android.content.Context;

import java.io.InputStream;

/**
 * GIF player.
 */
public class GifPlayer extends GifDecoder {

    /**
     * Default delay in msec
     */
    private int defaultDelay = 100;
    private long duration;

    public GifPlayer(Context ctx, int bitmapResId) {
        loadGif(ctx, bitmapResId);
    }

    public GifPlayer setDefaultDelay(int defaultDelay) {
        this.defaultDelay = defaultDelay;
        if (this.defaultDelay <= 0) {
            this.defaultDelay = 100;
        }
        return this;
    }

    public GifPlayer loadGif(Context ctx, int bitmapResId) {
        InputStream resIS = ctx.getResources().openRawResource(bitmapResId);
        super.read(resIS);
        obvirel.io.IOUtil.close(resIS);

        computeDuration();
        return this;
    }

    private void computeDuration() {
        duration = 0;
        // Uses the overriding getDelay, so frames with delays 0, 50 and 80 count as 100 + 50 + 80
        // = 230 ms. This runs only from loadGif, so a later setDefaultDelay leaves duration
        // unchanged.
        for (int i = 0; i < getFrameCount(); i++) {
            duration += getDelay(i);
        }
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getDelay(int index) {
        // Fall back to the default delay for frames without a valid delay
        int ret = super.getDelay(index);
        if (ret <= 0) {
            ret = defaultDelay;
        }
        return ret;
    }
}
