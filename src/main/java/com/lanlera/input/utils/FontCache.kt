/*
 * Loads typefaces from app assets and keeps each one in a shared map by asset name, so later calls
 * with the same name reuse the loaded Typeface.
 */
package com.lanlera.input.utils

import android.content.Context
import android.graphics.Typeface

class FontCache {
    companion object {
        private val fontCache = HashMap<String, Typeface>()

        fun getTypeface(fontName: String, context: Context): Typeface? {
            var font = fontCache[fontName]
            if (font == null) {
                font = try {
                    Typeface.createFromAsset(context.assets, fontName)
                } catch (e: Exception) {
                    // A failed load returns null and is not cached, so the next call tries again.
                    return null
                }
                fontCache[fontName] = font!!
            }
            return font
        }
    }
}
