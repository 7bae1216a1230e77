/*
 * Wraps a platform Keyboard loaded from xml in a LatinKeyboardView and exposes that view as the
 * keyboard's container. The constructor finds the enter key once. setImeOptions later relabels
 * that same key object and redraws the view, while setShifted and the listener are passed straight
 * to the view.
 */
package com.lanlera.input.softkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.XmlRes;

import com.lanlera.input.softkeyboard.keyboards.BaseKeyboard;
import com.lanlera.input.softkeyboard.listener.OnKeyboardActionListener;

/**
 * A keyboard of android's Keyboard xml format (qwerty, qwerty_zh and the symbol keyboards), shown
 * by a LatinKeyboardView. The key with code 10 is the enter key.
 */
public class LatinKeyboard extends BaseKeyboard {
    /**
     * Enter key labels by EditorInfo.IME_ACTION_* (0 to 7); null keeps the label of the xml.
     */
    private static final String[] ACTION_LABELS = {null, null, "Go", "Search", "Send", "Next", "Done", "Prev"};
    private static final String[] ACTION_LABELS_ZH = {null, null, "前往", "搜索", "发送", "下一步", "完成", "上一步"};

    private LatinKeyboardView mKeyboardView;
    /**
     * The enter key from the xml and its original label, kept so that an editor without an action
     * gets the xml label back.
     */
    private Keyboard.Key mEnterKey;
    private CharSequence mEnterLabel;

    public LatinKeyboard(Context context, @XmlRes int keyboardXml, int keyboardType) {
        Keyboard keyboard = new Keyboard(context, keyboardXml);
        // Scans every key; if the xml has more than one key with code 10, the last one found is
        // kept. setImeOptions needs at least one such key.
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.codes[0] == 10) {
                mEnterKey = key;
                mEnterLabel = key.label;
            }
        }
        mKeyboardView = new LatinKeyboardView(context, null);
        mKeyboardView.setKeyboard(keyboard);
        mContainer = mKeyboardView;
    }

    @Override
    public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
        super.setOnKeyboardActionListener(listener);
        mKeyboardView.setOnKeyboardActionListener(listener);
    }

    /**
     * Labels the enter key with the editor's action; an editor that wants new lines
     * (IME_FLAG_NO_ENTER_ACTION) keeps the xml label. The "_zh" suffix gives Chinese labels.
     */
    @Override
    public void setImeOptions(int options, String suffix) {
        // Example: options carrying IME_ACTION_SEARCH (3) give index 3 and the label "Search"; the
        // same options with IME_FLAG_NO_ENTER_ACTION give IME_ACTION_NONE (1), whose null entry
        // restores mEnterLabel.
        int action = (options & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 ? EditorInfo.IME_ACTION_NONE : options & EditorInfo.IME_MASK_ACTION;
        String label = ("_zh".equals(suffix) ? ACTION_LABELS_ZH : ACTION_LABELS)[action];
        mEnterKey.label = label != null ? label : mEnterLabel;
        // The label changed in place on the key object, so the view must redraw its keys to show
        // it.
        mKeyboardView.invalidateAllKeys();
    }

    /**
     * Same rule as the nine-key keyboard: go, search and next (without IME_FLAG_NO_ENTER_ACTION)
     * run the editor's action, any other enter is sent as a key.
     */
    @Override
    public boolean isEnterSend(int options) {
        // The flag stays in the masked value, so search with IME_FLAG_NO_ENTER_ACTION no longer
        // equals IME_ACTION_SEARCH and enter is sent as a key; IME_ACTION_SEND (4) alone also
        // returns true.
        int action = options & (EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_MASK_ACTION);
        return action != EditorInfo.IME_ACTION_GO && action != EditorInfo.IME_ACTION_SEARCH && action != EditorInfo.IME_ACTION_NEXT;
    }

    @Override
    public boolean setShifted(boolean shifted) {
        return mKeyboardView.setShifted(shifted);
    }
}
