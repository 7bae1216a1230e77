/*
 * Converts typed characters, key codes and touch coordinates into the engine's Input and
 * CurvePoint objects, one Input per character in order. Depending on the generator, each Input
 * carries the exact character, neighbouring keys from fixed QWERTY tables, or every letter of its
 * phone-keypad group. The tables only know lowercase a-z; other characters get an empty array, or
 * themselves for keypad lookups. setHistory replaces the dictionary's preceding context with given
 * tokens.
 */
package com.lanlera.input.softkeyboard.touchpal.utils;

import com.daltedex.smartinput.engine5.CurvePoint;
import com.daltedex.smartinput.engine5.Dictionary;
import com.daltedex.smartinput.engine5.Input;
import com.lanlera.input.softkeyboard.constants.KeyCodeConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InputUtils {

    /***
     * 将上下左右相差一格对角相差一格的坐标作为符合条件的处理
     */
    private static Character[] getVerticalCorrection(char c) {
        // Letters one row up or down, diagonals included; for example 'g' gives t and y above and
        // c, v, b below. Top-row and bottom-row letters map only to the middle row, such as 'q' to
        // a and s.
        String s ;
        switch (c)
        {
            case 'q':
            {
                s = "as";break;
            }
            case 'w':
            {
                s = "asd";break;
            }
            case 'e':
            {
                s = "sdf";break;
            }
            case 'r':
            {
                s = "dfg";break;
            }
            case 't':
            {
                s = "fgh";
                break;
            }
            case 'y':
            {
                s = "ghj";break;
            }
            case 'u':
            {
                s = "hjk";break;
            }
            case 'i':
            {
                s = "jkl";break;
            }
            case 'o':
            {
                s = "lk";break;
            }
            case 'p':
            {
                s = "l";break;
            }
            case 'a':
            {
                s = "qwz";break;
            }
            case 's':
            {
                s = "wezx";break;
            }
            case 'd':
            {
                s = "erzxc";break;
            }
            case 'f':
            {
                s = "rtxcv";break;
            }
            case 'g':
            {
                s = "tycvb";break;
            }
            case 'h':
            {
                s = "yuvbn";break;

            }
            case 'j':
            {
                s = "uibnm";break;
            }
            case 'k':
            {
                s = "ionm";break;
            }
            case 'l':
            {
                s = "opm";break;
            }
            case 'z':
            {
                s = "asd";break;
            }
            case 'x':
            {
                s = "sdf";break;
            }
            case 'c':
            {
                s = "dfg";break;
            }
            case 'v':
            {
                s = "fgh";break;
            }
            case 'b':
            {
                s = "ghj";break;
            }
            case 'n':
            {
                s = "hjk";break;
            }
            case 'm':
            {
                s = "jkl";break;
            }
            default:
            {
                // Uppercase letters, digits and punctuation fall here and yield an empty array.
                s = "";break;
            }
        }
        // Boxed Characters are needed because Arrays.asList on a char[] would give a List holding
        // one char[] rather than a List of Character.
        Character[] characters = new Character[s.length()];
        for (int i = 0; i < s.length(); ++i) {
            characters[i] = s.charAt(i);
        }
        return characters;
    }

    private static Character[] getCorrection(char c) {
        // Left and right neighbours on the same row, such as 'f' giving d and g. Keys at a row's
        // end get one neighbour: 'a' gives s, 'l' gives k and 'm' gives n.
        switch (c) {
            case 'a': {
                return new Character[]{'s'};
            }
            case 'b': {
                return new Character[]{'v', 'n'};
            }
            case 'c': {
                return new Character[]{'x', 'v'};
            }
            case 'd': {
                return new Character[]{'s', 'f'};
            }
            case 'e': {
                return new Character[]{'w', 'r'};
            }
            case 'f': {
                return new Character[]{'d', 'g'};
            }
            case 'g': {
                return new Character[]{'f', 'h'};
            }
            case 'h': {
                return new Character[]{'g', 'j'};
            }
            case 'i': {
                return new Character[]{'u', 'o'};
            }
            case 'j': {
                return new Character[]{'h', 'k'};
            }
            case 'k': {
                return new Character[]{'j', 'l'};
            }
            case 'l': {
                return new Character[]{'k'};
            }
            case 'm': {
                return new Character[]{'n'};
            }
            case 'n': {
                return new Character[]{'b', 'm'};
            }
            case 'o': {
                return new Character[]{'i', 'p'};
            }
            case 'p': {
                return new Character[]{'o'};
            }
            case 'q': {
                return new Character[]{'w'};
            }
            case 'r': {
                return new Character[]{'e', 't'};
            }
            case 's': {
                return new Character[]{'a', 'd'};
            }
            case 't': {
                return new Character[]{'r', 'y'};
            }
            case 'u': {
                return new Character[]{'y', 'i'};
            }
            case 'v': {
                return new Character[]{'c', 'b'};
            }
            case 'w': {
                return new Character[]{'q', 'e'};
            }
            case 'x': {
                return new Character[]{'z', 'c'};
            }
            case 'y': {
                return new Character[]{'t', 'u'};
            }
            case 'z': {
                return new Character[]{'x'};
            }
        }
        // Any character outside a-z gets no corrections.
        return new Character[0];
    }

    private static Character[] getNumpad(char c) {
        // Phone-keypad groups, so 'e' returns d, e, f. The groups p-s and w-z hold four letters
        // and the rest hold three.
        if (c >= 'a' && c <= 'c') {
            return new Character[] { 'a', 'b', 'c', };
        }
        if (c >= 'd' && c <= 'f') {
            return new Character[] { 'd', 'e', 'f', };
        }
        if (c >= 'g' && c <= 'i') {
            return new Character[] { 'g', 'h', 'i', };
        }
        if (c >= 'j' && c <= 'l') {
            return new Character[] { 'j', 'k', 'l', };
        }
        if (c >= 'm' && c <= 'o') {
            return new Character[] { 'm', 'n', 'o', };
        }
        if (c >= 'p' && c <= 's') {
            return new Character[] { 'p', 'q', 'r', 's', };
        }
        if (c >= 't' && c <= 'v') {
            return new Character[] { 't', 'u', 'v', };
        }
        if (c >= 'w' && c <= 'z') {
            return new Character[] { 'w', 'x', 'y', 'z', };
        }
        // Anything that is not a lowercase letter comes back alone, as itself.
        return new Character[] { c, };
    }

    private static Character[] getNumPadByKeyCode(int keyCode) {
        // Same keypad groups as getNumpad, chosen by key constant instead of by letter.
        if (keyCode == KeyCodeConstants.KEYCODE_ABC) {
            return new Character[] { 'a', 'b', 'c', };
        }
        if (keyCode == KeyCodeConstants.KEYCODE_DEF) {
            return new Character[] { 'd', 'e', 'f', };
        }
        if (keyCode == KeyCodeConstants.KEYCODE_GHI) {
            return new Character[] { 'g', 'h', 'i', };
        }
        if (keyCode == KeyCodeConstants.KEYCODE_JKL) {
            return new Character[] { 'j', 'k', 'l', };
        }
        if (keyCode == KeyCodeConstants.KEYCODE_MNO) {
            return new Character[] { 'm', 'n', 'o', };
        }
        if (keyCode == KeyCodeConstants.KEYCODE_PQRS) {
            return new Character[] { 'p', 'q', 'r', 's', };
        }
        if (keyCode == KeyCodeConstants.KEYCODE_TUV) {
            return new Character[] { 't', 'u', 'v', };
        }
        if (keyCode == KeyCodeConstants.KEYCODE_WXYZ) {
            return new Character[] { 'w', 'x', 'y', 'z', };
        }
        return new Character[] { (char)keyCode, };
    }

    private static Character[] getTPlus(char c) {
        // Pairs each letter with one row neighbour in left-to-right order, so both keys of a pair
        // return the same array; 'd' and 'f' both give d, f. 'l' and 'm' map only to themselves.
        switch (c) {
            case 'a': {
                return new Character[]{'a', 's'};
            }
            case 'b': {
                return new Character[]{'b', 'n'};
            }
            case 'c': {
                return new Character[]{'c', 'v'};
            }
            case 'd': {
                return new Character[]{'d', 'f'};
            }
            case 'e': {
                return new Character[]{'e', 'r'};
            }
            case 'f': {
                return new Character[]{'d', 'f'};
            }
            case 'g': {
                return new Character[]{'g', 'h'};
            }
            case 'h': {
                return new Character[]{'g', 'h'};
            }
            case 'i': {
                return new Character[]{'u', 'i'};
            }
            case 'j': {
                return new Character[]{'j', 'k'};
            }
            case 'k': {
                return new Character[]{'j', 'k'};
            }
            case 'l': {
                return new Character[]{'l'};
            }
            case 'm': {
                return new Character[]{'m'};
            }
            case 'n': {
                return new Character[]{'b', 'n'};
            }
            case 'o': {
                return new Character[]{'o', 'p'};
            }
            case 'p': {
                return new Character[]{'o', 'p'};
            }
            case 'q': {
                return new Character[]{'q', 'w'};
            }
            case 'r': {
                return new Character[]{'e', 'r'};
            }
            case 's': {
                return new Character[]{'a', 's'};
            }
            case 't': {
                return new Character[]{'t', 'y'};
            }
            case 'u': {
                return new Character[]{'u', 'i'};
            }
            case 'v': {
                return new Character[]{'c', 'v'};
            }
            case 'w': {
                return new Character[]{'q', 'w'};
            }
            case 'x': {
                return new Character[]{'z', 'x'};
            }
            case 'y': {
                return new Character[]{'t', 'y'};
            }
            case 'z': {
                return new Character[]{'z', 'x'};
            }

        }
        // Characters outside a-z return an empty array.
        return new Character[0];
    }

    public static List<Input> generateNumpad(String input) {
        // Every letter of the character's keypad group is set as a precise candidate, so "hi"
        // yields two Inputs that are each g, h, i. An empty string yields an empty list.
        char[] codes = s2c(input);
        List<Input> inputs = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            Input in = new Input();
            in.setPrecises(Arrays.asList(getNumpad(codes[i])));
            inputs.add(in);
        }
        return inputs;
    }

    public static Input generateNumPadByOneKey(char code) {
        // Single-key form; 'w' gives one Input with w, x, y, z.
        Input input = new Input();
        input.setPrecises(Arrays.asList(getNumpad(code)));
        return input;
    }


    /**
     * 只根据char precise 生成input
     */
    public static List<Input> generatePrecise(char[] codes) {
        // Each Input holds only its own character, with no corrections, so "ab" gives [a] and [b].
        List<Input> inputs = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            Input in = new Input();
            in.addPrecise(codes[i]);
            inputs.add(in);
        }
        return inputs;
    }

    public static List<Input> generatePrecise(int[] codes) {
        // Codes are narrowed to char first, keeping their low 16 bits.
        return generatePrecise(i2c(codes));
    }

    public static List<Input> generatePrecise(String input) {
        return generatePrecise(s2c(input));
    }


    public static List<Input> generateCorrection(char[] codes) {
        // Each Input combines the exact key with same-row and vertical neighbours; 'k' gives
        // precise k, corrections j and l, and vertical i, o, n, m.
        List<Input> inputs = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            Input in = new Input();
            in.addPrecise(codes[i]);
            in.setCorrections(Arrays.asList(getCorrection(codes[i])));
            in.setVerticalCorrections(Arrays.asList(getVerticalCorrection(codes[i])));
            inputs.add(in);
        }
        return inputs;
    }


    public static List<Input> generateCorrection(int[] codes) {
        // Narrowed through i2c, so the rules for int codes match generatePrecise(int[]).
        return generateCorrection(i2c(codes));
    }

    public static List<Input> generateCorrection(String input) {
        // One Input per UTF-16 unit of the string.
        return generateCorrection(s2c(input));
    }

    /**
     * curve
     */
    public static List<CurvePoint> getCurveInput(short[] xList, short[] yList) {
        int len = xList.length;
        // The coordinate arrays must be equal length, or an IllegalArgumentException with no
        // message is thrown; the pairs then become CurvePoints in order.
        if (len != yList.length) throw new IllegalArgumentException();
        List<CurvePoint> ret = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            ret.add(new CurvePoint(xList[i], yList[i]));
        }
        return ret;
    }


    /***
     * 设置上文
     */
    public static void setHistory(Dictionary dic, String... context) {
        // Clearing first makes the history exactly the given tokens, and calling with no arguments
        // just empties it.
        dic.clearHistory();
        for (int i = 0; i < context.length; i++) {
            // The token "<s>" is replaced with the engine's initial-character marker, and every
            // other token is added as it is. A null token throws NullPointerException here.
            if (context[i].equals("<s>")) {
                dic.addHistory(Dictionary.InitialCharacter);
            } else {
                dic.addHistory(context[i]);
            }
        }
    }

    private static char[] s2c(String input) {
        // Copies each UTF-16 unit, so a surrogate pair becomes two chars and therefore two Inputs.
        char[] codes = new char[input.length()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = input.charAt(i);
        }
        return codes;
    }

    private static char[] i2c(int[] codes){
        char[] chars = new char[codes.length];
        for (int i = 0; i < chars.length; i++) {
            // The cast keeps the low 16 bits, so 0x10061 becomes 'a' (0x61).
            chars[i] = (char)codes[i];
        }
        return chars;
    }

}
