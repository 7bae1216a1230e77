// Stand-in for Anko's dip extension (org.jetbrains.anko, not served on Maven Central): dp to px.
@file:JvmName("DimensionsKt")

package org.jetbrains.anko

import android.content.Context

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
