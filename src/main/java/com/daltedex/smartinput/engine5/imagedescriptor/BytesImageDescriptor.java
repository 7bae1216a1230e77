/*
 * Builds a native image descriptor from an in-memory byte array. The static block loads the native
 * library before any native method runs. Java code never assigns the two handle fields beyond
 * their zero start, so only native code sets them. Locking is a no-op here, and
 * doesDescriptorLocked always reports false.
 */
package com.daltedex.smartinput.engine5.imagedescriptor;

public class BytesImageDescriptor implements IImageDescriptor {
    static {
        System.loadLibrary("daltedex_pte_oem");
    }

    private long mNativeData = 0;
    private long mNativeDesc = 0;

    public BytesImageDescriptor(byte[] data, int type) {
        jniConstruct(data, type);
    }

    public native byte[] getData();

    protected void onDataChanged() {
    }

    @Override
    public long getNativeDescriptor() {
        // Unlike the file-descriptor variants, this returns 0 instead of throwing once the handle
        // is zero.
        return mNativeDesc;
    }

    @Override
    protected void finalize() {
        if (mNativeData != 0 || mNativeDesc != 0) {
            close();
        }
    }

    @Override
    public void lockImageDescriptor() {

    }

    @Override
    public void unlockImageDescriptor() {

    }

    @Override
    public boolean doesImageDescriptorLocked() {
        return false;
    }

    private native void jniConstruct(byte[] data, int type);

    @Override
    public native void close();
}
