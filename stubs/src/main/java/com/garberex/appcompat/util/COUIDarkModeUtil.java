// Stand-in for the vendor UI library's COUIDarkModeUtil (com.garberex.appcompat): night-mode check
// and the darkening of a day colour for night mode.
package com.garberex.appcompat.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Night-mode helpers.
 */
public final class COUIDarkModeUtil {

    private COUIDarkModeUtil() {
    }

    public static boolean isNightMode(Context context) {
        int nightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * The night version of a day colour: its lightness is inverted, but kept at least at limit
     * (0 to 1), so white becomes a dark grey rather than black. Alpha and hue are kept.
     */
    public static int makeDarkLimit(int color, float limit) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = Math.max(1f - hsl[2], limit);
        int dark = ColorUtils.HSLToColor(hsl);
        return Color.argb(Color.alpha(color), Color.red(dark), Color.green(dark), Color.blue(dark));
    }
}
