package com.daltedex.smartinput.engine5.imagedescriptor;

import com.daltedex.smartinput.engine5.customexception.AccessClosedObjectException;

/**
 * Contract shared by every image descriptor: a native handle accessor, a lock flag and close. The
 * type constants are the values passed to the native constructors.
 */
public interface IImageDescriptor {
    int IMAGE_TYPE_ROM = 1;
    int IMAGE_TYPE_RAM = 2;
    int IMAGE_TYPE_USR = 3;
    int IMAGE_TYPE_CURVE_DATA = 6;
    int IMAGE_TYPE_CURVE_CONF = 7;
    int IMAGE_TYPE_IMPORT = 9;
    int IMAGE_TYPE_EXPORT = 10;

    long getNativeDescriptor() throws AccessClosedObjectException;

    void lockImageDescriptor();

    void unlockImageDescriptor();

    boolean doesImageDescriptorLocked();

    void close();
}
