package com.oplus.bootguide.oldphone.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.LinearLayout
import android.widget.TextView
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.oplus.backuprestore.R

/**
 * The boxes the user types the new phone's PIN into, one digit a box ([CODE_LENGTH] of them),
 * from the soft keyboard (through its input connection) or a pad ([inputText], [deleteText]).
 * When every box is filled the listener gets the code ([OnInputListener.onSuccess]); Enter sends
 * a full code again.
 */
class PhoneCloneCodeInputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    companion object {
        const val CODE_LENGTH = 6
    }

    interface OnInputListener {
        fun onInput()

        fun onSuccess(result: String?)
    }

    private val code = StringBuilder()
    /**
     * The boxes are added in index order with equal weight, so they share the width evenly.
     */
    private val boxes = List(CODE_LENGTH) {
        TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 24f
            setBackgroundResource(R.drawable.quick_setup_code_box)
            addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
    private var listener: OnInputListener? = null
    private var showKeyboard = true

    /** The box the next digit goes into (the last one when all are filled). */
    val currentView: View?
        get() = boxes.getOrNull(minOf(code.length, CODE_LENGTH - 1))

    init {
        // The view must be focusable in touch mode, or a tap cannot give it focus and bring up the
        // keyboard.
        isFocusableInTouchMode = true
        refreshColors()
    }

    fun setOnInputListener(listener: OnInputListener) {
        this.listener = listener
    }

    /** Whether the soft keyboard types into the view (else a pad keyboard of the page does). */
    fun setShowKeyboard(show: Boolean) {
        showKeyboard = show
    }

    fun inputText(text: CharSequence) {
        // Non-digits are dropped, and digits past the sixth are ignored. "12a34567" typed into
        // empty boxes gives "123456".
        text.filter { it.isDigit() }.forEach {
            if (code.length < CODE_LENGTH) code.append(it)
        }
        refresh()
        // onInput fires on every call, even when nothing was added.
        listener?.onInput()
        // This fires on every call while the code is full, so typing into full boxes reports the
        // same code again.
        if (code.length == CODE_LENGTH) {
            listener?.onSuccess(code.toString())
        }
    }

    fun deleteText() {
        // Deleting when the boxes are empty does nothing.
        if (code.isNotEmpty()) code.setLength(code.length - 1)
        refresh()
    }

    /** A wrong code: the boxes empty for the next try. */
    fun onInputError() {
        code.setLength(0)
        refresh()
    }

    fun refreshColors() {
        val color = COUIContextUtil.getAttrColor(context, android.R.attr.textColorPrimary)
        boxes.forEach { it.setTextColor(color) }
    }

    private fun refresh() {
        boxes.forEachIndexed { index, box -> box.text = code.getOrNull(index)?.toString() ?: "" }
    }

    /**
     * When this is false, the soft keyboard does not attach to the view.
     */
    override fun onCheckIsTextEditor(): Boolean = showKeyboard

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        // The keyboard shows digits with a Done action.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE
        return object : BaseInputConnection(this, false) {
            override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
                inputText(text)
                return true
            }

            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                // One digit is removed per character before the cursor. afterLength is ignored
                // because nothing follows the cursor.
                repeat(beforeLength) { deleteText() }
                return true
            }

            override fun sendKeyEvent(event: KeyEvent): Boolean {
                // Only key down is handled, so each key press counts once.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (event.keyCode) {
                        KeyEvent.KEYCODE_DEL -> deleteText()
                        // Enter with a partial code does nothing.
                        KeyEvent.KEYCODE_ENTER -> if (code.length == CODE_LENGTH) listener?.onSuccess(code.toString())
                        else -> if (event.isPrintingKey) inputText(event.unicodeChar.toChar().toString())
                    }
                }
                // Every key event is reported as handled.
                return true
            }
        }
    }
}
