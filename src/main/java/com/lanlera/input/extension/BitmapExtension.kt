/*
 * Encodes a Bitmap as JPEG at quality 80 into a byte array and can free the bitmap afterwards.
 */
package com.lanlera.input.extension

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

fun Bitmap.toByteArray(shouldRecycle: Boolean = true): ByteArray {
    val baos = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 80, baos)
    // This runs after compress, so the caller must not use the bitmap again when shouldRecycle is
    // true.
    if (shouldRecycle) recycle()
    val result = baos.toByteArray()
    try {
        baos.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return result
}
