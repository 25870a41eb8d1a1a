// Stand-in for the vendor UI library's COUIAlertLinearLayout (com.garberex.appcompat): the root
// panel of an alert dialog; it is the app's COUIGradientLinearLayout (rounded, optional shadow).
package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Root panel of the alert dialog layouts.
 */
public class COUIAlertLinearLayout extends COUIGradientLinearLayout {

    public COUIAlertLinearLayout(Context context) {
        super(context);
    }

    public COUIAlertLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
