package com.lanlera.input.softkeyboard.listener;

/**
 * 这个接口用于监听键盘按键事件。
 */
public interface OnKeyboardActionListener {

    /**
     * Called when the user presses a key.
     * This is sent before the {@link #onKey} is called.
	 *
     * For keys that repeat, this will be called only once.
	 *
     * @param primaryCode the unicode of the key being pressed.
     * 	If the touch is not on a valid key, the value will be zero.
     */
    void onPress(int primaryCode);
    
    /**
     * Called when the user releases a key.  This is sent after the
     * {@link #onKey} is called.  For keys that repeat, this is only
     * called once.
	 *
     * @param primaryCode the code of the key that was released
     */
    void onRelease(int primaryCode);
    
    /**
     * 用户输入事件监听
     * Send a key press to the listener.
     * @param primaryCode this is the key that was pressed
     * @param keyCodes the codes for all the possible alternative keys with keyCodes[0] being 
     * the primary key code
     */
    void onKey(int primaryCode, int[] keyCodes);

    /**
     * 向listener发送文本字符串，用于处理超过单个字符的输入；
     * Sends a sequence of characters to the listener.
     * @param text the sequence of characters to be displayed.
     */
    void onText(CharSequence text);

    /**
     * Called when the user quickly moves the finger from right to left.
     */
    void swipeLeft();

    /**
     * Called when the user quickly moves the finger from left to right.
     */
    void swipeRight();

    /**
     * Called when the user quickly moves the finger from up to down.
     */
    void swipeDown();

    /**
     * Called when the user quickly moves the finger from down to up.
     */
    void swipeUp();
}
