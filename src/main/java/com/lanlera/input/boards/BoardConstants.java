/*
 * Board type codes for BoardMgr.openBoard; TYPE_TEST has no branch there, so it just restores the
 * keyboard.
 */
package com.lanlera.input.boards;

public class BoardConstants {

    public static final int TYPE_SHARE = 1;

    public static final int TYPE_KEYBOARD_SWITCH = 2;

    public static final int TYPE_SETTING = 3;

    public static final int TYPE_TEST = 4;

    public static final int TYPE_SYMBOL = 5;

    public static final int TYPE_COUPON = 6;
}
