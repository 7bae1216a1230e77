/*
 * Tab views are built at construction and current is the only state; taps and setAlumPosition both
 * go through select, so the veto and the notifications apply to both.
 */
package com.lanlera.input.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.jetbrains.anko.dip

/**
 * The main screen's bottom bar: one tab per PITabEnum, settings selected at start. A tap (or
 * setAlumPosition) asks the delegate first and selects the tab only when it agrees.
 */
class PITabBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Null until setDelegate; with none, every selection goes through unasked.
     */
    private var delegate: PITabBarDelegate? = null
    private var current = PITabEnum.SETTING
    /**
     * Labels pair with PITabEnum by declaration order and zip stops at the shorter list, so a new
     * constant needs a label for tabs[ordinal] to exist.
     */
    private val tabs = PITabEnum.values().zip(listOf("设置", "相册", "休闲", "优惠券")).map { (tab, label) ->
        TextView(context).apply {
            text = label
            gravity = Gravity.CENTER
            val padding = context.dip(10)
            setPadding(0, padding, 0, padding)
            // The selected state is listed first; the empty state set matches everything else.
            setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()), intArrayOf(0xFFEBB90D.toInt(), 0xFF999999.toInt())))
            isSelected = tab == current
            setOnClickListener { select(tab) }
            addView(this, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
    }

    init {
        orientation = HORIZONTAL
    }

    fun setDelegate(delegate: PITabBarDelegate) {
        this.delegate = delegate
    }

    fun setAlumPosition() {
        select(PITabEnum.ALBUM)
    }

    private fun select(tab: PITabEnum) {
        val view = tabs[tab.ordinal]
        val last = current
        // With no delegate the call gives null, not false, so the tab is selected.
        if (delegate?.willSelectTab(tab, last, view) == false) return
        current = tab
        tabs.forEachIndexed { index, textView -> textView.isSelected = index == tab.ordinal }
        delegate?.didSelectTab(tab, last, view)
    }
}
