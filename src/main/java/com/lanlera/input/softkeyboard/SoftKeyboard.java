/*
 * Runs the soft keyboard as an InputMethodService and acts as the listener for every key view. A
 * key goes first to CommonInputStrategy; then onKey either changes the keyboard, grows or shrinks
 * the composing inputs, or commits text through commitText. Changes to the composing inputs flow
 * through updateCandidates, which searches the dictionary and refreshes the candidate view.
 * Picking a word trims the inputs, commits the word and starts a picture search. The candidate
 * view's coupon mode, read through getIsYhj, sends deletes, commits and enter to its search field.
 */
package com.lanlera.input.softkeyboard;

import android.annotation.SuppressLint;
import android.content.ClipDescription;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.DictionaryItem;
import com.daltedex.smartinput.engine5.Input;
import com.daltedex.smartinput.engine5.Result;
import com.lanlera.input.R;
import com.lanlera.input.album.bean.AlbumBean;
import com.lanlera.input.app.App;
import com.lanlera.input.boards.BoardMgr;
import com.lanlera.input.net.PIRequest;
import com.lanlera.input.setting.SettingConfigs;
import com.lanlera.input.softkeyboard.bean.EngineConfig;
import com.lanlera.input.softkeyboard.constants.KeyBoardType;
import com.lanlera.input.softkeyboard.constants.KeyCodeConstants;
import com.lanlera.input.softkeyboard.constants.LanguageType;
import com.lanlera.input.softkeyboard.keyboards.KeyUtils;
import com.lanlera.input.softkeyboard.listener.OnKeyboardActionListener;
import com.lanlera.input.softkeyboard.managers.CandidateMgr;
import com.lanlera.input.softkeyboard.managers.ComposingMgr;
import com.lanlera.input.softkeyboard.managers.InputEngine;
import com.lanlera.input.softkeyboard.managers.KeyboardMgr;
import com.lanlera.input.softkeyboard.strategy.CommonInputStrategy;
import com.lanlera.input.utils.Constant;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The input method service. Letter keys of the Chinese and English keyboards go into
 * ComposingMgr and are searched in the current dictionary; other keys are committed. While the
 * coupon search of the candidate view is open, text goes into its search field instead of the
 * editor.
 */
public class SoftKeyboard extends InputMethodService implements OnKeyboardActionListener {
    /**
     * Keyboard type reached by KEYCODE_MODE_CHANGE from types 1 to 6: letters to their symbols,
     * symbols to their shifted symbols and back.
     */
    private static final int[] MODE_CHANGE_KEYBOARD = {
            KeyBoardType.TYPE_DEFAULT,
            KeyBoardType.TYPE_ENGLISH_SYMBOL_LATIN,
            KeyBoardType.TYPE_CHINESE_SYMBOL_LATIN,
            KeyBoardType.TYPE_ENGLISH_SYMBOL_SHIFT_LATIN,
            KeyBoardType.TYPE_ENGLISH_SYMBOL_LATIN,
            KeyBoardType.TYPE_CHINESE_SYMBOL_SHIFT_LATIN,
            KeyBoardType.TYPE_CHINESE_SYMBOL_LATIN,
    };

    /**
     * Holder of the keyboard views, looked up in onCreateInputView.
     */
    public ViewGroup mInputContainer;
    public LatinKeyboardView mInputView;
    private PetCandidateView mPetCandidateView;
    /**
     * Gets the first look at every key in onKey; a true result ends the handling of that key.
     */
    private CommonInputStrategy mInputStrategy = new CommonInputStrategy();
    /**
     * Parallel lists filled together by KeyUtils.getTopCandidates: the word at an index in
     * mCandidateWords belongs to the item at the same index in mCandidates, which
     * pickSuggestionManually relies on.
     */
    private List<DictionaryItem> mCandidates = new ArrayList<>();
    private List<String> mCandidateWords = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine is set up before any input view or key can reach it.
        InputEngine.getInstance().init(this);
        SettingConfigs.getInstance().checkRelease();
    }

    @Override
    public View onCreateInputView() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(App.current).inflate(R.layout.keyboard_input_view, null);
        mPetCandidateView = new PetCandidateView(App.current);
        mPetCandidateView.setService(this);
        // Index 0 makes the candidate view the first child, ahead of the keyboard container.
        view.addView(mPetCandidateView, 0);
        mInputContainer = view.findViewById(R.id.keyboard_container);
        // The candidate manager gets the new candidate view before the boards and keyboards are
        // set up.
        CandidateMgr.getInstance().initCandidate(mPetCandidateView);
        // BoardMgr reuses its board views: one left open in the previous input view (Android makes
        // it again, e.g. after a configuration change) must leave that parent.
        if (BoardMgr.getInstance().mToolBoardContainer != null) {
            BoardMgr.getInstance().mToolBoardContainer.removeAllViews();
        }
        BoardMgr.getInstance().init(view);
        KeyboardMgr.getInstance().onCreateInputView();
        // Restores the keyboard type saved in the settings.
        KeyboardMgr.getInstance().setCurrentKeyboard(SettingConfigs.getInstance().getCurrentKeyboardType());
        return view;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        InputEngine.getInstance().setEditorInfo(attribute);
        // Inputs typed for the previous editor are dropped so they never reach the new one.
        ComposingMgr.getInstance().clearComposing();
        // Gives the keyboard the new editor's ime options (enter key label).
        KeyboardMgr.getInstance().setCurrentKeyboard(SettingConfigs.getInstance().getCurrentKeyboardType());
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
        // Tells other parts of the app that the keyboard closed; handleClose sends the same
        // intent.
        sendBroadcast(new Intent(Constant.INSTANCE.getCLOSE_INPUT()));
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (mInputStrategy.handleKeyCode(primaryCode)) {
            return;
        }
        int keyboardType = KeyboardMgr.getInstance().getCurrentKeyboardType();
        List<Input> inputs = ComposingMgr.getInstance().getInput();
        // Delete works on the innermost target: a pending input first, then the coupon search
        // field, then the editor. Example: with inputs "ni", one delete leaves "n" and refreshes
        // the candidates.
        if (primaryCode == KeyCodeConstants.KEYCODE_DELETE) {
            if (!inputs.isEmpty()) {
                ComposingMgr.getInstance().deleteLastInput();
                updateCandidates();
            } else if (mPetCandidateView.getIsYhj()) {
                EditText editText = mPetCandidateView.getYhjInputEditText();
                int start = editText.getSelectionStart();
                // Removes the char before the cursor; at position 0 nothing happens.
                if (start > 0) {
                    editText.getText().delete(start - 1, start);
                }
            } else {
                getCurrentInputConnection().deleteSurroundingText(1, 0);
            }
        } else if (primaryCode == KeyCodeConstants.KEYCODE_SHIFT) {
            // Flips the shift state that is read from the key view.
            KeyboardMgr.getInstance().getCurrentKeyboard().setShifted(!mInputView.isShifted());
        } else if (primaryCode == KeyCodeConstants.KEYCODE_MODE_CHANGE) {
            // The current type is the index into MODE_CHANGE_KEYBOARD; e.g. the table's entry 1 is
            // TYPE_ENGLISH_SYMBOL_LATIN.
            KeyboardMgr.getInstance().setCurrentKeyboard(MODE_CHANGE_KEYBOARD[keyboardType]);
        } else if (Character.isLetter(primaryCode) && KeyboardMgr.getInstance().getCurrentLanguageType() != LanguageType.TYPE_SYMBOL) {
            // Latin keys send lower case codes; the shift state makes them upper case.
            if (keyboardType != KeyBoardType.TYPE_CHINESE_NINE_KEY && mInputView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode);
            }
            // Not through ComposingMgr.translateKey: the keys send no dead accents, and its
            // KeyEvent.getDeadChar takes a repeated letter ("oo") for an accent and drops one.
            ComposingMgr.getInstance().appendInput((char) primaryCode);
            updateCandidates();
        } else if (!inputs.isEmpty()) {
            // Space takes the first Chinese candidate; any other key first commits the letters as
            // typed.
            if (primaryCode == ' ' && KeyboardMgr.getInstance().getCurrentLanguageType() == LanguageType.TYPE_CHINESE && !mCandidateWords.isEmpty()) {
                // Commits the top word; pickSuggestionManually keeps composing any inputs the word
                // does not cover.
                pickSuggestionManually(mCandidateWords.get(0));
            } else {
                // Example: composing "ni" followed by a comma commits "ni" then ","; enter commits
                // only "ni", with no new line.
                commitText(ComposingMgr.getInstance().getComposing());
                clearComposing();
                if (primaryCode != '\n') {
                    commitText(String.valueOf((char) primaryCode));
                }
            }
        } else if (primaryCode == '\n') {
            // With no composing, enter checks in this order: coupon search, a new line, then the
            // editor's action.
            int options = getCurrentInputEditorInfo().imeOptions;
            if (mPetCandidateView.getIsYhj()) {
                // As the field's search button: only a non-empty key is searched.
                String key = mPetCandidateView.getYhjInputEditText().getText().toString().trim();
                if (!key.isEmpty()) {
                    mPetCandidateView.keyWorkClick(key);
                }
            } else if (keyboardType == KeyBoardType.TYPE_DIGIT_NINE_KEY
                    // The digit keyboard has no rule of its own: a new line where the editor has no action.
                    ? (options & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 || (options & EditorInfo.IME_MASK_ACTION) <= EditorInfo.IME_ACTION_NONE
                    : KeyboardMgr.getInstance().getCurrentKeyboard().isEnterSend(options)) {
                sendKeyChar('\n');
            } else {
                // Runs the editor's action, e.g. IME_ACTION_DONE (6) on the digit keyboard in a
                // done field.
                getCurrentInputConnection().performEditorAction(options & EditorInfo.IME_MASK_ACTION);
            }
        } else if (primaryCode >= 0) {
            // Any other non-negative code is committed as its char; negative codes not taken by
            // the strategy or by the branches above are dropped.
            commitText(String.valueOf((char) primaryCode));
        }
    }

    /**
     * Searches the pending inputs, shows the words in the candidate view and the pinyin spellings
     * in the nine-key column, and shows the composing text in the editor. No inputs left ends the
     * composing.
     */
    public void updateCandidates() {
        List<Input> inputs = ComposingMgr.getInstance().getInput();
        if (inputs.isEmpty()) {
            clearComposing();
            return;
        }
        // A null dictionary skips the search, but the composing text is still shown below.
        Dictionary dictionary = InputEngine.getInstance().getCurrentDictionary();
        // The dictionaries load in the background after onCreate.
        if (dictionary != null) {
            Result result = dictionary.search(KeyUtils.getLowCaseInputList(inputs));
            // Nine-key inputs carry no letters of their own; the engine spells them.
            if (KeyboardMgr.getInstance().getCurrentKeyboardType() == KeyBoardType.TYPE_CHINESE_NINE_KEY) {
                ComposingMgr.getInstance().setComposing(TextUtils.join("", result.getDisplayEvidence()));
            }
            // Gives the full result to the candidate manager first, then keeps the top words for
            // the candidate bar.
            CandidateMgr.getInstance().onEngineResult(result);
            KeyUtils.getTopCandidates(result, mCandidates, mCandidateWords);
        }
        String composing = ComposingMgr.getInstance().getComposing();
        // In coupon mode the composing text shows only in the candidate view, so the editor gets
        // no composing text while the coupon search is open.
        if (!mPetCandidateView.getIsYhj()) {
            getCurrentInputConnection().setComposingText(composing, 1);
        }
        mPetCandidateView.setSuggestions(composing, mCandidateWords, false, false);
    }

    /**
     * Number of leading inputs whose letter is settled (one precise char), e.g. after a pinyin
     * was confirmed in the nine-key column; the column then spells the inputs after them.
     */
    public int getInputIndex() {
        List<Input> inputs = ComposingMgr.getInstance().getInput();
        int index = 0;
        // Stops at the first input with several possible letters. Example: precise counts of 1, 1,
        // 3 give 2, and an empty list gives 0.
        while (index < inputs.size() && inputs.get(index).getPrecises().size() == 1) {
            index++;
        }
        return index;
    }

    public void clearCandidate() {
        // Null words empty the bar, and the vertical pinyin column is cleared too.
        mPetCandidateView.setSuggestions("", null, false, false);
        CandidateMgr.getInstance().clearVerticalCandidate();
    }

    public void clearComposing() {
        // Clears the engine's composing text, then the pending inputs, then both candidate views.
        InputEngine.getInstance().clearComposingText();
        ComposingMgr.getInstance().clearComposing();
        clearCandidate();
    }

    /**
     * Commits the word and drops the inputs it covers (the engine's evidence count); the rest
     * stays composing. Then shows the pictures for the word.
     */
    public void pickSuggestionManually(String word) {
        List<Input> inputs = ComposingMgr.getInstance().getInput();
        // The word must be one of mCandidateWords; with duplicates, the first match's item is
        // used. Example: inputs "nihao" and a word with evidence count 2 give used 2.
        int used = Math.min(mCandidates.get(mCandidateWords.indexOf(word)).getEvidenceCount(), inputs.size());
        // The word is committed before the inputs change, so the later update shows only what is
        // left.
        commitText(word);
        // Latin keyboards keep one composing char per input.
        if (KeyboardMgr.getInstance().getCurrentKeyboardType() != KeyBoardType.TYPE_CHINESE_NINE_KEY) {
            // Continuing the example, "nihao" becomes "hao". Nine-key composing is respelled by
            // updateCandidates instead.
            ComposingMgr.getInstance().setComposing(ComposingMgr.getInstance().getComposing().substring(used));
        }
        // Clearing the subList removes the covered inputs from the list that getInput returned.
        inputs.subList(0, used).clear();
        // Runs after the trim so that getInputIndex counts only the remaining inputs.
        CandidateMgr.getInstance().onChosenCandidate(getInputIndex());
        // With no inputs left, this ends the composing and clears the candidates.
        updateCandidates();
        searchPictures(word);
    }

    /**
     * Removes the text a picture was chosen for; the picture takes its place.
     */
    public void pickDefaultCandidatePic(int textLength) {
        getCurrentInputConnection().deleteSurroundingText(textLength, 0);
    }

    /**
     * Puts the picture file into the editor as image content, if the editor accepts images.
     */
    public void pickImageToEditText(String filePath) {
        // FileProvider.getUriForFile only accepts files under the provider's configured paths; the
        // file path also serves as the clip label.
        InputContentInfoCompat content = new InputContentInfoCompat(
                FileProvider.getUriForFile(this, "com.lanlera.input.fileprovider", new File(filePath)),
                new ClipDescription(filePath, new String[]{"image/*"}), null);
        // Grants the editor read access to the content URI along with the image.
        InputConnectionCompat.commitContent(getCurrentInputConnection(), getCurrentInputEditorInfo(), content,
                InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
    }

    public void handleClose() {
        // Hides the keyboard, then sends the same close broadcast as onFinishInputView.
        requestHideSelf(0);
        sendBroadcast(new Intent(Constant.INSTANCE.getCLOSE_INPUT()));
    }

    public void closeCouponViews() {
        // Leaves coupon mode, so deletes, commits and enter go to the editor again.
        mPetCandidateView.setIsYhj(false);
    }

    /**
     * Server pictures for the text mixed with the user's album pictures, by the server's scales
     * (1 until /config answers) and the "useLocalAlbum" setting.
     */
    @SuppressLint("CheckResult")
    private void searchPictures(String text) {
        // The request runs on an io thread, and its result is handled on the main thread, where
        // the views and the app's realm are touched.
        PIRequest.INSTANCE.search(text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // Scales below 1 become 1, and the album setting defaults to true when it was
                    // never saved.
                    mPetCandidateView.updateConfig(Math.max(EngineConfig.mPlatformScale, 1), Math.max(EngineConfig.mUserScale, 1),
                            App.current.sp.getBoolean("useLocalAlbum", true));
                    // copyFromRealm gives plain copies of all album pictures, detached from the
                    // realm; the editor's package name goes along with the text.
                    mPetCandidateView.setData(resp.getData().getList(),
                            App.current.realm.copyFromRealm(App.current.realm.where(AlbumBean.class).findAll()),
                            text, getCurrentInputEditorInfo().packageName);
                }, throwable -> {
                    // A failed search is only logged; nothing is shown or retried.
                    throwable.printStackTrace();
                });
    }

    private void commitText(String text) {
        // All text goes through here: in coupon mode it is inserted at the field's cursor, and
        // otherwise the engine commits it to the editor.
        if (mPetCandidateView.getIsYhj()) {
            EditText editText = mPetCandidateView.getYhjInputEditText();
            editText.getText().insert(editText.getSelectionStart(), text);
        } else {
            InputEngine.getInstance().commitString(text);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
        // Text keys with several chars take the same route as single keys.
        commitText(text.toString());
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
        // A downward swipe closes the keyboard; the other swipes and the press events do nothing.
        handleClose();
    }

    @Override
    public void swipeUp() {
    }
}
