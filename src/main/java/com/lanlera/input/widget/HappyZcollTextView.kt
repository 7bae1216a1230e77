package com.lanlera.input.widget

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * The watermark text view. Its look comes from the theme of the context it is given; the
 * typeface stays the default one, as the assets hold no text font.
 */
class HappyZcollTextView(context: Context) : AppCompatTextView(context)
