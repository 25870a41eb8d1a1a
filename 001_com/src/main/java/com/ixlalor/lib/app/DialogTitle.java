/*
 * Lets a TextView dialog title that was ellipsized on its last line grow to at most four lines.
 * When that happens it applies the OPTextAppearance text size, if one is set, and measures again.
 */
package com.ixlalor.lib.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import common.base.res.Styleables;

public class DialogTitle extends TextView {
    public DialogTitle(Context context) {
        super(context);
    }

    public DialogTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                // An ellipsis count above zero on the last line means the text was cut off in this
                // measure pass.
                if (layout.getEllipsisCount(lineCount - 1) > 0) {
                    setSingleLine(false);
                    setMaxLines(4);
                    // A null AttributeSet makes the values come from the theme; the TypedArray
                    // must be recycled after use.
                    TypedArray a = getContext().obtainStyledAttributes((AttributeSet) null, Styleables.OPTextAppearance);
                    int textSize = a.getDimensionPixelSize(Styleables.OPTextAppearance_android_textSize, 0);
                    if (textSize != 0) {
                        setTextSize(0, (float) textSize);
                    }
                    a.recycle();
                    // Measures again so the new line mode and text size decide the final size.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
