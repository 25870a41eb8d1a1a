/*
 * Draws a horizontal progress fill confined to the outline of a supplied nine-patch background.
 * Callers set the background, the corner style and a percent. Drawing reads the nine-patch outline
 * into a rectangle and sizes the fill as that width times the percent, starting at the left edge,
 * or ending at the right edge in right-to-left locales. The fill is clipped to a path whose
 * rounded corners depend on the style. Nothing is drawn until a background is set and the percent
 * is above zero, and geometry objects are allocated once and reused on every draw.
 */
package com.oplus.foundation.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.DimenUtils;
import com.oplus.foundation.utils.OutlineUtils;

import java.util.Locale;

public class ProgressView extends View {
    /**
     * Corner styles accepted by setProgressType; any other value, including the default 0, leaves
     * the clip path empty.
     */
    private static final int ALL_CORNERS = 1;
    private static final int TOP_CORNERS = 2;
    private static final int NO_CORNER = 3;
    private static final int BOTTOM_CORNERS = 4;

    private Paint paint;
    private float progressPercent;
    private int progressType;
    private int cornerRadius;
    private boolean isRtl;
    private int bottomPadding; //底部背景框裁剪区域的增高量

    private NinePatchDrawable backgroundNinepatch;
    private Rect backgroundRect;
    private Rect progressRect;  //进度区域
    private RectF clipRectF;
    private Path clipPath;
    private Outline outline;
    private float[] topRadii;
    private float[] bottomRadii;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Direction is read once from the default locale at construction, not from the view's
        // layout direction, so later locale changes do not reach this instance.
        isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.progress_drawable_color));
        cornerRadius = DimenUtils.INSTANCE.getDimensionPixelSize(context, R.dimen.progress_drawable_corner_size);

        // Only exact screen widths of 720 and 540 pixels get extra bottom padding; every other
        // width keeps 0.
        if (context.getResources().getDisplayMetrics().widthPixels == 720) {
            bottomPadding = 7;
        } else if (context.getResources().getDisplayMetrics().widthPixels == 540) {
            bottomPadding = 13;
        }

        clipRectF = new RectF();
        progressRect = new Rect();
        backgroundRect = new Rect();
        outline = new Outline();
        clipPath = new Path();

        // Radii arrays hold x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // these round only the top two or only the bottom two corners.
        topRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
        bottomRadii = new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, 0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Writing the test as !(progressPercent > 0) also rejects NaN, which the range checks in
        // setProgressPercent let through.
        if (backgroundNinepatch == null || !(progressPercent > 0)) {
            return;
        }

        // 获取 NinePatch 的轮廓区域
        backgroundNinepatch.getOutline(outline);
        OutlineUtils.getOutlineRect(outline, backgroundRect);
        backgroundRect.bottom += bottomPadding;
        clipRectF.set(backgroundRect);

        int progressWidth = backgroundRect.right - backgroundRect.left;
        // The cast truncates toward zero: a 300-pixel-wide outline at 0.5 gives a 150-pixel fill,
        // and at 0.999 gives 299.
        int curProgress = (int)(progressWidth * progressPercent);

        // 设置进度区域（填充区域）的 Rect
        if (!isRtl) {
            // Left-to-right fill grows rightward from the outline's left edge and spans its full
            // height, including the added bottom padding.
            progressRect.set(backgroundRect.left, backgroundRect.top, backgroundRect.left + curProgress, backgroundRect.bottom);
        } else {
            progressRect.set(progressWidth - curProgress, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);
        }

        // 对 Canvas 做裁剪，保证填充区域的圆角边界不会给超出
        clipPath.reset();
        switch (progressType) {
            case ALL_CORNERS:
                clipPath.addRoundRect(clipRectF, cornerRadius, cornerRadius, Path.Direction.CW);
                break;
            case TOP_CORNERS:
                clipPath.addRoundRect(clipRectF, topRadii, Path.Direction.CW);
                break;
            case NO_CORNER:
                clipPath.addRect(clipRectF, Path.Direction.CW);
                break;
            case BOTTOM_CORNERS:
                clipPath.addRoundRect(clipRectF, bottomRadii, Path.Direction.CW);
                break;
            default:
                break;
        }

        // Clipping before drawing lets the square-ended fill rectangle take on the chosen rounded
        // corners wherever it reaches them.
        canvas.clipPath(clipPath);
        canvas.drawRect(progressRect, paint);
    }

    public void setProgressPercent(float percent) {
        // Values are clamped to 0..1, and a redraw is requested only while visible; otherwise the
        // stored value appears on the next draw.
        if (percent < 0) {
            percent = 0f;
        } else if (percent > 1f) {
            percent = 1f;
        }
        this.progressPercent = percent;
        if (getVisibility() == View.VISIBLE) {
            invalidate();
        }
    }

    /**
     * Takes effect on the next draw, since no invalidate is issued here; the same holds for
     * setBackgroundNinepatch.
     */
    public void setProgressType(int progressType) {
        this.progressType = progressType;
    }

    public float getCurrentPercent() {
        return progressPercent;
    }

    public void setBackgroundNinepatch(NinePatchDrawable backgroundNinepatch) {
        this.backgroundNinepatch = backgroundNinepatch;
    }

}
