/*
 * Builds an enabled/disabled colour list; the not-enabled state comes first because the first
 * matching state wins, and the empty set catches everything else.
 */
package com.lanlera.input.utils;

import android.content.res.ColorStateList;

public class ColorUtil {

    public static ColorStateList createEnabledDisabledColor(int enabledColor, int disabledColor) {
        return new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{disabledColor, enabledColor});
    }
}
