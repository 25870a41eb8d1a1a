// Stand-in for the vendor UI library's COUIToolbar (com.garberex.appcompat): an androidx Toolbar
// whose title can be centred.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar of the app's pages; with the centre style the title sits in the middle of the bar.
 */
public class COUIToolbar extends Toolbar {

    private boolean mIsTitleCenterStyle;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tints the navigation (back) icon with the colour.
     */
    public void tintNavigationIconDrawable(int color) {
        android.graphics.drawable.Drawable icon = getNavigationIcon();
        if (icon != null) {
            icon = icon.mutate();
            icon.setTint(color);
            setNavigationIcon(icon);
        }
    }

    public void setIsTitleCenterStyle(boolean isTitleCenterStyle) {
        mIsTitleCenterStyle = isTitleCenterStyle;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        CharSequence title = getTitle();
        if (!mIsTitleCenterStyle || TextUtils.isEmpty(title)) {
            return;
        }
        // The title view is the Toolbar's own child that shows the title text.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && TextUtils.equals(((TextView) child).getText(), title)) {
                int centredLeft = (getWidth() - child.getWidth()) / 2;
                child.offsetLeftAndRight(centredLeft - child.getLeft());
                break;
            }
        }
    }
}
