/*
 * Each constructor hands its arguments unchanged to the platform Toolbar, and nothing is added or
 * overridden.
 */
package com.ixlalor.lib.widget.actionbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library screens' toolbar, set as their action bar.
 */
public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr names a theme attribute that holds the default style, used for anything the
     * layout does not set.
     */
    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
