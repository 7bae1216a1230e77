package com.lanlera.input

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The server replacement, started once and named by the app's two base-URL settings, and a looper wait. */
object TestEnv {
    val server: StubServer by lazy {
        StubServer.start(0).also {
            System.setProperty("pi.api.url", it.baseUrl())
            System.setProperty("yhj.api.url", it.baseUrl())
        }
    }

    /** Runs the main looper (where Rx results land) until [done] holds; fails after [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
