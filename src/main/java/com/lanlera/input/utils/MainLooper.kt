/*
 * Lets worker threads deliver callbacks on the main thread; ObjectClassifier's scan thread sends
 * every listener call through it, keeping their order.
 */
package com.lanlera.input.utils

import android.os.Handler
import android.os.Looper

object MainLooper {

    /**
     * Runs r at once when called on the main thread, otherwise posts it to the main looper.
     */
    @JvmStatic
    fun runOnUiThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run()
        } else {
            Handler(Looper.getMainLooper()).post(r)
        }
    }
}
