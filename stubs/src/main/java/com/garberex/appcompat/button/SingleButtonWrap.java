// Stand-in for the vendor UI library's SingleButtonWrap (com.garberex.appcompat): keeps a page's
// single bottom button at a width that suits the current screen width.
package com.garberex.appcompat.button;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.widget.Button;

/**
 * Sizes one bottom button: on wide screens (600dp and up) it is capped at half the screen width,
 * otherwise it may use the whole width. Re-applied on each configuration change.
 */
public class SingleButtonWrap {

    private static final int WIDE_SCREEN_DP = 600;

    private Button mButton;

    /**
     * @param button the page's bottom button
     * @param type   the kind of page the button sits on; every page is sized alike here
     */
    public SingleButtonWrap(Button button, int type) {
        mButton = button;
        applyWidth(button.getResources().getConfiguration());
    }

    public void onConfigurationChanged(Configuration newConfig) {
        applyWidth(newConfig);
    }

    /**
     * Drops the button; later configuration changes do nothing.
     */
    public void release() {
        mButton = null;
    }

    private void applyWidth(Configuration config) {
        Button button = mButton;
        if (button == null) {
            return;
        }
        DisplayMetrics dm = button.getResources().getDisplayMetrics();
        int screenWidthPx = Math.round(config.screenWidthDp * dm.density);
        if (config.screenWidthDp >= WIDE_SCREEN_DP) {
            button.setMaxWidth(screenWidthPx / 2);
        } else {
            button.setMaxWidth(Integer.MAX_VALUE);
        }
        button.requestLayout();
    }
}
