/*
 * Holds a single MD5 hex helper.
 */
package com.lanlera.input.utils

import java.security.MessageDigest

object EncryptUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex digits.
     */
    fun md5Hex(data: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
        // "%02x" prints a signed byte as unsigned and zero-pads it, e.g. -1 as "ff" and 10 as
        // "0a".
        return digest.joinToString("") { "%02x".format(it) }
    }
}
