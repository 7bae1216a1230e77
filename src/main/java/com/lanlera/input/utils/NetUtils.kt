/*
 * Gives an OkHttp media type from a file path's extension. When the extension is missing or
 * unknown, it falls back to application/octet-stream.
 */
package com.lanlera.input.utils

import android.webkit.MimeTypeMap
import okhttp3.MediaType
import java.io.File

object NetUtils {
    private fun mimeType(url: String): MediaType? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        val type =
            extension?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) } ?: "application/octet-stream"
        return MediaType.parse(type)
    }

    fun mimeType(file: File): MediaType? {
        return mimeType(file.absolutePath)
    }
}
