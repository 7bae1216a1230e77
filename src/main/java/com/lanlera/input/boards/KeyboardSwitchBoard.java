/*
 * Lets the user pick one of three keyboard layouts. A tap on a layout's view makes it
 * KeyboardMgr's current keyboard, closes the tool board through BoardMgr and logs a TCAgent event.
 * open and close do nothing; the listeners are set in the constructor each time BoardMgr wraps its
 * cached view.
 */
package com.lanlera.input.boards;

import android.os.Bundle;
import android.view.View;

import com.lanlera.input.R;
import com.lanlera.input.app.App;
import com.lanlera.input.softkeyboard.constants.KeyBoardType;
import com.lanlera.input.softkeyboard.managers.KeyboardMgr;
import com.tendcloud.tenddata.TCAgent;

public class KeyboardSwitchBoard implements IBoard, View.OnClickListener {
    private View _9KeyPinyinView;
    private View _26KeyPinyinView;
    private View _26KeyEnglishView;

    /**
     * All three ids must exist in the view, because each result is used without a null check.
     */
    KeyboardSwitchBoard(View view) {
        _9KeyPinyinView = view.findViewById(R.id._9_key_pinyin);
        _26KeyPinyinView = view.findViewById(R.id._26_key_pinyin);
        _26KeyEnglishView = view.findViewById(R.id._26_key_english);
        _9KeyPinyinView.setOnClickListener(this);
        _26KeyPinyinView.setOnClickListener(this);
        _26KeyEnglishView.setOnClickListener(this);
    }

    @Override
    public void open(Bundle bundle) {

    }

    @Override
    public void close() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id._9_key_pinyin:
                // The keyboard is set before closeBoard makes its container visible again.
                KeyboardMgr.getInstance().setCurrentKeyboard(KeyBoardType.TYPE_CHINESE_NINE_KEY);
                BoardMgr.getInstance().closeBoard();
                TCAgent.onEvent(App.current, "switch_chinese9");
                break;
            case R.id._26_key_pinyin:
                KeyboardMgr.getInstance().setCurrentKeyboard(KeyBoardType.TYPE_CHINESE_LATIN);
                BoardMgr.getInstance().closeBoard();
                TCAgent.onEvent(App.current, "switch_chinese26");
                break;
            case R.id._26_key_english:
                KeyboardMgr.getInstance().setCurrentKeyboard(KeyBoardType.TYPE_ENGLISH_LATIN);
                BoardMgr.getInstance().closeBoard();
                TCAgent.onEvent(App.current, "switch_english26");
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
