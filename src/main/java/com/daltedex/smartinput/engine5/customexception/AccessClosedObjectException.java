/*
 * Unchecked exception that FDImageDescriptor and MMapImageDescriptor throw when their native
 * handle is already zero.
 */
package com.daltedex.smartinput.engine5.customexception;

public class AccessClosedObjectException extends RuntimeException{
    public AccessClosedObjectException(String reason) {
        super(reason);
    }

    public AccessClosedObjectException(String reason, Throwable throwable) {
        super(reason, throwable);
    }
}
