/*
 * Base class for soft keyboards. It holds the inflated root view and the listener that receives
 * key codes, and gives no-op defaults for enter, IME options and shift that subclasses override.
 */
package com.lanlera.input.softkeyboard.keyboards;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.lanlera.input.softkeyboard.listener.OnKeyboardActionListener;

public abstract class BaseKeyboard {
    public View mContainer;

    public View getView() {
        return mContainer;
    }

    /**
     * Must be set before input arrives; subclasses call onKey on it without a null check.
     */
    public OnKeyboardActionListener mKeyboardActionListener;

    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    public boolean isEnterSend(int options) {
        return false;
    }

    public void setImeOptions(int options, String suffix) {
    }

    public boolean setShifted(boolean shifted) {
        return false;
    }

    public void setShiftIcon(Drawable drawable) {
    }
}
