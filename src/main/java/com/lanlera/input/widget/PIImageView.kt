/*
 * Adds no behaviour; @JvmOverloads adds the context-only constructor SimplePhotoPagerAdapter uses.
 */
package com.lanlera.input.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PIImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
