// Stands in for the system-bar tint library (SystemBarTintManager of
// com.readystatesoftware.systembartint, kept by the older app in its activity package), which no
// registry serves here. It tints the window's status and navigation bars through the window's
// own bar colours.
package com.ixlalor.backuprestore.activity;

import android.app.Activity;
import android.graphics.Color;

public class SystemBarTintManager {
    /**
     * Largest difference per colour channel at which two colours count as similar.
     */
    public static final int SIMILAR_CHANNEL_DISTANCE = 16;

    private final Activity activity;
    private boolean statusBarTint;
    private boolean navigationBarTint;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTint = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        navigationBarTint = enabled;
    }

    /**
     * Colours the bars whose tint is enabled.
     */
    public void setTintColor(int color) {
        if (statusBarTint) {
            activity.getWindow().setStatusBarColor(color);
        }
        if (navigationBarTint) {
            activity.getWindow().setNavigationBarColor(color);
        }
    }

    public static boolean isSimilarColor(int first, int second) {
        return Math.abs(Color.red(first) - Color.red(second)) <= SIMILAR_CHANNEL_DISTANCE
                && Math.abs(Color.green(first) - Color.green(second)) <= SIMILAR_CHANNEL_DISTANCE
                && Math.abs(Color.blue(first) - Color.blue(second)) <= SIMILAR_CHANNEL_DISTANCE;
    }
}
