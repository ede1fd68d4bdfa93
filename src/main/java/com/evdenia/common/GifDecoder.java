package com.evdenia.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an animated GIF (GIF87a/GIF89a) into its frames as Bitmaps, with each frame's delay and
 * the NETSCAPE loop count. Each frame is composed over the ones before it, following their disposal
 * methods, so every Bitmap is the full picture to show.
 */
public class GifDecoder {

    private static final int MAX_CODES = 4096;

    private List<Bitmap> frames = new ArrayList<Bitmap>();
    private List<Integer> delays = new ArrayList<Integer>();
    private int loopCount = 1;

    private byte[] data;
    private int pos;
    private int width;
    private int height;
    private int[] globalColors;

    // Graphic control extension of the next frame
    private int delay;
    private int dispose;
    private boolean transparent;
    private int transIndex;

    /**
     * Reads every frame from the stream, replacing what an earlier read held. A stream that is not
     * a GIF gives no frames; a cut-off one keeps the frames read whole.
     */
    public void read(InputStream is) {
        frames.clear();
        delays.clear();
        loopCount = 1;
        try {
            data = readAll(is);
            pos = 0;
            readContents();
        } catch (IOException e) {
            Dbg.logE("GifDecoder can't read the stream", e);
        } catch (IndexOutOfBoundsException e) {
            Dbg.logE("GifDecoder: the GIF ends early after " + frames.size() + " frames");
        }
        data = null;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /**
     * Display time of the frame in ms, as the GIF gives it (0 when it gives none, or has no such
     * frame).
     */
    public int getDelay(int index) {
        return index < delays.size() ? delays.get(index) : 0;
    }

    /** The frame's picture; null for an index with no frame. */
    public Bitmap getFrame(int index) {
        return index < frames.size() ? frames.get(index) : null;
    }

    /**
     * The NETSCAPE loop count: 0 loops forever; 1 when the GIF has no such extension.
     */
    public int getLoopCount() {
        return loopCount;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private int readByte() {
        return data[pos++] & 0xff;
    }

    private int readShort() {
        return readByte() | (readByte() << 8);
    }

    private int[] readColorTable(int size) {
        int[] colors = new int[256];
        for (int i = 0; i < size; i++) {
            colors[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
        }
        return colors;
    }

    /**
     * Reads data sub-blocks up to their 0 terminator, joined.
     */
    private byte[] readSubBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = readByte()) > 0) {
            if (pos + size > data.length) {
                throw new IndexOutOfBoundsException();
            }
            out.write(data, pos, size);
            pos += size;
        }
        return out.toByteArray();
    }

    private void readContents() {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            Dbg.logE("GifDecoder: not a GIF");
            return;
        }
        pos = 6;
        width = readShort();
        height = readShort();
        int packed = readByte();
        pos += 2;   // background colour index and pixel aspect ratio
        globalColors = ((packed & 0x80) != 0) ? readColorTable(2 << (packed & 7)) : new int[256];

        int[] canvas = new int[width * height];
        int[] saved = null;
        int[] lastRect = null;
        int lastDispose = 0;
        while (pos < data.length) {
            int code = readByte();
            if (code == 0x21) {
                readExtension();
            } else if (code == 0x2c) {
                // Undo the previous frame as its disposal method asks: 2 clears its area, 3 restores
                // what was under it.
                if (lastDispose == 2) {
                    fillRect(canvas, lastRect, 0);
                } else if (lastDispose == 3 && saved != null) {
                    System.arraycopy(saved, 0, canvas, 0, canvas.length);
                }
                if (dispose == 3) {
                    saved = canvas.clone();
                }
                lastRect = readImage(canvas);
                lastDispose = dispose;
                frames.add(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888));
                delays.add(delay);
                delay = 0;
                dispose = 0;
                transparent = false;
            } else if (code == 0x3b) {
                break;
            }
        }
    }

    private void readExtension() {
        int label = readByte();
        byte[] block = readSubBlocks();
        if (label == 0xf9 && block.length >= 4) {
            dispose = (block[0] >> 2) & 7;
            transparent = (block[0] & 1) != 0;
            delay = ((block[1] & 0xff) | ((block[2] & 0xff) << 8)) * 10;
            transIndex = block[3] & 0xff;
        } else if (label == 0xff && block.length >= 14 && new String(block, 0, 11).equals("NETSCAPE2.0")
                && block[11] == 1) {
            loopCount = (block[12] & 0xff) | ((block[13] & 0xff) << 8);
        }
    }

    /**
     * Reads one image and draws it on the canvas. Returns its rectangle {left, top, width, height}.
     */
    private int[] readImage(int[] canvas) {
        int left = readShort();
        int top = readShort();
        int imageWidth = readShort();
        int imageHeight = readShort();
        int packed = readByte();
        boolean interlaced = (packed & 0x40) != 0;
        int[] colors = ((packed & 0x80) != 0) ? readColorTable(2 << (packed & 7)) : globalColors;
        int minCodeSize = readByte();
        byte[] indexes = decodeLzw(minCodeSize, readSubBlocks(), imageWidth * imageHeight);

        for (int row = 0; row < imageHeight; row++) {
            int y = top + (interlaced ? interlacedRow(row, imageHeight) : row);
            for (int col = 0; col < imageWidth; col++) {
                int x = left + col;
                int index = indexes[row * imageWidth + col] & 0xff;
                if (x < width && y < height && !(transparent && index == transIndex)) {
                    canvas[y * width + x] = colors[index];
                }
            }
        }
        return new int[] {left, top, imageWidth, imageHeight};
    }

    /**
     * Interlaced rows come in 4 passes: every 8th row from 0, every 8th from 4, every 4th from 2,
     * then every 2nd from 1.
     */
    private static int interlacedRow(int row, int imageHeight) {
        int pass1 = (imageHeight + 7) / 8;
        int pass2 = (imageHeight + 3) / 8;
        int pass3 = (imageHeight + 1) / 4;
        if (row < pass1) {
            return row * 8;
        }
        row -= pass1;
        if (row < pass2) {
            return 4 + row * 8;
        }
        row -= pass2;
        if (row < pass3) {
            return 2 + row * 4;
        }
        return 1 + (row - pass3) * 2;
    }

    private void fillRect(int[] canvas, int[] rect, int color) {
        for (int y = rect[1]; y < Math.min(rect[1] + rect[3], height); y++) {
            for (int x = rect[0]; x < Math.min(rect[0] + rect[2], width); x++) {
                canvas[y * width + x] = color;
            }
        }
    }

    /**
     * LZW decoding of a GIF image's data into count colour indexes. Codes are read low bits first,
     * growing from minCodeSize + 1 bits up to 12 as the table fills; missing pixels stay 0.
     */
    private static byte[] decodeLzw(int minCodeSize, byte[] block, int count) {
        byte[] pixels = new byte[count];
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int prev = -1;
        int first = 0;
        int datum = 0;
        int bits = 0;
        int in = 0;
        int out = 0;
        while (out < count) {
            while (bits < codeSize && in < block.length) {
                datum |= (block[in++] & 0xff) << bits;
                bits += 8;
            }
            if (bits < codeSize) {
                break;
            }
            int code = datum & ((1 << codeSize) - 1);
            datum >>>= codeSize;
            bits -= codeSize;

            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                prev = -1;
                continue;
            }
            if (code == end || code > next || (prev == -1 && code >= clear)) {
                break;
            }
            if (prev == -1) {
                pixels[out++] = suffix[code];
                prev = code;
                first = code;
                continue;
            }
            // Push the code's string backwards; a code not yet in the table is the previous string
            // plus its own first character.
            int current = code;
            int top = 0;
            if (code == next) {
                stack[top++] = (byte) first;
                code = prev;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (next < MAX_CODES) {
                prefix[next] = (short) prev;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            prev = current;
            while (top > 0 && out < count) {
                pixels[out++] = stack[--top];
            }
        }
        return pixels;
    }
}
