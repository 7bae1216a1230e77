/*
 * Turns an open file descriptor into a native image descriptor. The three constructors each derive
 * a size, from a stream's available(), an explicit argument, or a RandomAccessFile's length, and
 * pass it to jniConstruct together with the type. getNativeDescriptor throws
 * AccessClosedObjectException whenever the handle is zero. The lock is only a Java flag. finalize
 * calls close only while the handle is non-zero.
 */
package com.daltedex.smartinput.engine5.imagedescriptor;

import com.daltedex.smartinput.engine5.customexception.AccessClosedObjectException;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FDImageDescriptor implements IImageDescriptor {
    static {
        System.loadLibrary("daltedex_pte_oem");
    }

    private long mNativeDesc = 0;
    private boolean mLocked = false;
    /**
     * Holds a reference to the descriptor that was passed to the native side, for the lifetime of
     * this object.
     */
    private FileDescriptor mOriFD;

    public FDImageDescriptor(FileInputStream inputStream, int type) throws IOException, IllegalArgumentException {
        // A FileInputStream is accepted only as an IMAGE_TYPE_ROM image, and any other type is
        // rejected before the descriptor is read.
        if (type != IMAGE_TYPE_ROM)
            throw new IllegalArgumentException("Can't specify the FileInputStream as READWRITE file");

        mOriFD = inputStream.getFD();

        // available() counts the bytes left from the stream's current position, so a stream that
        // has already been partly read yields a smaller size.
        jniConstruct(mOriFD, inputStream.available(), type);
    }

    public FDImageDescriptor(FileDescriptor fd, int size, int type) throws IllegalArgumentException {
        mOriFD = fd;
        jniConstruct(mOriFD, size, type);
    }

    public FDImageDescriptor(RandomAccessFile randomAccessFile, int type) throws IOException, IllegalArgumentException {
        mOriFD = randomAccessFile.getFD();
        // The long length is narrowed to int, so lengths above 2^31-1 bytes do not survive the
        // cast.
        jniConstruct(mOriFD, (int) randomAccessFile.length(), type);
    }

    @Override
    public long getNativeDescriptor() throws AccessClosedObjectException {
        if (mNativeDesc == 0) {
            throw new AccessClosedObjectException("Access closed FDImageDescriptor");
        }
        return mNativeDesc;
    }

    @Override
    public void lockImageDescriptor() {
        mLocked = true;
    }

    @Override
    public void unlockImageDescriptor() {
        mLocked = false;
    }

    @Override
    public boolean doesImageDescriptorLocked() {
        return mLocked;
    }

    @Override
    protected void finalize() {
        if (mNativeDesc != 0) {
            close();
        }
    }

    private native void jniConstruct(FileDescriptor fd, int size, int type) throws IllegalArgumentException;

    @Override
    public native void close();
}
