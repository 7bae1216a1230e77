/*
 * Integer codes for the three input languages: symbol, Chinese and English.
 */
package com.lanlera.input.softkeyboard.constants;

public class LanguageType {
    public static final int TYPE_SYMBOL = 0;
    public static final int TYPE_CHINESE = 1;
    public static final int TYPE_ENGLISH = 2;
}
