/*
 * Adapts the platform KeyboardView's listener to the project's own OnKeyboardActionListener:
 * setting a project listener installs a platform listener whose eight callbacks pass every
 * argument on unchanged.
 */
package com.lanlera.input.softkeyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The platform key view of a LatinKeyboard; its key events go to the project's listener.
 */
public class LatinKeyboardView extends KeyboardView {

    /**
     * LatinKeyboard builds this view in code, with null attributes.
     */
    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardActionListener(final com.lanlera.input.softkeyboard.listener.OnKeyboardActionListener listener) {
        // The unqualified OnKeyboardActionListener here is the platform KeyboardView interface,
        // while the parameter is the project's. The listener is captured, so it must be non-null
        // before any key is pressed.
        super.setOnKeyboardActionListener(new OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {
                listener.onPress(primaryCode);
            }

            @Override
            public void onRelease(int primaryCode) {
                listener.onRelease(primaryCode);
            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                listener.onKey(primaryCode, keyCodes);
            }

            @Override
            public void onText(CharSequence text) {
                listener.onText(text);
            }

            @Override
            public void swipeLeft() {
                listener.swipeLeft();
            }

            @Override
            public void swipeRight() {
                listener.swipeRight();
            }

            @Override
            public void swipeDown() {
                listener.swipeDown();
            }

            @Override
            public void swipeUp() {
                listener.swipeUp();
            }
        });
    }
}
