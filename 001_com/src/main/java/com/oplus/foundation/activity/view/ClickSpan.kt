package com.oplus.foundation.activity.view

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat

/**
 * A link inside a text: drawn in the given colour without underline, it runs its action when
 * tapped (the text view needs a LinkMovementMethod).
 */
class ClickSpan(context: Context, colorRes: Int) : ClickableSpan() {

    private val color = ContextCompat.getColor(context, colorRes)
    /**
     * Null until setClickAction is called, so a tap before that does nothing.
     */
    private var action: (() -> Unit)? = null

    fun setClickAction(action: () -> Unit) {
        this.action = action
    }

    override fun onClick(widget: View) {
        action?.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        // Replaces the default link colour and drops the underline the default span draws.
        ds.isUnderlineText = false
    }
}
