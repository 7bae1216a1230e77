/*
 * Singleton holding the text being composed as a character buffer plus a list of engine Input
 * entries. On keyboards other than the two nine-key types, each typed character goes into both. On
 * nine-key keyboards only the list grows, through InputUtils.generateNumPadByOneKey, and the
 * buffer is filled through setComposing. confirmInput writes confirmed characters back into the
 * list, then asks the service to refresh candidates.
 */
package com.lanlera.input.softkeyboard.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.daltedex.smartinput.engine5.Input;
import com.lanlera.input.softkeyboard.constants.KeyBoardType;
import com.lanlera.input.softkeyboard.touchpal.utils.InputUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ComposingMgr {

    private Context mContext;
    @SuppressLint("StaticFieldLeak")
    private static volatile ComposingMgr sInstance;
    private StringBuffer mComposing = new StringBuffer();
    /**
     * Returned live by getInput, so CandidateMgr's subList and other callers see and share this
     * same list.
     */
    private List<Input> inputs = new ArrayList<>();
    private ComposingMgr() {

    }

    public static ComposingMgr getInstance() {
        if (sInstance == null) {
            synchronized (ComposingMgr.class) {
                if (sInstance == null) {
                    sInstance = new ComposingMgr();
                }
            }
        }
        return sInstance;
    }

    public void clearComposing() {
        mComposing.setLength(0);
        inputs.clear();
    }

    /**
     * Both branches drop the last input and empty the buffer once no inputs remain. Only the
     * non-nine-key branch also trims one character: inputs [a, b] with buffer "ab" become [a] with
     * "a".
     */
    public void deleteLastInput() {
        if (KeyboardMgr.getInstance().getCurrentKeyboardType() != KeyBoardType.TYPE_CHINESE_NINE_KEY && KeyboardMgr.getInstance().getCurrentKeyboardType() != KeyBoardType.TYPE_ENGLISH_NINE_KEY) {
            if (!inputs.isEmpty()) {
                inputs.remove(inputs.size()-1);
                if (mComposing.length()>0){
                    mComposing.setLength(mComposing.length() - 1);
                }
            }
            if (inputs.isEmpty()) {
                mComposing.setLength(0);
            }
        }else {
            if (!inputs.isEmpty()) {
                inputs.remove(inputs.size()-1);
            }
            if (inputs.isEmpty()) {
                mComposing.setLength(0);
            }
        }
    }

    public void appendInput(char ch) {
        if (KeyboardMgr.getInstance().getCurrentKeyboardType() != KeyBoardType.TYPE_CHINESE_NINE_KEY && KeyboardMgr.getInstance().getCurrentKeyboardType() != KeyBoardType.TYPE_ENGLISH_NINE_KEY) {
            // A single-element precise list, so confirmInput never replaces these entries.
            Input input=new Input(Arrays.asList(ch),null,null,null);
            inputs.add(input);
            mComposing.append(ch);
        } else {
            inputs.add(InputUtils.generateNumPadByOneKey(ch));
        }
    }

    public String getComposing(){
        return mComposing.toString();
    }

    public List<Input> getInput(){
        return inputs;
    }

    /**
     * Each confirmed character goes, in order, to the next input with more than one precise
     * character; single-character inputs are skipped without using one up. For "你好" with the first
     * and third inputs ambiguous, the first gets '你' and the third '好'. Characters beyond the
     * ambiguous inputs are ignored.
     */
    public void confirmInput(String fixedText){
        //用确定的字符依次替换有多个候选字符的input
        LinkedList<List<Character>> splitConfirm=new LinkedList<>();
        for (int i=0;i<fixedText.length();i++){
            List<Character> array=new ArrayList<>();
            array.add(fixedText.charAt(i));
            splitConfirm.addLast(array);
        }
        for (int i=0;i<inputs.size();i++){
            Input inputItem=inputs.get(i);
            if (splitConfirm.isEmpty()){
                break;
            }
            if (inputItem.getPrecises().size()>1){
                List<Character> charItem=splitConfirm.removeFirst();
                inputItem.setPrecises(charItem);
            }
        }
        InputEngine.getInstance().getIMS().updateCandidates();
    }

    public void setComposing(String composing){
        mComposing.setLength(0);
        mComposing.append(composing);
    }

    /**
     * Handles dead keys: if the buffer's last character and the key combine under
     * KeyEvent.getDeadChar, that character is dropped from the buffer and the combined code is
     * returned. The input list is left unchanged.
     */
    public int translateKey(int primaryCode){
        if ((primaryCode & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            // Strip off the combining accent bit to get the unaccented character
            primaryCode &= KeyCharacterMap.COMBINING_ACCENT_MASK;
        }

        // See if we need to substitute an unaccented character given the accent
        if (mComposing.length() > 0) {
            char accent = mComposing.charAt(mComposing.length() - 1);
            int composed = KeyEvent.getDeadChar(accent, primaryCode);
            if (composed != 0) {
                primaryCode = composed;
                // Remove the accent from the composing buffer
                mComposing.setLength(mComposing.length() - 1);
            }
        }
        return primaryCode;
    }

}
