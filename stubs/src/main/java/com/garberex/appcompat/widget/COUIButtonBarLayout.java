// Stand-in for the vendor UI library's COUIButtonBarLayout (com.garberex.appcompat): the button
// row of an alert dialog, which can be forced to stack its buttons.
package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Buttons side by side, or stacked at full width when forced vertical.
 */
public class COUIButtonBarLayout extends LinearLayout {

    public COUIButtonBarLayout(Context context) {
        super(context);
    }

    public COUIButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setForceVertical(boolean forceVertical) {
        setOrientation(forceVertical ? VERTICAL : HORIZONTAL);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.width = forceVertical ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
            lp.weight = forceVertical ? 0f : 1f;
            child.setLayoutParams(lp);
        }
    }
}
