// Stand-in for the vendor UI library's COUIChangeTextUtil (com.garberex.appcompat): keeps a text
// readable but bounded when the user picks a large system font size.
package com.garberex.appcompat.util;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * Font-size helpers.
 */
public final class COUIChangeTextUtil {

    /**
     * Largest font scale allowed per level: level 1 keeps the normal size, each further level
     * allows a larger scale.
     */
    private static final float[] MAX_SCALE_BY_LEVEL = {1.0f, 1.0f, 1.15f, 1.3f, 1.5f, 2.0f};

    private COUIChangeTextUtil() {
    }

    /**
     * Caps the text's scaling by the system font size at the given level (1 to 5); a text that the
     * system font scale enlarges beyond the cap is set back to the capped size.
     */
    public static void adaptFontSize(TextView textView, int level) {
        float fontScale = textView.getResources().getConfiguration().fontScale;
        int index = Math.max(1, Math.min(level, MAX_SCALE_BY_LEVEL.length - 1));
        float maxScale = MAX_SCALE_BY_LEVEL[index];
        if (fontScale <= maxScale || fontScale <= 0f) {
            return;
        }
        float baseSize = textView.getTextSize() / fontScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * maxScale);
    }
}
