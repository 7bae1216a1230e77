/*
 * Static registries of descriptors and files opened for the dictionaries, released together. close
 * shuts the dictionary first, then every registered descriptor and file, and clears both lists so
 * they can be refilled. The lists are shared mutable state with no synchronization.
 */
package com.lanlera.input.softkeyboard.touchpal.utils;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.imagedescriptor.IImageDescriptor;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class DeinitUtils {

    public static List<IImageDescriptor> ids = new ArrayList<>();
    public static List<RandomAccessFile> raf = new ArrayList<>();

    public static void close(Dictionary dictionary) throws IOException {
        // An IOException from any close propagates at once, so later entries stay open and the
        // lists keep their contents.
        dictionary.close();
        for (int i = 0; i < ids.size(); i++) {
            ids.get(i).close();
        }
        ids.clear();
        for (int i = 0; i < raf.size(); i++) {
            raf.get(i).close();
        }
        raf.clear();
    }

    public static void addIds(IImageDescriptor[] id) {
        // Appends the descriptors in order without checking for duplicates.
        for (int i = 0; i < id.length; i++) {
            ids.add(id[i]);
        }
    }
}
