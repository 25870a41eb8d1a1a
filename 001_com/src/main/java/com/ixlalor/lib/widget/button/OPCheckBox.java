/*
 * A tri-state check box whose constructors chain to the four-argument one, supplying the platform
 * check box style attribute and a fixed check box style resource. Both setChecked overloads end in
 * the tri-state setter, and accessibility events and node info report this class's name.
 */
package com.ixlalor.lib.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import shared.platform.res.Styles;
import shared.platform.ui.widget.button.TriStateCompoundButton;
import shared.platform.ui.widget.util.ThemeUtils;

public class OPCheckBox extends TriStateCompoundButton {

    public OPCheckBox(Context context) {
        this(context, null);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(OPCheckBox.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(OPCheckBox.class.getName());
    }

    /**
     * Boxes the primitive and passes it to the Boolean overload, so plain boolean callers take the
     * same tri-state path.
     */
    @Override
    public void setChecked(boolean checked) {
        setChecked(Boolean.valueOf(checked));
    }

    public OPCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public void setChecked(Boolean checked) {
        setTriStateChecked(checked);
    }

    public OPCheckBox(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, Styles.Oneplus_DeviceDefault_Widget_Material_CompoundButton_CheckBox_Special);
    }

    public OPCheckBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The parent receives ThemeUtils' resolution of defStyle, not defStyle itself, together
        // with the style resource chosen above.
        super(context, attrs, ThemeUtils.resolveStyleAttr(context, defStyle), defStyleRes);
    }
}
