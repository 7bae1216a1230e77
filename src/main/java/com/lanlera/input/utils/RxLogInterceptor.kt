/*
 * Wraps each OkHttp call: logs the request, times chain.proceed, then logs the response; a call
 * that throws propagates and leaves only the request line.
 */
package com.lanlera.input.utils

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs one line per request and one per response, with its code and time taken.
 */
class RxLogInterceptor(private val logger: RxHttpLogger) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logger.log("--> ${request.method()} ${request.url()}")
        val start = System.nanoTime()
        val response = chain.proceed(request)
        // Truncated to whole milliseconds: 2,999,999 ns gives 2.
        val tookMs = (System.nanoTime() - start) / 1000000
        logger.log("<-- ${response.code()} ${response.request().url()} (${tookMs}ms)")
        return response
    }
}
