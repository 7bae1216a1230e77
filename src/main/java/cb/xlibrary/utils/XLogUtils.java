/*
 * Writes error and debug messages to Logcat, all under one shared tag.
 */
package cb.xlibrary.utils;

import android.util.Log;

public class XLogUtils {
    private static final String TAG = "XLibrary";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
