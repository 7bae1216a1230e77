/*
 * Adds no behaviour; only the context-and-attributes constructor that layout inflation uses
 * exists.
 */
package com.lanlera.input.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class PITextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
