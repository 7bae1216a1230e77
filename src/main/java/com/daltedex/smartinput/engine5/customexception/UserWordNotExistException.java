/*
 * Checked exception carrying a reason message and an optional cause, which callers must catch or
 * declare.
 */
package com.daltedex.smartinput.engine5.customexception;

public class UserWordNotExistException extends Exception{
    public UserWordNotExistException(String reason) {
        super(reason);
    }

    public UserWordNotExistException(String reason, Throwable throwable) {
        super(reason, throwable);
    }
}
