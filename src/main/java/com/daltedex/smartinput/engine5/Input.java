/*
 * Holds the four character lists that make up one engine input, together with the int codes those
 * characters can take. The Bopomofo letter, tone and stroke codes are the Unicode code points of
 * the matching symbols. Each list stays null until its first add or set call. The add methods
 * create an ArrayList on demand and append to it. The getters and setters hand the list itself
 * across, so no copy is made in either direction.
 */
package com.daltedex.smartinput.engine5;

import java.util.ArrayList;
import java.util.List;

public class Input
{
    /**
     * The 37 letter codes run without gaps from 0x3105 (B) to 0x3129 (IU), so a code c is a letter
     * exactly when 0x3105 <= c <= 0x3129.
     */
    public static final int INPUTCODE_BOPOMOFO_LETTER_B = 0x3105;
    public static final int INPUTCODE_BOPOMOFO_LETTER_P = 0x3106;
    public static final int INPUTCODE_BOPOMOFO_LETTER_M = 0x3107;
    public static final int INPUTCODE_BOPOMOFO_LETTER_F = 0x3108;
    public static final int INPUTCODE_BOPOMOFO_LETTER_D = 0x3109;
    public static final int INPUTCODE_BOPOMOFO_LETTER_T = 0x310a;
    public static final int INPUTCODE_BOPOMOFO_LETTER_N = 0x310b;
    public static final int INPUTCODE_BOPOMOFO_LETTER_L = 0x310c;
    public static final int INPUTCODE_BOPOMOFO_LETTER_G = 0x310d;
    public static final int INPUTCODE_BOPOMOFO_LETTER_K = 0x310e;
    public static final int INPUTCODE_BOPOMOFO_LETTER_H = 0x310f;
    public static final int INPUTCODE_BOPOMOFO_LETTER_J = 0x3110;
    public static final int INPUTCODE_BOPOMOFO_LETTER_Q = 0x3111;
    public static final int INPUTCODE_BOPOMOFO_LETTER_X = 0x3112;
    public static final int INPUTCODE_BOPOMOFO_LETTER_ZH = 0x3113;
    public static final int INPUTCODE_BOPOMOFO_LETTER_CH = 0x3114;
    public static final int INPUTCODE_BOPOMOFO_LETTER_SH = 0x3115;
    public static final int INPUTCODE_BOPOMOFO_LETTER_R = 0x3116;
    public static final int INPUTCODE_BOPOMOFO_LETTER_Z = 0x3117;
    public static final int INPUTCODE_BOPOMOFO_LETTER_C = 0x3118;
    public static final int INPUTCODE_BOPOMOFO_LETTER_S = 0x3119;
    public static final int INPUTCODE_BOPOMOFO_LETTER_A = 0x311a;
    public static final int INPUTCODE_BOPOMOFO_LETTER_O = 0x311b;
    public static final int INPUTCODE_BOPOMOFO_LETTER_E = 0x311c;
    public static final int INPUTCODE_BOPOMOFO_LETTER_EH = 0x311d;
    public static final int INPUTCODE_BOPOMOFO_LETTER_AI = 0x311e;
    public static final int INPUTCODE_BOPOMOFO_LETTER_EI = 0x311f;
    public static final int INPUTCODE_BOPOMOFO_LETTER_AU = 0x3120;
    public static final int INPUTCODE_BOPOMOFO_LETTER_OU = 0x3121;
    public static final int INPUTCODE_BOPOMOFO_LETTER_AN = 0x3122;
    public static final int INPUTCODE_BOPOMOFO_LETTER_EN = 0x3123;
    public static final int INPUTCODE_BOPOMOFO_LETTER_ANG = 0x3124;
    public static final int INPUTCODE_BOPOMOFO_LETTER_ENG = 0x3125;
    public static final int INPUTCODE_BOPOMOFO_LETTER_ER = 0x3126;
    public static final int INPUTCODE_BOPOMOFO_LETTER_I = 0x3127;
    public static final int INPUTCODE_BOPOMOFO_LETTER_U = 0x3128;
    public static final int INPUTCODE_BOPOMOFO_LETTER_IU = 0x3129;
    /**
     * Shares the value 0x60 with INPUTCODE_STROKE_SEPARATOR, so a code of 0x60 cannot tell the two
     * apart by value alone.
     */
    public static final int INPUTCODE_DELIMITER = 0x60;

    /**
     * The tone codes are not contiguous (0x2c7, 0x2c9, 0x2ca, 0x2cb, 0x2d9), so they must be
     * matched one by one rather than by range.
     */
    public static final int INPUTCODE_BOPOMOFO_THIRD_TONE = 0x2c7;
    public static final int INPUTCODE_BOPOMOFO_SECOND_TONE = 0x2ca;
    public static final int INPUTCODE_BOPOMOFO_FOURTH_TONE = 0x2cb;
    public static final int INPUTCODE_BOPOMOFO_FIRST_TONE = 0x2c9;
    public static final int INPUTCODE_BOPOMOFO_FIFTH_TONE = 0x2d9;

    /**
     * The declaration order does not follow the numeric order: NA 0x31cf is lowest, then HENG
     * 0x31d0, SHU 0x31d1, PIE 0x31d3 and ZHE 0x31d5.
     */
    public static final int INPUTCODE_STROKE_SHU = 0x31d1;
    public static final int INPUTCODE_STROKE_HENG = 0x31d0;
    public static final int INPUTCODE_STROKE_PIE = 0x31d3;
    public static final int INPUTCODE_STROKE_NA = 0x31cf;
    public static final int INPUTCODE_STROKE_ZHE = 0x31d5;
    public static final int INPUTCODE_STROKE_SEPARATOR = 0x60;

    /**
     * The char literal widens to the int 42.
     */
    public static final int INPUTCODE_STROKE_WILDCARD = '*';

    /**
     * Null until the first addPrecise or setPrecises call; the same holds for the three lists
     * below.
     */
    private List<Character> precises;
    private List<Character> corrections;
    private List<Character> verticalCorrections;
    private List<Character> symbols;

    /**
     * Leaves all four lists null, so each getter returns null until something is added or set.
     */
    public Input() {
    }

    /**
     * Stores the caller's lists by reference, so later add calls append to those same lists and
     * the caller sees the change.
     */
    public Input(List<Character> precises, List<Character> corrections,
            List<Character> verticalCorrections, List<Character> symbols) {
        this.precises = precises;
        this.corrections = corrections;
        this.verticalCorrections = verticalCorrections;
        this.symbols = symbols;
    }

    /**
     * Appends in call order and keeps duplicates and null elements, since ArrayList accepts both.
     */
    public void addPrecise(Character precise) {
        if (null == precises) {
            precises = new ArrayList<Character>();
        }
        precises.add(precise);
    }

    public void addCorrection(Character correction) {
        if (null == corrections) {
            corrections = new ArrayList<Character>();
        }
        corrections.add(correction);
    }

    public void addVerticalCorrection(Character verticalCorrection) {
        if (null == verticalCorrections) {
            verticalCorrections = new ArrayList<Character>();
        }
        verticalCorrections.add(verticalCorrection);
    }

    public void addSymbol(Character symbol) {
        if (null == symbols) {
            symbols = new ArrayList<Character>();
        }
        symbols.add(symbol);
    }

    /**
     * Returns the live list or null; changing the returned list changes this Input.
     */
    public List<Character> getPrecises() {
        return precises;
    }

    /**
     * Passing null puts the list back in its unset state, and the next addPrecise then starts a
     * fresh ArrayList.
     */
    public void setPrecises(List<Character> precises) {
        this.precises = precises;
    }

    public List<Character> getCorrections() {
        return corrections;
    }

    public void setCorrections(List<Character> corrections) {
        this.corrections = corrections;
    }

    public List<Character> getVerticalCorrections() {
        return verticalCorrections;
    }

    public void setVerticalCorrections(List<Character> verticalCorrections) {
        this.verticalCorrections = verticalCorrections;
    }

    public List<Character> getSymbols() {
        return symbols;
    }

    public void setSymbols(List<Character> symbols) {
        this.symbols = symbols;
    }

}
