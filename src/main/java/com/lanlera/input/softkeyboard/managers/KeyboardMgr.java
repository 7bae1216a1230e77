/*
 * Singleton that decides which keyboard is shown and with what language. It builds one keyboard
 * object per layout. setCurrentKeyboard records the outgoing Chinese or English layout in
 * SettingConfigs and puts the new keyboard's view into the service's container. It also wires key
 * events to the service, then updates the dictionary and, for nine-key, the candidate column. The
 * constructor restores the saved layout. It needs App.current set and InputEngine.init already
 * run, because showing a keyboard reads the service's container.
 */
package com.lanlera.input.softkeyboard.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;

import cb.xlibrary.utils.XLogUtils;

import com.lanlera.input.R;
import com.lanlera.input.app.App;
import com.lanlera.input.setting.SettingConfigs;
import com.lanlera.input.softkeyboard.LatinKeyboard;
import com.lanlera.input.softkeyboard.LatinKeyboardView;
import com.lanlera.input.softkeyboard.constants.KeyBoardType;
import com.lanlera.input.softkeyboard.constants.LanguageType;
import com.lanlera.input.softkeyboard.keyboards.BaseKeyboard;
import com.lanlera.input.softkeyboard.keyboards.ChineseNineKeyboard;
import com.lanlera.input.softkeyboard.keyboards.DigitNineKeyboard;

public class KeyboardMgr {

    @SuppressLint("StaticFieldLeak")
    private static volatile KeyboardMgr sInstance;
    private int mCurrentKeyboardType;
    private int mCurrentLanguageType;
    /**
     * Holds TYPE_CHINESE_LATIN or TYPE_CHINESE_NINE_KEY when written by setCurrentKeyboard; the
     * constructor loads it from SettingConfigs instead.
     */
    private int mLastUseChineseKeyboard;
    private int mLastUseEnglishKeyboard;
    private BaseKeyboard mCurrentKeyboard;

    public BaseKeyboard getCurrentKeyboard() {
        return mCurrentKeyboard;
    }

    public int getCurrentKeyboardType() {
        return mCurrentKeyboardType;
    }

    public int getCurrentLanguageType() {
        return mCurrentLanguageType;
    }

    public int getLastUseChineseKeyboardType() {
        return mLastUseChineseKeyboard;
    }

    public int getLastUseEnglishKeyboardType() {
        return mLastUseEnglishKeyboard;
    }

    /**
     * Maps a layout type to its keyboard and language. Any type without its own branch, the
     * nine-key types included, falls to the Chinese nine-key keyboard with Chinese language. Only
     * TYPE_CHINESE_LATIN passes the "_zh" suffix to setImeOptions.
     */
    private void initCurrentKeyboard(int currentKeyboard) {
        boolean isChinese=false;
        if (currentKeyboard==KeyBoardType.TYPE_ENGLISH_LATIN){
            mCurrentKeyboard = mQwertyKeyboard;
            mCurrentLanguageType = LanguageType.TYPE_ENGLISH;
        } else if (currentKeyboard==KeyBoardType.TYPE_CHINESE_LATIN) {
            isChinese = true;
            mCurrentKeyboard = mQwertyZhKeyboard;
            mCurrentLanguageType = LanguageType.TYPE_CHINESE;
        } else if (currentKeyboard==KeyBoardType.TYPE_ENGLISH_SYMBOL_LATIN){
            mCurrentKeyboard = mSymbolsKeyboard;
            mCurrentLanguageType = LanguageType.TYPE_SYMBOL;
        } else if (currentKeyboard==KeyBoardType.TYPE_ENGLISH_SYMBOL_SHIFT_LATIN) {
            mCurrentKeyboard = mSymbolsShiftedKeyboard;
            mCurrentLanguageType = LanguageType.TYPE_SYMBOL;
        } else if (currentKeyboard==KeyBoardType.TYPE_CHINESE_SYMBOL_LATIN) {
            mCurrentKeyboard = mSymbolsZhKeyboard;
            mCurrentLanguageType = LanguageType.TYPE_SYMBOL;
        } else if (currentKeyboard==KeyBoardType.TYPE_CHINESE_SYMBOL_SHIFT_LATIN) {
            mCurrentKeyboard = mSymbolsShiftedZhKeyboard;
            mCurrentLanguageType = LanguageType.TYPE_SYMBOL;
        } else if (currentKeyboard==KeyBoardType.TYPE_DIGIT_NINE_KEY) {
            mCurrentKeyboard = mDigitNineKeyboard;
            mCurrentLanguageType = LanguageType.TYPE_SYMBOL;
        } else {
            mCurrentKeyboard = mChineseNineKeyboard;
            mCurrentLanguageType = LanguageType.TYPE_CHINESE;
        }

        String suffix="";
        if(isChinese){
            suffix="_zh";
        }

        if (InputEngine.getInstance().getEditorInfo()!=null) {
            mCurrentKeyboard.setImeOptions(InputEngine.getInstance().getEditorInfo().imeOptions, suffix);
        }

        // The keyboard's view is detached from any old parent by clearing that parent, because
        // adding a view that still has a parent throws.
        if (InputEngine.getInstance().getIMS().mInputContainer!=null) {
            // 把当前键盘的视图放入输入法容器
            InputEngine.getInstance().getIMS().mInputContainer.removeAllViews();
            if (mCurrentKeyboard.mContainer.getParent() != null) {
                ((ViewGroup) mCurrentKeyboard.mContainer.getParent()).removeAllViews();
            }
            InputEngine.getInstance().getIMS().mInputContainer.addView(mCurrentKeyboard.mContainer);
            // Listener and input view are set only when the container exists; otherwise only the
            // keyboard and language fields change.
            mCurrentKeyboard.setOnKeyboardActionListener(InputEngine.getInstance().getIMS());
            if (mCurrentKeyboard.mContainer instanceof LatinKeyboardView) {
                InputEngine.getInstance().getIMS().mInputView = (LatinKeyboardView) mCurrentKeyboard.mContainer;
            }
        }
    }

    public void setCurrentKeyboard(int nextKeyboard) {
        XLogUtils.e("setCurrentKeyboard " + nextKeyboard);
        // Records the outgoing type before it is overwritten; symbol layouts are never remembered.
        // Leaving TYPE_CHINESE_NINE_KEY for TYPE_ENGLISH_LATIN stores nine-key as the last Chinese
        // layout.
        if (mCurrentKeyboardType ==KeyBoardType.TYPE_CHINESE_LATIN||mCurrentKeyboardType ==KeyBoardType.TYPE_CHINESE_NINE_KEY){
            mLastUseChineseKeyboard=mCurrentKeyboardType;
            SettingConfigs.getInstance().setLastChineseKeyboardType(mCurrentKeyboardType);
        } else if (mCurrentKeyboardType == KeyBoardType.TYPE_ENGLISH_LATIN) {
            mLastUseEnglishKeyboard = mCurrentKeyboardType;
            SettingConfigs.getInstance().setLastEnglishKeyboardType(mCurrentKeyboardType);
        }

        // During this call getCurrentKeyboardType still returns the old type. The type is assigned
        // after it, so the candidate check in onKeyboardSwitched sees the new one.
        initCurrentKeyboard(nextKeyboard);
        mCurrentKeyboardType = nextKeyboard;
        SettingConfigs.getInstance().setCurrentKeyboardType(nextKeyboard);
        // initCurrentKeyboard has already set the new language, so the matching dictionary is
        // chosen.
        InputEngine.getInstance().switchCurrentDictionaryByLanguage(KeyboardMgr.getInstance().getCurrentLanguageType());
        onKeyboardSwitched(nextKeyboard);
    }

    private void onKeyboardSwitched(int currentKeyboard){
        if (currentKeyboard == KeyBoardType.TYPE_CHINESE_NINE_KEY) {
            CandidateMgr.getInstance().clearVerticalCandidate();
        }
    }

    /**
     * Field initializers run before the constructor body even though they are declared below it.
     * So every keyboard exists when the constructor calls initCurrentKeyboard.
     */
    private Context mContext=App.current;
    private LatinKeyboard mQwertyKeyboard = new LatinKeyboard(mContext, R.xml.qwerty, KeyBoardType.TYPE_ENGLISH_LATIN);
    private LatinKeyboard mSymbolsKeyboard=new LatinKeyboard(mContext, R.xml.symbols, KeyBoardType.TYPE_ENGLISH_SYMBOL_LATIN);
    private LatinKeyboard mSymbolsShiftedKeyboard=new LatinKeyboard(mContext, R.xml.symbols_shift, KeyBoardType.TYPE_ENGLISH_SYMBOL_SHIFT_LATIN);
    private ChineseNineKeyboard mChineseNineKeyboard = new ChineseNineKeyboard(mContext);

    private LatinKeyboard mQwertyZhKeyboard = new LatinKeyboard(mContext, R.xml.qwerty_zh, KeyBoardType.TYPE_CHINESE_LATIN);
    private LatinKeyboard mSymbolsZhKeyboard=new LatinKeyboard(mContext, R.xml.symbols_zh, KeyBoardType.TYPE_CHINESE_SYMBOL_LATIN);
    private LatinKeyboard mSymbolsShiftedZhKeyboard=new LatinKeyboard(mContext, R.xml.symbols_shift_zh, KeyBoardType.TYPE_CHINESE_SYMBOL_SHIFT_LATIN);
    private DigitNineKeyboard mDigitNineKeyboard = new DigitNineKeyboard(mContext);

    /**
     * Rebuilds the six Latin keyboards on every call but keeps the nine-key keyboards once built.
     * mCurrentKeyboard is not reassigned here, so it keeps pointing at the previous object until
     * initCurrentKeyboard runs again.
     */
    public void onCreateInputView() {
        mQwertyKeyboard = new LatinKeyboard(mContext, R.xml.qwerty, KeyBoardType.TYPE_ENGLISH_LATIN);
        mSymbolsKeyboard=new LatinKeyboard(mContext, R.xml.symbols, KeyBoardType.TYPE_ENGLISH_SYMBOL_LATIN);
        mSymbolsShiftedKeyboard=new LatinKeyboard(mContext, R.xml.symbols_shift, KeyBoardType.TYPE_ENGLISH_SYMBOL_SHIFT_LATIN);

        mQwertyZhKeyboard = new LatinKeyboard(mContext, R.xml.qwerty_zh, KeyBoardType.TYPE_CHINESE_LATIN);
        mSymbolsZhKeyboard=new LatinKeyboard(mContext, R.xml.symbols_zh, KeyBoardType.TYPE_CHINESE_SYMBOL_LATIN);
        mSymbolsShiftedZhKeyboard=new LatinKeyboard(mContext, R.xml.symbols_shift_zh, KeyBoardType.TYPE_CHINESE_SYMBOL_SHIFT_LATIN);
        if (mChineseNineKeyboard ==null){
            mChineseNineKeyboard = new ChineseNineKeyboard(mContext);
        }

        if (mDigitNineKeyboard ==null) {
            mDigitNineKeyboard = new DigitNineKeyboard(mContext);
        }
    }

    /**
     * Restores the saved layout without saving it again, and does not touch the dictionary or
     * candidate state as setCurrentKeyboard does.
     */
    private KeyboardMgr() {
        mLastUseChineseKeyboard=SettingConfigs.getInstance().getLastChineseKeyboardType();
        mLastUseEnglishKeyboard=SettingConfigs.getInstance().getLastEnglishKeyboardType();
        int currentKeyboard = SettingConfigs.getInstance().getCurrentKeyboardType();
        initCurrentKeyboard(currentKeyboard);
        mCurrentKeyboardType = currentKeyboard;
    }

    public static KeyboardMgr getInstance() {
        if (sInstance == null) {
            synchronized (KeyboardMgr.class) {
                if (sInstance == null) {
                    sInstance = new KeyboardMgr();
                }
            }
        }
        return sInstance;
    }
}
