/*
 * Makes part of a TextView's text clickable. buildSpannable attaches a ClickSpan over the first
 * occurrence of clickableText, and setupClickableText installs the result with styling and a
 * LinkMovementMethod so that taps reach the span. The span's click action resets the pressed state
 * and the text before running the caller's onClick.
 */
package com.oplus.phoneclone.utils

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.foundation.activity.view.ClickSpan as TextClickSpan

object TextSpanUtils {
    const val TAG = "TextSpanUtils"

    @JvmStatic
    private fun buildSpannable(fullText: String?, clickableText: String?, span: TextClickSpan): SpannableStringBuilder {
        return try {
            if (fullText.isNullOrEmpty() || clickableText.isNullOrEmpty()) {
                SpannableStringBuilder(fullText ?: "")
            } else {
                val startIndex = fullText.indexOf(clickableText)
                if (startIndex == -1) {
                    SpannableStringBuilder(fullText)
                } else {
                    val endIndex = startIndex + clickableText.length
                    SpannableStringBuilder(fullText).apply {
                        setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtils.e(TAG, "decorateStringBuilder e:$e")
            SpannableStringBuilder(fullText ?: "")
        }
    }

    @JvmStatic
    fun setupClickableText(
        textView: TextView,
        fullText: String?,
        clickableText: String?,
        click: Int,
        textColor: Int,
        onClick: () -> Unit,
    ) {
        if (fullText.isNullOrEmpty() || clickableText.isNullOrEmpty()) {
            LogUtils.w(TAG, "setupClickableSpan: fullText or clickableText is empty")
            return
        }

        val context = textView.context
        val clickSpan = TextClickSpan(context, click)
        val spannable = buildSpannable(fullText, clickableText, clickSpan)
        // The action is attached after the spannable exists because the click handler needs that
        // same spannable to put it back on the view.
        clickSpan.setClickAction { resetSpanClick(textView, spannable, onClick) }

        textView.run {
            visibility = View.VISIBLE
            setTextColor(textColor)
            isPressed = false
            text = spannable
            // A transparent highlight hides the background LinkMovementMethod draws while the span
            // is pressed.
            highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
            // Without a LinkMovementMethod, the TextView would not deliver taps to the span.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Clearing isPressed and setting the same spannable again returns the view to its unpressed
     * look before the caller's action runs.
     */
    private fun resetSpanClick(textView: TextView, spannable: SpannableStringBuilder, onClick: () -> Unit) {
        textView.isPressed = false
        textView.text = spannable
        LogUtils.d(TAG, "setSpanClickListener: reset pressed state")
        onClick()
    }
}
