/*
 * Typed envelope for the input API's responses: T is the type of data, SimpleResp serves calls
 * whose data is ignored, and ListWrapper carries one page of items.
 */
package com.lanlera.input.net

/**
 * Envelope of the input API, {"code":0,"message":"","data":...}. Code 0 means success (see
 * ErrorRouter).
 */
open class Resp<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null

    /**
     * A response whose data is not read.
     */
    class SimpleResp : Resp<Any>()

    /**
     * One page of a list, {"list":[...]}.
     */
    class ListWrapper<T> {
        var list: List<T>? = null
    }
}
