/*
 * Test helpers that read the keyboard's views without a window: a forced layout pass so lists
 * create their rows, text lookups over a view tree, and a reflective reset of the static
 * InputEngine instance.
 */
package com.lanlera.input.yhj

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlera.input.softkeyboard.managers.InputEngine

/** Lays out the whole tree (views outside a window get no layout pass of their own). */
fun View.layoutTree() = rootView.run {
    // Width exactly 1080 px, height at most 2400 px, so a list creates only the rows fitting that
    // height.
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2400, MeasureSpec.AT_MOST))
    layout(0, 0, measuredWidth, measuredHeight)
}

/** The rows the list shows now. */
fun RecyclerView.rows(): List<View> {
    layoutTree()
    return (0 until childCount).map { getChildAt(it) }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Every text shown in the tree, in order. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** Drops the keyboard engine, as in a process where the keyboard service has not run. */
fun dropInputEngine() = InputEngine::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
