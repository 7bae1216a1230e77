/*
 * Negative codes for keys that produce no character, kept apart from the positive character codes
 * (such as 'a', 32 and 10) that keyboards also pass to onKey.
 */
package com.lanlera.input.softkeyboard.constants;

public class KeyCodeConstants {
    /**
     * The eight nine-key letter groups, numbered from ABC at -901 to WXYZ at -908.
     */
    public static final int KEYCODE_ABC = -901;
    public static final int KEYCODE_DEF = -902;
    public static final int KEYCODE_GHI = -903;
    public static final int KEYCODE_JKL = -904;
    public static final int KEYCODE_MNO = -905;
    public static final int KEYCODE_PQRS = -906;
    public static final int KEYCODE_TUV = -907;
    public static final int KEYCODE_WXYZ = -908;
    public static final int KEYCODE_SWITCH_TO_NUMBER = -103;
    public static final int KEYCODE_SWITCH_TO_ENGLISH = -102;
    public static final int KEYCODE_SWITCH_TO_SYMBOL = -104;
    public static final int KEYCODE_SWITCH_TO_CHINESE = -105;
    public static final int KEYCODE_CLEAR = -202;
    public static final int KEYCODE_OPTIONS = -100;

    /**
     * -1 to -6 equal the KEYCODE_ constants of android.inputmethodservice.Keyboard.
     */
    public static final int KEYCODE_SHIFT = -1;
    public static final int KEYCODE_MODE_CHANGE = -2;
    public static final int KEYCODE_CANCEL = -3;
    public static final int KEYCODE_DONE = -4;
    public static final int KEYCODE_DELETE = -5;
    public static final int KEYCODE_ALT = -6;
        public static final int KEYCODE_LANGUAGE_SWITCH = -101;
    /**
     * Returned by ChineseNineKeyboard.switchViewToKeyCode for unknown views, and handleView then
     * sends nothing.
     */
    public static final int KEYCODE_UNDEFINED = -999999;
}
