/*
 * Checked exception carrying a reason message and an optional cause, which callers must catch or
 * declare.
 */
package com.daltedex.smartinput.engine5.customexception;

public class InvalidExpandResultException extends Exception{
    public InvalidExpandResultException(String reason) {
        super(reason);
    }

    public InvalidExpandResultException(String reason, Throwable throwable) {
        super(reason, throwable);
    }
}
