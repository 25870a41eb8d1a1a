package com.ixlalor.lib.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Titled group of the library's settings screens; its preferences are added with addPreference.
 */
@SuppressWarnings("deprecation")
public class PreferenceCategory extends android.preference.PreferenceCategory {

    public PreferenceCategory(Context context) {
        super(context);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each constructor passes straight through, so a style attribute in the layout supplies the
     * category's defaults.
     */
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
