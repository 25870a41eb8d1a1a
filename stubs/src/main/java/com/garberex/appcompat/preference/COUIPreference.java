// Stand-in for the vendor UI library's COUIPreference (com.garberex.appcompat): a plain androidx
// Preference.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

/**
 * Preference row of the app's settings screens.
 */
public class COUIPreference extends Preference {

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
