/*
 * Adds device headers to every outgoing request. It copies the request's headers, appends hyHeader
 * and proceeds with the rebuilt request.
 */
package com.lanlera.input.net

import com.lanlera.input.utils.AppEnv
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        // addAll appends, so a name the request already carries is sent twice rather than
        // replaced.
        val headers = chain?.request()?.headers()?.newBuilder()?.addAll(
                Headers.of(hyHeader))?.build()

        return headers?.let {
            chain?.proceed(
                    chain.request().newBuilder().headers(it).build()
            )
        } ?: Response.Builder().build()
    }

    companion object {
        /**
         * A getter, so the map is rebuilt from AppEnv on each request rather than fixed once.
         */
        val hyHeader: Map<String, String>
            get() = mapOf(
                    "platform" to AppEnv.platform,
                    "app_version" to AppEnv.getAppVersion(),
                    "sys_version" to AppEnv.getSysVersion(),
                    "device_id" to AppEnv.getDeviceId()
            )

    }
}
