package com.oplus.backuprestore.common.extension

import android.widget.TextView

/** Sets the text unless it is the same already, so an unchanged text causes no new layout. */
fun TextView.setTextSafely(text: CharSequence?) {
    // Plain strings are compared, so a text that differs only in spans or styling is not set.
    if (this.text?.toString() != text?.toString()) {
        this.text = text
    }
}
