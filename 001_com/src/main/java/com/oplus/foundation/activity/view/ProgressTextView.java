/*
 * A compat text view subtype with no added behavior; both constructors only forward to the
 * superclass.
 */
package com.oplus.foundation.activity.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ProgressTextView extends AppCompatTextView {

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressTextView(Context context) {
        super(context);
    }

}
