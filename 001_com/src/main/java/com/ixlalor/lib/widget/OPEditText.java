package com.ixlalor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the older screens; with no explicit style attribute, the platform editTextStyle is
 * used.
 */
public class OPEditText extends EditText {

    public OPEditText(Context context) {
        this(context, null);
    }

    public OPEditText(Context context, AttributeSet attrs) {
        // Chaining to editTextStyle, as the platform EditText does, keeps the theme's text-field
        // look when the layout gives no style.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public OPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
