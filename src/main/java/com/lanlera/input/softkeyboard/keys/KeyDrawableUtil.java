/*
 * Builds the nine-key backgrounds from two private helpers. shape makes a filled GradientDrawable
 * with separate top and bottom corner radii, and pressable pairs two such shapes through
 * DrawableUtil into a pressed and normal state list.
 */
package com.lanlera.input.softkeyboard.keys;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.lanlera.input.utils.DrawableUtil;

/**
 * Backgrounds of the nine-key keyboards: light character keys, darker function keys, and the
 * pinyin candidate column with its items (rounded at the column's top and bottom ends). Each call
 * returns a new drawable, so views never share drawable state.
 */
public class KeyDrawableUtil {
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int LIGHT_PRESSED = 0xFFD5D8DE;
    private static final int DARK = 0xFFB3B9C2;
    private static final int DARK_PRESSED = 0xFF9AA0A9;
    /**
     * Translucent black laid over the column background when an item is pressed; unpressed items
     * use colour 0, which is fully transparent.
     */
    private static final int ITEM_PRESSED = 0x1A000000;
    /**
     * 5 dp in pixels, taken from the system density and computed once at class load; e.g. density
     * 3 gives 15 px.
     */
    private static final float RADIUS = 5 * Resources.getSystem().getDisplayMetrics().density;

    public static Drawable createWhiteDrawable() {
        return pressable(LIGHT, LIGHT_PRESSED, RADIUS, RADIUS);
    }

    public static Drawable createDarkDrawable() {
        return pressable(DARK, DARK_PRESSED, RADIUS, RADIUS);
    }

    public static Drawable createCandidateBgDrawable() {
        return shape(DARK, RADIUS, RADIUS);
    }

    public static Drawable createCandidateItemTopDrawable() {
        return pressable(0, ITEM_PRESSED, RADIUS, 0);
    }

    public static Drawable createCandidateItemCenterDrawable() {
        return pressable(0, ITEM_PRESSED, 0, 0);
    }

    public static Drawable createCandidateItemBottomDrawable() {
        return pressable(0, ITEM_PRESSED, 0, RADIUS);
    }

    private static StateListDrawable pressable(int color, int pressedColor, float top, float bottom) {
        return DrawableUtil.createNormalPressDrawable(shape(color, top, bottom), shape(pressedColor, top, bottom));
    }

    private static GradientDrawable shape(int color, float top, float bottom) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable reads x and y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so the first four values round the top and the last four round the bottom.
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return drawable;
    }
}
