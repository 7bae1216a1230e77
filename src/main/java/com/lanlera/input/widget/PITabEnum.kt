/*
 * PITabBar pairs constants with labels and views by ordinal; keep the orders aligned.
 */
package com.lanlera.input.widget

/**
 * The main screen's tabs, in the order the tab bar shows them.
 */
enum class PITabEnum {
    SETTING,
    ALBUM,
    XX,
    YHJ
}
