/*
 * Subclasses supply only onClick; the flag is cleared after super, which sets the link colour and
 * the underline.
 */
package com.lanlera.input.widget

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A link span drawn in the link colour but without the underline.
 */
abstract class ClickableSpanNoUnderline : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
    }
}
