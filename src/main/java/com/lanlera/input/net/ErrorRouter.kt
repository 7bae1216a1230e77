/*
 * Any nonzero code becomes a Throwable carrying the server's message, and zero means success.
 */
package com.lanlera.input.net

object ErrorRouter {
    fun route(resp: Resp<*>): Throwable? {
        return when {
            resp.code != 0 -> Throwable(resp.message)
            else -> null
        }
    }
}
