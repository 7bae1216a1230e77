/*
 * PITabBar calls willSelectTab, then didSelectTab after the selection changes; tapping the current
 * tab calls both too.
 */
package com.lanlera.input.widget

import android.view.View

interface PITabBarDelegate {
    /**
     * Asked before a tab is selected; false keeps the current tab.
     */
    fun willSelectTab(atPosition: PITabEnum, lastSelectPosition: PITabEnum, view: View): Boolean

    fun didSelectTab(atPosition: PITabEnum, lastSelectPosition: PITabEnum, view: View)
}
