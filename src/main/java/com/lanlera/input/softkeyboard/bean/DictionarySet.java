/*
 * Holds one English and one Chinese dictionary as public, mutable fields.
 */
package com.lanlera.input.softkeyboard.bean;

import com.daltedex.smartinput.engine5.Dictionary;

public class DictionarySet {
    public Dictionary EnglishDictionary;
    public Dictionary ChineseDictionary;
}
