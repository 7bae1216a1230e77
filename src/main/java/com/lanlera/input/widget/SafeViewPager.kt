/*
 * Both touch entry points wrap the superclass call and swallow only IllegalArgumentException;
 * every other exception still propagates.
 */
package com.lanlera.input.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that drops the "pointerIndex out of range" IllegalArgumentException that
 * multi-touch gestures can raise, instead of crashing.
 */
class SafeViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // Not intercepting leaves the event to the child view.
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // The event counts as unhandled by the pager.
            false
        }
    }
}
