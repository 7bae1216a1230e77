/*
 * Singleton linking the SoftKeyboard service to the engine dictionaries and the editor's input
 * connection. init stores the service and starts loading data, so it must run before any code that
 * calls getIMS. Dictionaries and remote scale settings load on an IO thread and are applied on the
 * main thread. When the dictionaries arrive, the current dictionary is chosen from KeyboardMgr's
 * language. Text output goes through the service's current input connection and is dropped when
 * there is none.
 */
package com.lanlera.input.softkeyboard.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.daltedex.smartinput.engine5.Dictionary;
import com.lanlera.input.net.PIRequest;
import com.lanlera.input.softkeyboard.SoftKeyboard;
import com.lanlera.input.softkeyboard.bean.DictionarySet;
import com.lanlera.input.softkeyboard.bean.EngineConfig;
import com.lanlera.input.softkeyboard.constants.LanguageType;
import com.lanlera.input.softkeyboard.touchpal.InitDic;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class InputEngine {
    private Context mContext;
    @SuppressLint("StaticFieldLeak")
    private static volatile InputEngine sInstance;
    private SoftKeyboard mIMS;
    private Dictionary mCurrentDictionary;
    private DictionarySet mDictionarySet;
    private EditorInfo mEditorInfo;

    private InputEngine() {

    }

    public void init(SoftKeyboard ins){
        mContext=ins.getApplicationContext();
        mIMS = ins;
        checkInitData();
    }

    /**
     * Returns true only once the dictionaries have arrived. Every call made before that starts
     * both loads again and returns false.
     */
    @SuppressLint("CheckResult")
    public boolean checkInitData(){
        if (mDictionarySet==null) {
            InitDic.init(mContext)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(dictionarys -> {
                        mDictionarySet = new DictionarySet();
                        // Index 0 is taken as English and index 1 as Chinese.
                        mDictionarySet.EnglishDictionary = dictionarys[0];
                        mDictionarySet.ChineseDictionary = dictionarys[1];
                        // Needed here because a language switch made before loading finished
                        // returned early and chose nothing.
                        getInstance().switchCurrentDictionaryByLanguage(KeyboardMgr.getInstance().getCurrentLanguageType());
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
            PIRequest.INSTANCE.loadConfig()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(resp -> {
                        // The response values are cast to Integer, so a missing key leaves null in
                        // EngineConfig.
                        EngineConfig.mPlatformScale = (Integer) resp.getData().get("platformScale");
                        EngineConfig.mUserScale = (Integer) resp.getData().get("userScale");
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
            return false;
        }else {
            return true;
        }
    }

    public Dictionary getCurrentDictionary(){
        return mCurrentDictionary;
    }

    /**
     * English selects the English dictionary; every other language, symbols included, selects the
     * Chinese one.
     */
    public void switchCurrentDictionaryByLanguage(int languageType){
        if (mDictionarySet == null) {
            return;
        }
        if (languageType == LanguageType.TYPE_ENGLISH){
            mCurrentDictionary = mDictionarySet.EnglishDictionary;
        }else {
            mCurrentDictionary = mDictionarySet.ChineseDictionary;
        }

    }

    public static InputEngine getInstance() {
        if (sInstance == null) {
            synchronized (InputEngine.class) {
                if (sInstance == null) {
                    sInstance = new InputEngine();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null argument keeps the previous EditorInfo rather than clearing it.
     */
    public void setEditorInfo(EditorInfo editorInfo){
        if (editorInfo!=null) {
            this.mEditorInfo=editorInfo;
        }
    }

    public EditorInfo getEditorInfo(){
        return mEditorInfo;
    }

    public SoftKeyboard getIMS() {
        return mIMS;
    }

    public void commitString(String str){
        if (mIMS!=null&&mIMS.getCurrentInputConnection()!=null){
            // A cursor position of 1 places the cursor just after the committed text.
            mIMS.getCurrentInputConnection().commitText(str, 1);
        }
    }

    public void finishComposingText(){
        if (mIMS!=null&&mIMS.getCurrentInputConnection()!=null){
            mIMS.getCurrentInputConnection().finishComposingText();
        }
    }

    public void clearComposingText(){
        if (mIMS!=null&&mIMS.getCurrentInputConnection()!=null){
            // Setting the composing text to empty before finishing removes the shown text;
            // finishing alone would leave it in the field.
            mIMS.getCurrentInputConnection().setComposingText("",0);
            mIMS.getCurrentInputConnection().finishComposingText();
        }
    }

    /**
     * Goes through the service's own key handler, so deletion follows the same path as a press of
     * the delete key.
     */
    public void deleteOneChar() {
        mIMS.onKey(Keyboard.KEYCODE_DELETE, null);
    }

}
