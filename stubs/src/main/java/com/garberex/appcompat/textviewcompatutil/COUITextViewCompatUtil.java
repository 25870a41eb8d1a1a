// Stand-in for the vendor UI library's COUITextViewCompatUtil (com.garberex.appcompat): gives a
// clickable text the theme's pressed ripple.
package com.garberex.appcompat.textviewcompatutil;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Helpers for texts used as buttons.
 */
public final class COUITextViewCompatUtil {

    private COUITextViewCompatUtil() {
    }

    /**
     * Sets the theme's selectable-item background (a ripple when pressed) on the text view.
     */
    public static void setPressRippleDrawable(TextView textView) {
        TypedValue value = new TypedValue();
        if (textView.getContext().getTheme()
                .resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                && value.resourceId != 0) {
            textView.setBackgroundResource(value.resourceId);
        }
    }
}
