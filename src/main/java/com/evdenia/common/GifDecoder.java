package com.evdenia.common;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an animated GIF into its frames as Bitmaps, with each frame's delay and the loop count.
 * Glide's GIF decoder does the LZW decoding and composes each frame over the ones before it; all
 * frames are composed once, when the GIF is read.
 */
public class GifDecoder {

    private List<Bitmap> frames = new ArrayList<Bitmap>();
    private List<Integer> delays = new ArrayList<Integer>();
    private int loopCount = 1;

    /**
     * Reads every frame from the stream, replacing what an earlier read held. A stream that is not
     * a GIF leaves no frames.
     */
    public void read(InputStream is) {
        frames.clear();
        delays.clear();
        com.bumptech.glide.gifdecoder.GifDecoder decoder = new com.bumptech.glide.gifdecoder.GifDecoder(
                new com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider() {
                    public Bitmap obtain(int width, int height, Bitmap.Config config) {
                        // A new Bitmap for every frame, so each composed frame is kept as it is.
                        return Bitmap.createBitmap(width, height, config);
                    }

                    public void release(Bitmap bitmap) {
                    }
                });
        decoder.read(is, 0);
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            frames.add(decoder.getNextFrame());
            delays.add(decoder.getDelay(i));
        }
        // How many times the frames play: the NETSCAPE repeat count plus the first play, 1 without
        // that extension, and 0 to loop forever.
        loopCount = decoder.getTotalIterationCount();
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Display time of the frame in ms, as the GIF gives it (0 when it gives none).
     */
    public int getDelay(int index) {
        return delays.get(index);
    }

    public Bitmap getFrame(int index) {
        return frames.get(index);
    }

    /**
     * 0 or less loops forever.
     */
    public int getLoopCount() {
        return loopCount;
    }
}
