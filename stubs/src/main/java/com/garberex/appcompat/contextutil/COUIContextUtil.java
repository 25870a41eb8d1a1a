// Stand-in for the vendor UI library's COUIContextUtil (com.garberex.appcompat): colour look-ups
// through the Android theme and resources.
package com.garberex.appcompat.contextutil;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

/**
 * Reads colours from the context's theme or resources.
 */
public final class COUIContextUtil {

    private COUIContextUtil() {
    }

    /**
     * The colour the context's theme gives the attribute, 0 when the theme does not set it.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The colour resource, resolved against the context's theme.
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
