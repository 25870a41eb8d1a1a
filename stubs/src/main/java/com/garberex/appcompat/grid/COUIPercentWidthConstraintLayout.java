// Stand-in for the vendor UI library's COUIPercentWidthConstraintLayout (com.garberex.appcompat):
// the page container, a plain ConstraintLayout here.
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * ConstraintLayout used as the root of list items and pages.
 */
public class COUIPercentWidthConstraintLayout extends ConstraintLayout {

    public COUIPercentWidthConstraintLayout(Context context) {
        super(context);
    }

    public COUIPercentWidthConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
