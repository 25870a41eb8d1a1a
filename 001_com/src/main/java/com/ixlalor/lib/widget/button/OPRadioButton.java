/*
 * A tri-state radio button set up the same way as the check box. Its constructors chain to the
 * four-argument one with the platform radio button style attribute and a fixed style resource, and
 * accessibility events and node info carry this class's name.
 */
package com.ixlalor.lib.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import shared.platform.res.Styles;
import shared.platform.ui.widget.button.TriStateCompoundButton;
import shared.platform.ui.widget.util.ThemeUtils;

public class OPRadioButton extends TriStateCompoundButton {

    public OPRadioButton(Context context) {
        this(context, null);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(OPRadioButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(OPRadioButton.class.getName());
    }

    /**
     * Toggling only acts while unchecked, so a click can check the button but never clear it. For
     * example, a checked button ignores the call, while an unchecked one goes through the parent
     * toggle.
     */
    @Override
    public void toggle() {
        if (!isChecked()) {
            super.toggle();
        }
    }

    public OPRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public OPRadioButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, Styles.Oneplus_DeviceDefault_Widget_Material_CompoundButton_RadioButton);
    }

    public OPRadioButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, ThemeUtils.resolveStyleAttr(context, defStyle), defStyleRes);
    }
}
