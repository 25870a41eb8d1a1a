// Stand-in for the vendor UI library's COUIButton (com.garberex.appcompat): an AppCompatButton that
// can redraw itself after a theme change.
package com.garberex.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button of the app's screens and dialogs.
 */
public class COUIButton extends AppCompatButton {

    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Redraws the button with its current enabled state and drawables, e.g. after the night mode
     * changed or it was disabled.
     */
    public void refresh() {
        refreshDrawableState();
        invalidate();
    }
}
