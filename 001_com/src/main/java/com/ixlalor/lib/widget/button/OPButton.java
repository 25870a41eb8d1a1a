/*
 * A button built on TextView whose constructors chain down to the four-argument one, filling in no
 * attributes, then the platform button style attribute, then a fixed button style resource. The
 * last step resolves the style attribute through ThemeUtils before TextView applies it.
 */
package com.ixlalor.lib.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;
import android.widget.TextView;

import shared.platform.res.Styles;
import shared.platform.ui.widget.util.ThemeUtils;

@RemoteViews.RemoteView
public class OPButton extends TextView {

    public OPButton(Context context) {
        this(context, null);
    }

    /**
     * Reports OPButton to accessibility services instead of the TextView class name.
     */
    @Override
    public CharSequence getAccessibilityClassName() {
        return OPButton.class.getName();
    }

    public OPButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public OPButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, Styles.OnePlus_DeviceDefault_Widget_Material_Button);
    }

    public OPButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, ThemeUtils.resolveStyleAttr(context, defStyle), defStyleRes);
    }
}
