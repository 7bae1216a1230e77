/*
 * Global helpers: stringOf reads a string resource through App.current, and jsonOf builds a
 * fastjson JSONObject from key/value pairs.
 */
package com.lanlera.input.extension

import androidx.annotation.StringRes
import com.alibaba.fastjson.JSONObject
import com.lanlera.input.app.App

fun stringOf(@StringRes stringRes: Int) = App.current.getString(stringRes)

/**
 * A repeated key keeps the later value; for example, jsonOf("a" to 1, "a" to 2) gives {"a":2}.
 */
fun jsonOf(vararg pairs: Pair<String, Any?>) = JSONObject().also {
    pairs.forEach {
        (key, value) -> it.put(key, value)
    }
}
