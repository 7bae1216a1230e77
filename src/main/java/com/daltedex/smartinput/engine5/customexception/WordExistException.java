/*
 * Checked exception with a message and an optional cause, which callers must catch or declare.
 */
package com.daltedex.smartinput.engine5.customexception;

/**
 * Thrown when a word already exists.
 */
public class WordExistException extends Exception {

    public WordExistException(String message) {
        super(message);
    }

    public WordExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
