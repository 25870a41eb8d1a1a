// Stand-in for the vendor UI library's COUIThemeOverlay (com.garberex.appcompat): lays the vendor
// theme attributes (colours, widget styles) over an activity's theme.
package com.garberex.appcompat.theme;

import android.content.Context;

import coui.support.appcompat.R;

/**
 * Adds the values of the style ThemeOverlay.COUI to a context's theme; values the theme already
 * sets are kept.
 */
public final class COUIThemeOverlay {

    private static final COUIThemeOverlay INSTANCE = new COUIThemeOverlay();

    private COUIThemeOverlay() {
    }

    public static COUIThemeOverlay getInstance() {
        return INSTANCE;
    }

    /**
     * Call before the views are inflated, so they resolve the added attributes.
     */
    public void applyThemeOverlays(Context context) {
        context.getTheme().applyStyle(R.style.ThemeOverlay_COUI, false);
    }
}
