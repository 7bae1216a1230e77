/*
 * Turns negative command key codes into keyboard switches, a symbol-board open, or a reset of
 * in-progress input, and returns true when a code was consumed. Keyboard changes go through the
 * KeyboardMgr singleton and reuse the last English or Chinese layout it remembers. Clearing
 * touches the engine, the composing manager and the candidate list together.
 */
package com.lanlera.input.softkeyboard.strategy;

import com.lanlera.input.boards.BoardConstants;
import com.lanlera.input.boards.BoardMgr;
import com.lanlera.input.softkeyboard.constants.KeyBoardType;
import com.lanlera.input.softkeyboard.constants.KeyCodeConstants;
import com.lanlera.input.softkeyboard.managers.ComposingMgr;
import com.lanlera.input.softkeyboard.managers.InputEngine;
import com.lanlera.input.softkeyboard.managers.KeyboardMgr;

public class CommonInputStrategy implements IInputStrategy {

    public boolean handleKeyCode(int keyCode){

        // Only negative codes are matched here; zero and positive codes return false at once and
        // are left to the caller.
        if (keyCode>=0) return false;

        switch (keyCode){

            case KeyCodeConstants.KEYCODE_SWITCH_TO_ENGLISH:
                handleSwitchToEnglish();
                break;
            case KeyCodeConstants.KEYCODE_SWITCH_TO_CHINESE:
                handleSwitchToChinese();
                break;
            case KeyCodeConstants.KEYCODE_SWITCH_TO_NUMBER:
                handleSwitchToNumber();
                break;
            case KeyCodeConstants.KEYCODE_CLEAR:
                handleClear();
                break;
            case KeyCodeConstants.KEYCODE_SWITCH_TO_SYMBOL:
                BoardMgr.getInstance().openBoard(BoardConstants.TYPE_SYMBOL);
                break;
            default:
                // Unknown negative codes also return false, so only the five listed commands
                // report as consumed.
                return false;

        }

        return true;
    }

    private void handleSwitchToEnglish(){
        int keyboardType = KeyboardMgr.getInstance().getLastUseEnglishKeyboardType();
        KeyboardMgr.getInstance().setCurrentKeyboard(keyboardType);
    }

    private void handleSwitchToChinese(){
        int keyboardType = KeyboardMgr.getInstance().getLastUseChineseKeyboardType();
        KeyboardMgr.getInstance().setCurrentKeyboard(keyboardType);
    }

    /**
     * Switching to numbers only takes effect from the Chinese nine-key layout; elsewhere nothing
     * changes, yet handleKeyCode still returns true.
     */
    private void handleSwitchToNumber(){

        int keyboardType = KeyboardMgr.getInstance().getCurrentKeyboardType();
        if (keyboardType != KeyBoardType.TYPE_CHINESE_NINE_KEY) return;
        KeyboardMgr.getInstance().setCurrentKeyboard(KeyBoardType.TYPE_DIGIT_NINE_KEY);

    }

    /**
     * All three holders of pending input are reset so that no stale composing text or candidates
     * survive the clear.
     */
    private void handleClear(){

        InputEngine.getInstance().clearComposingText();
        ComposingMgr.getInstance().clearComposing();
        InputEngine.getInstance().getIMS().clearCandidate();

    }

}
