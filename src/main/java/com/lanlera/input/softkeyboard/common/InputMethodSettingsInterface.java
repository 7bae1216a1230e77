package com.lanlera.input.softkeyboard.common;

import android.graphics.drawable.Drawable;

/**
 * Each setting comes in two forms: an Android resource id, or the text or drawable itself.
 */
public interface InputMethodSettingsInterface {
    /**
     * Sets the current main title for the input method subtype selection screen.
     */
    void setInputMethodSettingsCategoryTitle(int resId);

    /**
     * Sets the current main title for the input method subtype selection screen.
     */
    void setInputMethodSettingsCategoryTitle(CharSequence title);

    /**
     * Sets the current icon for the input method subtype enabler.
     */
    void setSubtypeEnablerIcon(int resId);

    /**
     * Sets the current icon for the input method subtype enabler.
     */
    void setSubtypeEnablerIcon(Drawable drawable);

    /**
     * Sets the current main title for the input method subtype enabler screen.
     */
    void setSubtypeEnablerTitle(int resId);

    /**
     * Sets the current main title for the input method subtype enabler screen.
     */
    void setSubtypeEnablerTitle(CharSequence title);
}
