/*
 * Logged at debug priority; planted Timber trees decide what appears.
 */
package com.lanlera.input.utils

import timber.log.Timber

/**
 * Writes the lines of RxLogInterceptor to Timber under the "RxHttp" tag.
 */
class RxHttpLogger {
    fun log(message: String) {
        Timber.tag("RxHttp").d(message)
    }
}
