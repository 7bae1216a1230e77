/*
 * Integer ids for keyboard layouts: a default, Latin English and Chinese layouts with symbol and
 * shifted-symbol variants, and nine-key layouts for English, Chinese and digits.
 */
package com.lanlera.input.softkeyboard.constants;

public class KeyBoardType {
    public static final int TYPE_DEFAULT = 0;//默认
    public static final int TYPE_ENGLISH_LATIN = 1;//拉丁
    public static final int TYPE_CHINESE_LATIN = 2;//拉丁
    public static final int TYPE_ENGLISH_SYMBOL_LATIN = 3;//拉丁
    public static final int TYPE_ENGLISH_SYMBOL_SHIFT_LATIN = 4;//拉丁
    public static final int TYPE_CHINESE_SYMBOL_LATIN = 5;
    public static final int TYPE_CHINESE_SYMBOL_SHIFT_LATIN = 6;
    public static final int TYPE_ENGLISH_NINE_KEY = 7;
    public static final int TYPE_CHINESE_NINE_KEY = 8;
    public static final int TYPE_DIGIT_NINE_KEY = 9;


}
