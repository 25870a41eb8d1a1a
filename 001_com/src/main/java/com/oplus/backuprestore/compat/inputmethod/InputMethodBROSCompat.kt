/*
 * Reports input methods as unsupported: both IDs are null and both checks return false.
 */
package com.oplus.backuprestore.compat.inputmethod

class InputMethodBROSCompat : InputMethodBRCompat() {
    override val inputMethodId: String?
        get() = null
    override val defaultInputMethodId: String?
        get() = null

    override fun isDefaultInputMethod() = false

    override fun isInputMethodSupported(): Boolean = false
}
