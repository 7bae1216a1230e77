/*
 * Adds no behaviour; its only constructor is the one layout inflation calls.
 */
package com.lanlera.input.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class PIEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
