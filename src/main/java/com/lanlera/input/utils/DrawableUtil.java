/*
 * Each call builds new shapes and state lists; the three two-state factories all go through
 * createStateDrawable, each with a different state attribute.
 */
package com.lanlera.input.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Rounded-rectangle shapes and two-state backgrounds built in code.
 */
public class DrawableUtil {

    /**
     * The radius is in pixels and applies to all four corners alike.
     */
    public static GradientDrawable createShapeDrawable(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public static GradientDrawable createShapeDrawable(int color, int cornerRadius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = createShapeDrawable(color, cornerRadius);
        // A stroke strokeWidth pixels wide, in strokeColor, is drawn around the same rounded
        // shape.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static StateListDrawable createNormalSelectDrawable(Drawable normal, Drawable selected) {
        // The selected state shows the second drawable; any other state shows the first.
        return createStateDrawable(android.R.attr.state_selected, selected, normal);
    }

    public static StateListDrawable createNormalPressDrawable(Drawable normal, Drawable pressed) {
        return createStateDrawable(android.R.attr.state_pressed, pressed, normal);
    }

    public static StateListDrawable createNormalDisableDrawable(Drawable normal, Drawable disabled) {
        // The negated attribute matches when the view is not enabled.
        return createStateDrawable(-android.R.attr.state_enabled, disabled, normal);
    }

    // The state entry is added first so it wins over the catch-all normal entry.
    private static StateListDrawable createStateDrawable(int state, Drawable inState, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{state}, inState);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
