/*
 * Holds what the Robolectric tests share. One server is started lazily on first use, and it
 * publishes its base URL through system properties. waitFor keeps running the main looper until a
 * condition holds. tapKey sends a touch down and up at a key's centre on the service's keyboard
 * view. The server has to be touched before app code reads those properties, which is why tests
 * access TestEnv.server first.
 */
package com.lanlera.input

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.lanlera.input.softkeyboard.SoftKeyboard
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** The server replacement, started once and named by the app's two base-URL settings, and a looper wait. */
object TestEnv {
    /**
     * Port 0 lets the system pick any free port. The properties are set inside also, before the
     * lazy value is returned, so a caller that reads server never sees the properties unset.
     */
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

    /** Taps the key with [code] on the service's keyboard view, as a finger would. */
    fun tapKey(ime: SoftKeyboard, code: Int) {
        val view = ime.mInputView
        // first throws NoSuchElementException when no key's primary code equals code.
        val key = view.keyboard.keys.first { it.codes[0] == code }
        // Key positions are relative to the keyboard, so the view's padding is added to reach the
        // key's centre in view coordinates.
        val x = view.paddingLeft + key.x + key.width / 2f
        val y = view.paddingTop + key.y + key.height / 2f
        val t = SystemClock.uptimeMillis()
        // Down and up share one timestamp, so the view sees a tap with no duration and no meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
    }
}
