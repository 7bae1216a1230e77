/*
 * Builds a native image descriptor from a file descriptor and a type alone, with no size. The
 * static block loads the native library first. getNativeDescriptor throws
 * AccessClosedObjectException when the handle is zero. Locking only flips a Java boolean. finalize
 * calls close only while the handle is non-zero.
 */
package com.daltedex.smartinput.engine5.imagedescriptor;

import com.daltedex.smartinput.engine5.customexception.AccessClosedObjectException;

import java.io.FileDescriptor;

public class MMapImageDescriptor implements IImageDescriptor {
    static {
        System.loadLibrary("daltedex_pte_oem");
    }

    private long mNativeDesc = 0;
    private boolean mLocked = false;
    /**
     * Holds a reference to the descriptor that was given to the native side.
     */
    private FileDescriptor mOriFD;

    public MMapImageDescriptor(FileDescriptor fd, int type) throws IllegalArgumentException {
        mOriFD = fd;
        // Unlike FDImageDescriptor, no size is passed, so the size comes from the native side.
        jniConstruct(mOriFD, type);
    }

    @Override
    public long getNativeDescriptor() throws AccessClosedObjectException {
        if (mNativeDesc == 0) {
            throw new AccessClosedObjectException("Access closed MMapImageDescriptor");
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

    private native void jniConstruct(FileDescriptor fd, int type) throws IllegalArgumentException;

    @Override
    public native void close();
}
