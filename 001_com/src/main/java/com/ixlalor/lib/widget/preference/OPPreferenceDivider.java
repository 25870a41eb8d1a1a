/*
 * A preference category that only swaps in the divider layout. Each of its three constructors runs
 * the parent constructor first and then sets the layout, so the divider layout replaces whatever
 * layout the parent set.
 */
package com.ixlalor.lib.widget.preference;

import android.content.Context;
import android.util.AttributeSet;

import common.base.res.Layouts;

import com.ixlalor.lib.preference.PreferenceCategory;

public class OPPreferenceDivider extends PreferenceCategory {

    public OPPreferenceDivider(Context context) {
        super(context);
        initDividerLayout(context);
    }

    public final void initDividerLayout(Context context) {
        setLayoutResource(Layouts.op_ctrl_preference_divider);
    }

    public OPPreferenceDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDividerLayout(context);
    }

    public OPPreferenceDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDividerLayout(context);
    }
}
