/*
 * Builds engine image descriptors from dictionary files in three ways: backed by an open
 * RandomAccessFile, by path only, or fully read into memory. fdInit registers every file it opens
 * in DeinitUtils.raf so that DeinitUtils.close can release it later.
 */
package com.lanlera.input.softkeyboard.touchpal;

import com.daltedex.smartinput.engine5.imagedescriptor.BytesImageDescriptor;
import com.daltedex.smartinput.engine5.imagedescriptor.FDImageDescriptor;
import com.daltedex.smartinput.engine5.imagedescriptor.IImageDescriptor;
import com.daltedex.smartinput.engine5.imagedescriptor.PathImageDescriptor;
import com.lanlera.input.softkeyboard.touchpal.utils.DeinitUtils;

import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class LoadImage {

    public static FDImageDescriptor fdInit(String fileName, int type) throws Exception {
        // In "r" mode a missing file throws FileNotFoundException, while "rw" creates the file.
        RandomAccessFile f = new RandomAccessFile(fileName, getMode(type));
        DeinitUtils.raf.add(f);
        return new FDImageDescriptor(f, type);
    }

    public static PathImageDescriptor pathInit(String filePath, int type) throws Exception {
        return new PathImageDescriptor(filePath, type);
    }

    public static BytesImageDescriptor bytesInit(String fileName, int type) throws Exception {
        final FileInputStream stream = new FileInputStream(fileName);
        // available() sizes the buffer and a single read fills it. The bytes are handed to the
        // descriptor and the stream is closed before returning.
        int size = stream.available();
        final byte bytes[] = new byte[size];
        stream.read(bytes, 0, size);
        stream.close();
        return new BytesImageDescriptor(bytes, type);
    }

    // dynamic (writable) image types are opened read-write
    private static String getMode(int type) {
        if (type == IImageDescriptor.IMAGE_TYPE_EXPORT || type == IImageDescriptor.IMAGE_TYPE_RAM || type == IImageDescriptor.IMAGE_TYPE_USR) {
            return "rw";
        } else {
            // Every other type, ROM included, is opened read-only.
            return "r";
        }
    }

}
