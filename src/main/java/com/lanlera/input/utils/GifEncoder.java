/*
 * Writes an animated GIF to a stream the caller owns. start only records the stream. The first
 * addFrame writes the header, sized from that frame; each addFrame appends one frame with its own
 * palette and LZW data; finish writes the trailer and flushes. The LZW state lives in fields
 * shared by writeLzw, writeCode, writeByte and flushBlock, and it is reset for every frame.
 */
package com.lanlera.input.utils;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Animated GIF89a writer: start(stream), addFrame(bitmap) for each frame, then finish().
 * The animation loops forever; every frame shows for delay hundredths of a second.
 * Each frame gets its own 256-colour table: pixels are binned by the top 3 bits of red and
 * green and the top 2 bits of blue, and each bin's entry is the mean colour of its pixels.
 */
public class GifEncoder {
    /**
     * Size of the open-addressing table that maps a prefix code and the next index to an LZW code.
     */
    private static final int HASH_SIZE = 5003;
    /**
     * Read by each addFrame, so a change affects only frames added after it.
     */
    private int delay;
    private OutputStream out;
    private boolean started;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void start(OutputStream os) {
        out = os;
        // Resetting the flag makes a reused encoder write a fresh header into the new stream.
        started = false;
    }

    public void addFrame(Bitmap bitmap) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (!started) {
            // Header, logical screen without a global colour table, NETSCAPE2.0 loop count 0.
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(w);
            writeShort(h);
            out.write(new byte[]{0x70, 0, 0, 0x21, (byte) 0xFF, 0x0B});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{3, 1, 0, 0, 0});
            started = true;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] indexes = new byte[pixels.length];
        long[] sums = new long[256 * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
            // Example: r 0xFF, g 0x80 and b 0x40 give 0xE0 | 0x10 | 0x01, which is index 241.
            int index = (r & 0xE0) | ((g & 0xE0) >> 3) | (b >> 6);
            indexes[i] = (byte) index;
            // Each bin holds four longs: the red, green and blue sums and the pixel count.
            sums[index * 4] += r;
            sums[index * 4 + 1] += g;
            sums[index * 4 + 2] += b;
            sums[index * 4 + 3]++;
        }
        byte[] palette = new byte[256 * 3];
        for (int i = 0; i < 256; i++) {
            // An empty bin divides by 1 and gets black; every bin that holds a pixel has a count
            // of at least 1.
            long n = Math.max(1, sums[i * 4 + 3]);
            for (int c = 0; c < 3; c++) palette[i * 3 + c] = (byte) (sums[i * 4 + c] / n);
        }
        // Graphic control extension (delay), image descriptor with a local 256-entry table.
        out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
        writeShort(delay);
        out.write(new byte[]{0, 0, 0x2C, 0, 0, 0, 0});
        writeShort(w);
        writeShort(h);
        out.write(0x87);
        out.write(palette);
        out.write(8);
        writeLzw(indexes);
        out.write(0);
    }

    public void finish() throws IOException {
        // The stream is flushed but not closed; the caller still owns it.
        out.write(0x3B);
        out.flush();
    }

    private void writeShort(int value) throws IOException {
        // Low byte first, e.g. 300 goes out as 0x2C then 0x01.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    // Variable-width LZW of 8-bit indexes (clear 256, end 257), packed into 255-byte sub-blocks.
    // The code width grows once the next free code no longer fits; a full table sends a clear.
    private int bits, bitCount, blockLength, width, next;
    private final byte[] block = new byte[255];

    private void writeLzw(byte[] data) throws IOException {
        // New tables for each frame; -1 marks a free slot, since every real key is non-negative.
        int[] keys = new int[HASH_SIZE], codes = new int[HASH_SIZE];
        Arrays.fill(keys, -1);
        bits = bitCount = blockLength = 0;
        width = 9;
        next = 258;
        writeCode(256);
        // The first index starts the current string, so the frame must hold at least one pixel.
        int prefix = data[0] & 0xFF;
        for (int i = 1; i < data.length; i++) {
            // A key packs the current prefix code and the next index, e.g. prefix 300 and index 5
            // give 76805; a collision probes the next slot.
            int c = data[i] & 0xFF, key = (prefix << 8) | c, slot = key % HASH_SIZE;
            while (keys[slot] != -1 && keys[slot] != key) slot = (slot + 1) % HASH_SIZE;
            if (keys[slot] == key) {
                // The longer string is already known, so it becomes the prefix and nothing is
                // written yet.
                prefix = codes[slot];
                continue;
            }
            writeCode(prefix);
            // Codes stop at 4095, the largest 12-bit value.
            if (next < 4096) {
                keys[slot] = key;
                codes[slot] = next++;
            } else {
                writeCode(256);
                Arrays.fill(keys, -1);
                next = 258;
                width = 9;
            }
            prefix = c;
        }
        // The last pending string and the end code go out; any leftover bits fill one last byte,
        // and a partial block is written.
        writeCode(prefix);
        writeCode(257);
        if (bitCount > 0) writeByte(bits & 0xFF);
        if (blockLength > 0) flushBlock();
    }

    private void writeCode(int code) throws IOException {
        // Codes are packed into the bit buffer low bits first, and whole bytes leave as soon as
        // eight bits are ready.
        bits |= code << bitCount;
        bitCount += width;
        while (bitCount >= 8) {
            writeByte(bits & 0xFF);
            bits >>>= 8;
            bitCount -= 8;
        }
        // Example: at width 9, once next reaches 512 the width becomes 10; the width never goes
        // past 12.
        if (next > (1 << width) - 1 && width < 12) width++;
    }

    private void writeByte(int b) throws IOException {
        block[blockLength++] = (byte) b;
        if (blockLength == 255) flushBlock();
    }

    private void flushBlock() throws IOException {
        out.write(blockLength);
        out.write(block, 0, blockLength);
        blockLength = 0;
    }
}
