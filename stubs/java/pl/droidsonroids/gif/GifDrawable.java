// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif, served, but its native
// library cannot load on this JVM): the frames of a GIF file and their durations, decoded by Glide's
// gifdecoder. Not a Drawable: the app only reads frames from it.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class GifDrawable {
    private final StandardGifDecoder decoder;
    private int frameIndex = -1;
    private Bitmap frame;

    public GifDrawable(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        GifHeader header = new GifHeaderParser().setData(bytes).parseHeader();
        if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() == 0) {
            throw new IOException("Not a readable GIF: " + file);
        }
        decoder = new StandardGifDecoder(new NewBitmaps(), header, ByteBuffer.wrap(bytes));
    }

    public int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    /** In milliseconds. */
    public int getFrameDuration(int index) {
        // An index out of range gives -1 from Glide's decoder here, whereas the library throws
        // IndexOutOfBoundsException.
        return decoder.getDelay(index);
    }

    /** The frame at index, in a bitmap of its own. Frames build on the ones before, so those are decoded too. */
    public Bitmap seekToFrameAndGet(int index) {
        // A negative index returns the frame decoded last, or null before any, whereas the library
        // throws IndexOutOfBoundsException.
        if (index < frameIndex) {
            decoder.resetFrameIndex();
            frameIndex = -1;
        }
        while (frameIndex < index) {
            decoder.advance();
            frameIndex++;
            frame = decoder.getNextFrame();
        }
        return frame;
    }

    /** Releases the decoder; frames already handed out stay usable. */
    public void recycle() {
        decoder.clear();
    }

    /** Hands out fresh bitmaps and arrays, so each decoded frame stays the caller's. */
    private static class NewBitmaps implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
