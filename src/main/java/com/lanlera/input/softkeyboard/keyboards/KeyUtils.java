/*
 * Static helpers for a nine-key letter layout and for handling input and results from the engine5
 * dictionary classes. Three methods work from a key's view id: one returns a digit character code,
 * one says whether the id is a letter key, and one returns the key's digit followed by its capital
 * letters. That list is built once per id and kept in a static cache shared by all callers. The
 * other three check whether the first Input holds more than one precise character, copy up to 30
 * dictionary items from a Result into two aligned lists, and build lowercase copies of an Input
 * list.
 */
package com.lanlera.input.softkeyboard.keyboards;

import android.util.SparseArray;
import android.view.View;

import com.daltedex.smartinput.engine5.DictionaryItem;
import com.daltedex.smartinput.engine5.Input;
import com.daltedex.smartinput.engine5.Result;
import com.lanlera.input.R;

import java.util.ArrayList;
import java.util.List;

public class KeyUtils {

    /**
     * Cache from view id to character list, filled lazily by getCharacterBalloonList; it is
     * static, so entries persist for as long as the class is loaded and are shared by every
     * keyboard.
     */
    private static SparseArray<List<String>> mCharacterSparseArray = new SparseArray<>();

    /**
     * Maps each letter key to the character code of its digit, e.g. btn_abc to 50 ('2') and
     * btn_wxyz to 57 ('9'); space maps to 48 ('0') and any other id returns -1.
     */
    public static int getFlipUpKeyCode(View view){
        int keycode;
        switch (view.getId()){
            case R.id.btn_wxyz: {
                keycode = 57;
                break;
            }
            case R.id.btn_tuv: {
                keycode = 56;
                break;
            }
            case R.id.btn_pqrs: {
                keycode = 55;
                break;
            }
            case R.id.btn_mno: {
                keycode = 54;
                break;
            }
            case R.id.btn_jkl: {
                keycode = 53;
                break;
            }
            case R.id.btn_ghi: {
                keycode = 52;
                break;
            }
            case R.id.btn_def: {
                keycode = 51;
                break;
            }
            case R.id.btn_abc: {
                keycode = 50;
                break;
            }
            case R.id.btn_func_space: {
                keycode = 48;
                break;
            }
            default: {
                keycode = -1;
                break;
            }
        }
        return keycode;
    }

    /**
     * True for exactly the nine ids getFlipUpKeyCode maps, so a true result means that method
     * returns a digit code rather than -1.
     */
    public static boolean isCharacterKey(View view){
        boolean isCharacter;
        switch (view.getId()){
            case R.id.btn_wxyz: {
                isCharacter = true;
                break;
            }
            case R.id.btn_tuv: {
                isCharacter = true;
                break;
            }
            case R.id.btn_pqrs: {
                isCharacter = true;
                break;
            }
            case R.id.btn_mno: {
                isCharacter = true;
                break;
            }
            case R.id.btn_jkl: {
                isCharacter = true;
                break;
            }
            case R.id.btn_ghi: {
                isCharacter = true;
                break;
            }
            case R.id.btn_def: {
                isCharacter = true;
                break;
            }
            case R.id.btn_abc: {
                isCharacter = true;
                break;
            }
            case R.id.btn_func_space: {
                isCharacter = true;
                break;
            }
            default: {
                isCharacter = false;
                break;
            }
        }
        return isCharacter;
    }

    /**
     * Returns the cached list when one exists; otherwise it builds one with the digit first and
     * the key's capital letters after, e.g. btn_abc gives [2, A, B, C] and space gives only [0].
     * The same list instance is returned on every later call, so a caller that modifies it changes
     * what all later callers see.
     */
    public static List<String> getCharacterBalloonList(int viewId){
        List<String> list = mCharacterSparseArray.get(viewId);
        if(list == null){
            switch (viewId){
                case R.id.btn_wxyz: {
                    list = new ArrayList<String>(){{
                        add("9");
                        add("W");
                        add("X");
                        add("Y");
                        add("Z");
                    }};
                    break;
                }
                case R.id.btn_tuv: {
                    list = new ArrayList<String>(){{
                        add("8");
                        add("T");
                        add("U");
                        add("V");
                    }};
                    break;
                }
                case R.id.btn_pqrs: {
                    list = new ArrayList<String>(){{
                        add("7");
                        add("P");
                        add("Q");
                        add("R");
                        add("S");
                    }};
                    break;
                }
                case R.id.btn_mno: {
                    list = new ArrayList<String>(){{
                        add("6");
                        add("M");
                        add("N");
                        add("O");
                    }};
                    break;
                }
                case R.id.btn_jkl: {
                    list = new ArrayList<String>(){{
                        add("5");
                        add("J");
                        add("K");
                        add("L");
                    }};
                    break;
                }
                case R.id.btn_ghi: {
                    list = new ArrayList<String>(){{
                        add("4");
                        add("G");
                        add("H");
                        add("I");
                    }};
                    break;
                }
                case R.id.btn_def: {
                    list = new ArrayList<String>(){{
                        add("3");
                        add("D");
                        add("E");
                        add("F");
                    }};
                    break;
                }
                case R.id.btn_abc: {
                    list = new ArrayList<String>(){{
                        add("2");
                        add("A");
                        add("B");
                        add("C");
                    }};
                    break;
                }
                case R.id.btn_func_space: {
                    list = new ArrayList<String>(){{
                        add("0");
                    }};
                    break;
                }
                // Unknown ids leave list null, so null is stored and returned, and callers must
                // check for it.
                default: {
                    break;
                }
            }
            mCharacterSparseArray.put(viewId, list);
        }
        return list;
    }


    /**
     * True only when the first Input has more than one precise character: precises [d, e, f] give
     * size 3 and true, while a single character gives false. A null or empty list and a null
     * precise list also give false, and elements after the first are never checked.
     */
    public static boolean isFirstInputInConfusion(List<Input> inputs){
        if(inputs == null || inputs.isEmpty()){
            return false;
        }else if(inputs.get(0).getPrecises() == null){
            return false;
        }else if(inputs.get(0).getPrecises().size() > 1){
            return true;
        }
        return false;
    }

    /**
     * Both output lists are cleared and then filled in step, so candidates.get(i).getWord() equals
     * candidateWords.get(i). At most 30 items are taken and each is consumed from result, so with
     * 45 available, 30 are copied and the other 15 stay in result for later next calls.
     */
    public static void getTopCandidates(Result result, List<DictionaryItem> candidates, List<String> candidateWords){
        candidates.clear();
        candidateWords.clear();

        final int max_size = 30;
        int size = 0;
        while (size < max_size && result.hasNext()) {
            DictionaryItem status = result.next();
            ++size;
            candidates.add(status);
            candidateWords.add(status.getWord());
        }
    }

    /**
     * Returns new Input objects in the same order, each built only from lowercase copies of the
     * precise characters with the other three constructor arguments null, so no other data from
     * the source inputs is carried over. Only 'A' to 'Z' change: adding 32 turns 'A' (65) into 'a'
     * (97), and digits and other characters are copied unchanged.
     */
    public static List<Input> getLowCaseInputList(List<Input> inputs){
        List<Input> lower_input = new ArrayList<>();
        for(Input a_input : inputs) {
            List<Character> precises = new ArrayList<>();
            for(Character char_input : a_input.getPrecises()){
                if(char_input >= 'A' && char_input <= 'Z'){
                    precises.add(Character.valueOf((char)(char_input + 32)));
                }else{
                    precises.add(char_input);
                }
            }
            lower_input.add(new Input(precises, null, null, null));
        }
        return lower_input;
    }
}
