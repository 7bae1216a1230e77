/*
 * Holds the code, message and payload of one API response. code has a setter but no getter, so
 * callers see it only through isSuccess.
 */
package com.lanlera.input.base.net;

/**
 * Envelope of the main API, {"code":200,"msg":...,"data":...}. Only code 200 counts as success.
 */
public class BaseData<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // Any other code is a failure, including 0 when the field was never set.
        return code == 200;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
