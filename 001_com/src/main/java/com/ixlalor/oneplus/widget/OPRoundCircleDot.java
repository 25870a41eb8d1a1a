/*
 * Draws one filled circle whose radius is fixed in init from a product check. The starting color
 * is the inactive indicator color until setColor replaces it. onMeasure asks for the circle's
 * diameter plus padding, but it uses the parent's exact size when one is given.
 */
package com.ixlalor.oneplus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlalor.backuprestore.R;
import com.ixlalor.oneplus.utils.CheckUtils;

public class OPRoundCircleDot extends View {

    public Paint p = new Paint();
    public float radius;

    public OPRoundCircleDot(Context context) {
        super(context);
        init();
    }

    public OPRoundCircleDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OPRoundCircleDot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * CheckUtils.isBillie2Products decides which of the two pixel radii is used; nothing else in
     * this view changes the radius later.
     */
    public final void init() {
        if (CheckUtils.isBillie2Products()) {
            radius = 8.675f;
        } else {
            radius = 13.125f;
        }
        p.setColor(getContext().getResources().getColor(R.color.op_top_indicator_dot_off_bg_color));
        p.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is centered at (radius, radius), so its bounding square sits at the view's
        // top-left corner.
        canvas.drawCircle(radius, radius, radius, p);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int widthMode;
        int heightSize;
        int heightMode;

        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The desired size is the diameter plus padding on each axis, truncated to int.
        int width = (int) (radius * 2 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom());

        // EXACTLY keeps the given size, and AT_MOST caps the desired size at the limit.
        // UNSPECIFIED falls through and keeps the spec's own size rather than the desired one.
        if (widthMode == MeasureSpec.EXACTLY) {
            // exact size is used as given
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(widthSize, width);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            // exact size is used as given
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(heightSize, height);
        }

        setMeasuredDimension(widthSize, heightSize);

    }

    /**
     * The paint keeps the color for later draws, and invalidate schedules a redraw so the change
     * shows.
     */
    public void setColor(int color) {
        p.setColor(color);
        invalidate();
    }
}
