/*
 * Creates a native image descriptor from a file path and a type. close calls the native release
 * only while the handle is non-zero. finalize calls close unconditionally and relies on that
 * check. getNativeDescriptor returns 0 rather than throwing when no handle exists. Locking only
 * sets a Java flag.
 */
package com.daltedex.smartinput.engine5.imagedescriptor;

public class PathImageDescriptor implements IImageDescriptor {
    static {
        System.loadLibrary("daltedex_pte_oem");
    }

    private long mNativeDesc = 0;
    private boolean mLocked = false;

    public PathImageDescriptor(String sPath, int type) {
        // Only native code sets mNativeDesc, so a path that fails natively leaves it at zero.
        jniCreateNativeDescriptor(sPath, type);
    }

    @Override
    public void close() {
        if (mNativeDesc != 0) {
            jniReleaseNativeDescriptor();
        }
    }

    @Override
    public long getNativeDescriptor() {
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
        close();
    }

    private native void jniCreateNativeDescriptor(String sPath, int mType);

    private native void jniReleaseNativeDescriptor();
}
