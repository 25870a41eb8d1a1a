// Stand-in for the vendor UI library's COUIPageIndicator (com.garberex.appcompat): a row of dots,
// one per page, the current page's dot highlighted; tapping a dot reports its page.
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Page dots for a pager; feed it the pager's callbacks.
 */
public class COUIPageIndicator extends LinearLayout {

    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_MARGIN_DP = 4;
    private static final float UNSELECTED_ALPHA = 0.3f;

    /**
     * Told which page's dot was tapped.
     */
    public interface OnDotClickListener {
        void onClick(int position);
    }

    private OnDotClickListener mOnDotClickListener;
    private int mCurrentPosition;

    public COUIPageIndicator(Context context) {
        super(context);
        init();
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public COUIPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows one dot per page; the first page is current.
     */
    public void setDotsCount(int count) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(DOT_SIZE_DP * density);
        int margin = Math.round(DOT_MARGIN_DP * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(Color.DKGRAY);
            dot.setBackground(shape);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            final int position = i;
            dot.setOnClickListener(v -> {
                if (mOnDotClickListener != null) {
                    mOnDotClickListener.onClick(position);
                }
            });
            addView(dot, lp);
        }
        mCurrentPosition = 0;
        updateDots();
    }

    public void setOnDotClickListener(OnDotClickListener listener) {
        mOnDotClickListener = listener;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The dots change on page selection only.
    }

    public void onPageSelected(int position) {
        mCurrentPosition = position;
        updateDots();
    }

    public void onPageScrollStateChanged(int state) {
        // The dots change on page selection only.
    }

    private void updateDots() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == mCurrentPosition ? 1f : UNSELECTED_ALPHA);
        }
    }
}
