package com.ixlalor.oneplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text row with an icon at its start and one at its end, given in the layout as the start and
 * end compound drawables.
 */
public class OPTwoIconTextView extends TextView {

    public OPTwoIconTextView(Context context) {
        super(context);
    }

    public OPTwoIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both icons come only from the layout's compound drawables; this class draws nothing of its
     * own.
     */
    public OPTwoIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
