/*
 * Keeps keyboard-type choices in the private data.pref SharedPreferences file: the current
 * keyboard type and the last Chinese and last English types, each stored as an int with its own
 * default. One lazily created instance holds the preferences and a single reusable editor. Each
 * setter stages its value and calls apply, so reads in this process see it at once while the disk
 * write happens in the background.
 */
package com.lanlera.input.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanlera.input.app.App;
import com.lanlera.input.softkeyboard.constants.KeyBoardType;

public class SettingConfigs {
    private static final String PREF_NAME = "data.pref";
    @SuppressLint("StaticFieldLeak")
    private static volatile SettingConfigs sInstance;  //单例模式
    private Context mContext;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEdit;

    @SuppressLint("CommitPrefEdits")
    private SettingConfigs() {
        // App.current must already be set when getInstance is first called, or the
        // getSharedPreferences call below fails on null.
        mContext = App.current;
        mPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);// 获取SharedPreferences对象
        // Every setter reuses this one editor; each apply writes whatever was put since the
        // previous apply.
        mEdit = mPref.edit();
    }

    public static SettingConfigs getInstance() {
        if (sInstance == null) {
            synchronized (SettingConfigs.class) {
                if (sInstance == null) {
                    sInstance = new SettingConfigs();
                }
            }
        }
        return sInstance;
    }

    public int getCurrentKeyboardType() {
        // 得到SharedPreferences 中存储的 key 值 如果没有 就是默认值
        return mPref.getInt("CurrentKeyBoardType", KeyBoardType.TYPE_CHINESE_LATIN);
    }

    public void setCurrentKeyboardType(int currentKeyBoardType) {
        mEdit.putInt("CurrentKeyBoardType", currentKeyBoardType);
        mEdit.apply();
    }

    public void setLastChineseKeyboardType(int curKeyBoardType) {
        mEdit.putInt("LastChineseKeyboardType", curKeyBoardType);
        mEdit.apply();
    }

    public int getLastChineseKeyboardType() {
        // Returns TYPE_CHINESE_NINE_KEY until a Chinese type has been saved.
        return mPref.getInt("LastChineseKeyboardType", KeyBoardType.TYPE_CHINESE_NINE_KEY);
    }

    public void setLastEnglishKeyboardType(int curKeyBoardType) {
        mEdit.putInt("LastEnglishKeyboardType", curKeyBoardType);
        mEdit.apply();
    }

    public int getLastEnglishKeyboardType() {
        return mPref.getInt("LastEnglishKeyboardType", KeyBoardType.TYPE_ENGLISH_LATIN);
    }

    public void checkRelease() {

    }
}
