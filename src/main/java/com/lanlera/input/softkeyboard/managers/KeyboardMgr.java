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
import com.lanlera.input.softkeyboard.keyboards.BaseKeyboard;
import com.lanlera.input.softkeyboard.keyboards.ChineseNineKeyboard;
import com.lanlera.input.softkeyboard.keyboards.DigitNineKeyboard;

/**
 * Singleton owning every keyboard instance and the current type; construction needs
 * InputEngine.init to have run, because the keyboard view is attached through the service.
 */
public class KeyboardMgr {

    @SuppressLint("StaticFieldLeak")
    private static volatile KeyboardMgr sInstance;
    private int mCurrentKeyboardType;
    private int mCurrentLanguageType;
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

    private void initCurrentKeyboard(int currentKeyboard) {
        boolean isChinese=false;
        // Any type without its own branch, including 7 and 8, falls to the else branch and gets
        // mChineseNineKeyboard with language 1.
        if (currentKeyboard==1){
            mCurrentKeyboard = mQwertyKeyboard;
            mCurrentLanguageType = 2;
        } else if (currentKeyboard==2) {
            isChinese = true;
            mCurrentKeyboard = mQwertyZhKeyboard;
            mCurrentLanguageType = 1;
        } else if (currentKeyboard==3){
            mCurrentKeyboard = mSymbolsKeyboard;
            mCurrentLanguageType = 0;
        } else if (currentKeyboard==4) {
            mCurrentKeyboard = mSymbolsShiftedKeyboard;
            mCurrentLanguageType = 0;
        } else if (currentKeyboard==5) {
            mCurrentKeyboard = mSymbolsZhKeyboard;
            mCurrentLanguageType = 0;
        } else if (currentKeyboard==6) {
            mCurrentKeyboard = mSymbolsShiftedZhKeyboard;
            mCurrentLanguageType = 0;
        } else if (currentKeyboard==9) {
            mCurrentKeyboard = mDigitNineKeyboard;
            mCurrentLanguageType = 0;
        } else {
            mCurrentKeyboard = mChineseNineKeyboard;
            mCurrentLanguageType = 1;
        }

        // Only type 2 passes the "_zh" suffix to setImeOptions.
        String suffix="";
        if(isChinese){
            suffix="_zh";
        }

        // setEditorInfo ignores null, so this uses the last non-null EditorInfo; before any
        // arrives, ime options are left unset.
        if (InputEngine.getInstance().getEditorInfo()!=null) {
            mCurrentKeyboard.setImeOptions(InputEngine.getInstance().getEditorInfo().imeOptions, suffix);
        }

        if (InputEngine.getInstance().getIMS().mInputContainer!=null) {
            // 把当前键盘的视图放入输入法容器
            InputEngine.getInstance().getIMS().mInputContainer.removeAllViews();
            // A view can have only one parent and addView throws otherwise; removeAllViews here
            // also detaches any siblings in that old parent.
            if (mCurrentKeyboard.mContainer.getParent() != null) {
                ((ViewGroup) mCurrentKeyboard.mContainer.getParent()).removeAllViews();
            }
            InputEngine.getInstance().getIMS().mInputContainer.addView(mCurrentKeyboard.mContainer);
            mCurrentKeyboard.setOnKeyboardActionListener(InputEngine.getInstance().getIMS());
            // Nine-key containers leave mInputView pointing at the previous Latin view.
            if (mCurrentKeyboard.mContainer instanceof LatinKeyboardView) {
                InputEngine.getInstance().getIMS().mInputView = (LatinKeyboardView) mCurrentKeyboard.mContainer;
            }
        }
    }

    public void setCurrentKeyboard(int nextKeyboard) {
        XLogUtils.e("setCurrentKeyboard " + nextKeyboard);
        // Last-used types are recorded from the outgoing type, so this must run before
        // mCurrentKeyboardType is overwritten.
        if (mCurrentKeyboardType ==2||mCurrentKeyboardType ==8){
            mLastUseChineseKeyboard=mCurrentKeyboardType;
            SettingConfigs.getInstance().setLastChineseKeyboardType(mCurrentKeyboardType);
        } else if (mCurrentKeyboardType == 1) {
            mLastUseEnglishKeyboard = mCurrentKeyboardType;
            SettingConfigs.getInstance().setLastEnglishKeyboardType(mCurrentKeyboardType);
        }

        initCurrentKeyboard(nextKeyboard);
        // Set after initCurrentKeyboard, which sets the language type used by the dictionary
        // switch below; onKeyboardSwitched then reads the new type through clearVerticalCandidate.
        mCurrentKeyboardType = nextKeyboard;
        SettingConfigs.getInstance().setCurrentKeyboardType(nextKeyboard);
        InputEngine.getInstance().switchCurrentDictionaryByLanguage(KeyboardMgr.getInstance().getCurrentLanguageType());
        onKeyboardSwitched(nextKeyboard);
    }

    private void onKeyboardSwitched(int currentKeyboard){
        if (currentKeyboard == 8) {
            CandidateMgr.getInstance().clearVerticalCandidate();
        }
    }

    /**
     * Field initializers run in textual order, so mContext must stay above the keyboard fields
     * that use it.
     */
    private Context mContext=App.current;
    private LatinKeyboard mQwertyKeyboard = new LatinKeyboard(mContext, R.xml.qwerty, 1);
    private LatinKeyboard mSymbolsKeyboard=new LatinKeyboard(mContext, R.xml.symbols, 3);
    private LatinKeyboard mSymbolsShiftedKeyboard=new LatinKeyboard(mContext, R.xml.symbols_shift, 4);
    private ChineseNineKeyboard mChineseNineKeyboard = new ChineseNineKeyboard(mContext);

    private LatinKeyboard mQwertyZhKeyboard = new LatinKeyboard(mContext, R.xml.qwerty_zh, 2);
    private LatinKeyboard mSymbolsZhKeyboard=new LatinKeyboard(mContext, R.xml.symbols_zh, 5);
    private LatinKeyboard mSymbolsShiftedZhKeyboard=new LatinKeyboard(mContext, R.xml.symbols_shift_zh, 6);
    private DigitNineKeyboard mDigitNineKeyboard = new DigitNineKeyboard(mContext);

    /**
     * Latin keyboards are always rebuilt; nine-key ones are kept since they are only rebuilt when
     * null. mCurrentKeyboard still refers to the old instance until the next setCurrentKeyboard.
     */
    public void onCreateInputView() {
        mQwertyKeyboard = new LatinKeyboard(mContext, R.xml.qwerty, 1);
        mSymbolsKeyboard=new LatinKeyboard(mContext, R.xml.symbols, 3);
        mSymbolsShiftedKeyboard=new LatinKeyboard(mContext, R.xml.symbols_shift, 4);

        mQwertyZhKeyboard = new LatinKeyboard(mContext, R.xml.qwerty_zh, 2);
        mSymbolsZhKeyboard=new LatinKeyboard(mContext, R.xml.symbols_zh, 5);
        mSymbolsShiftedZhKeyboard=new LatinKeyboard(mContext, R.xml.symbols_shift_zh, 6);
        if (mChineseNineKeyboard ==null){
            mChineseNineKeyboard = new ChineseNineKeyboard(mContext);
        }

        if (mDigitNineKeyboard ==null) {
            mDigitNineKeyboard = new DigitNineKeyboard(mContext);
        }
    }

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
