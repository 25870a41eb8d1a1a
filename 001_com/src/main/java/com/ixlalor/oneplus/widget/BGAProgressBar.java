/*
 * Draws a ProgressBar in one of five styles, chosen from layout attributes. Defaults are set in
 * init, then readAttributes overrides them from XML, and only after that is the shared stroke
 * width worked out. onMeasure and onDraw both branch on the style. System, Comet and Wave fall
 * back to the stock ProgressBar. Horizontal and Circle are drawn here, and each relies on values
 * that onMeasure leaves behind: barWidth for the bar, and arcBounds and the recomputed radius for
 * the ring. updateText rebuilds the percentage string and its pixel bounds before each measure or
 * draw that shows text.
 */
package com.ixlalor.oneplus.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import widget.res.attrs.StyleableAttrs;

public class BGAProgressBar extends ProgressBar {
    public enum ProgressStyle {
        System,
        Horizontal,
        Circle,
        Comet,
        Wave
    }

    /**
     * One Paint is shared by every drawing step, so each step sets its own style, color and width
     * before drawing.
     */
    public Paint paint;
    public ProgressStyle style;

    public int textColor;
    public int textSize;
    public int textGap;
    public int barWidth;
    public int textWidth;
    public int textHeight;
    /**
     * Set by updateText together with textWidth and textHeight, which hold the measured pixel size
     * of this string.
     */
    public String percentText;
    public Rect textBounds = new Rect();

    public int progressColor;
    public int progressWidth;
    public int trackColor;
    public int trackWidth;
    public boolean roundCap;

    public boolean textHidden;

    /**
     * Starts as the default or attribute value, but in Circle style onMeasure overwrites it with
     * the radius that fits the final size.
     */
    public int radius;
    public RectF arcBounds;
    /**
     * The larger of the two stroke widths. It is computed once in the constructor, so changing
     * either width later does not update it.
     */
    public int strokeWidth;

    public BGAProgressBar(Context context) {
        this(context, null);
    }

    public BGAProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    /**
     * The order matters: init sets defaults, readAttributes overrides only the attributes actually
     * present, and strokeWidth is derived last so it reflects the widths given in XML.
     */
    public BGAProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
        readAttributes(context, attrs);

        strokeWidth = Math.max(progressWidth, trackWidth);
    }

    public final void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        style = ProgressStyle.System;
        textColor = Color.parseColor("#70A800");
        textSize = spToPx(context, 10);
        textGap = dpToPx(context, 4);
        progressColor = Color.parseColor("#70A800");
        progressWidth = dpToPx(context, 2);
        trackColor = Color.parseColor("#CCCCCC");
        trackWidth = dpToPx(context, 1);
        roundCap = false;
        textHidden = false;
        radius = dpToPx(context, 16);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        // Only the attributes present in the layout are visited, because getIndexCount and
        // getIndex skip unset entries; recycle hands the array back once they are read.
        TypedArray arr = context.obtainStyledAttributes(attrs, StyleableAttrs.BGAProgressBar);
        int count = arr.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = arr.getIndex(i);
            applyAttribute(attr, arr);
        }
        arr.recycle();
    }

    /**
     * The styleable index chooses which field is set, and each read falls back to the field's
     * current value. Sizes are read as truncated pixel offsets.
     */
    public void applyAttribute(int attr, TypedArray arr) {
        if (attr == 2) {
            // The stored int is used as an index into ProgressStyle.values(), so it must be 0 to
            // 4. Any other value makes the array lookup throw.
            int v = arr.getInt(attr, ProgressStyle.System.ordinal());
            style = ProgressStyle.values()[v];
        } else if (attr == 6) {
            textColor = arr.getColor(attr, textColor);
        } else if (attr == 8) {
            textSize = arr.getDimensionPixelOffset(attr, textSize);
        } else if (attr == 7) {
            textGap = arr.getDimensionPixelOffset(attr, textGap);
        } else if (attr == 4) {
            progressColor = arr.getColor(attr, progressColor);
        } else if (attr == 5) {
            progressWidth = arr.getDimensionPixelOffset(attr, progressWidth);
        } else if (attr == 9) {
            trackColor = arr.getColor(attr, trackColor);
        } else if (attr == 10) {
            trackWidth = arr.getDimensionPixelOffset(attr, trackWidth);
        } else if (attr == 0) {
            roundCap = arr.getBoolean(attr, roundCap);
            // The cap is changed only when the value is true; a false value leaves the paint's
            // existing cap as it is.
            if (roundCap) {
                paint.setStrokeCap(Paint.Cap.ROUND);
            }
        } else if (attr == 1) {
            textHidden = arr.getBoolean(attr, textHidden);
        } else if (attr == 3) {
            radius = arr.getDimensionPixelOffset(attr, radius);
        }
    }

    public final void drawCircle(Canvas canvas) {
        // The origin moves inward by the padding plus half the stroke, because a stroke is
        // centered on the circle's edge and would otherwise be clipped at the top and left.
        canvas.save();
        canvas.translate(
                getPaddingLeft() + strokeWidth / 2,
                getPaddingTop() + strokeWidth / 2
        );

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(trackColor);
        paint.setStrokeWidth(trackWidth);
        canvas.drawCircle(radius, radius, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(progressColor);
        paint.setStrokeWidth(progressWidth);
        // The arc starts at 0 degrees, the right-hand side, and sweeps clockwise in proportion to
        // progress; for example, progress 25 of max 100 gives 90 degrees. arcBounds is created
        // only in onMeasure's Circle branch.
        float sweepAngle = 1f * getProgress() / getMax() * 360;
        canvas.drawArc(arcBounds, 0, sweepAngle, false, paint);

        if (!textHidden) {
            updateText();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // The text is centered horizontally on the ring's center, and its baseline is lowered
            // by half the text height so it sits roughly at the vertical middle.
            canvas.drawText(percentText, radius, radius + textHeight / 2, paint);
        }

        canvas.restore();
    }

    public final void drawHorizontal(Canvas canvas) {
        canvas.save();
        // After this translation, y = 0 is the vertical middle of the view, and x runs from 0 to
        // barWidth inside the left padding.
        canvas.translate(getPaddingLeft(), getMeasuredHeight() / 2);

        // barWidth is set in onMeasure, so this branch draws correctly only after a Horizontal
        // measure pass. For example, progress 40 of 100 on a 500 px bar gives x = 200.
        float x = 1f * getProgress() / getMax() * barWidth;
        if (textHidden) {
            if (x > barWidth) x = barWidth;

            if (x > 0) {
                paint.setColor(progressColor);
                paint.setStrokeWidth(progressWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(0, 0, x, 0, paint);
            }

            // With round caps, the track starts half of the two widths further right so the caps
            // do not overlap. For example, x = 200 with widths 6 and 3 gives 204.5.
            float xx = roundCap ?
                    x + 1f * (progressWidth + trackWidth) / 2 : x;
            if (xx < barWidth) {
                paint.setColor(trackColor);
                paint.setStrokeWidth(trackWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(xx, 0, barWidth, 0, paint);
            }
        } else {
            updateText();

            // The filled part is capped so the text and its gap always fit. With barWidth 500,
            // textWidth 30 and textGap 12, x stops at 458.
            x = Math.min(x, barWidth - textWidth - textGap);

            if (x > 0) {
                paint.setColor(progressColor);
                paint.setStrokeWidth(progressWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(0, 0, x, 0, paint);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            // A gap is put before the text only when some progress line was drawn; at zero
            // progress the text starts flush at x = 0.
            if (x > 0) {
                x += textGap;
            }
            canvas.drawText(percentText, x, textHeight / 2, paint);

            // The track resumes one gap after the text. At 100% in the example above, xx = 458 +
            // 12 + 30 + 12 = 512, which is past 500, so no track is drawn. At 0%, the track runs
            // from 42 to 500.
            float xx = x + textWidth + textGap;
            if (xx < barWidth) {
                paint.setColor(trackColor);
                paint.setStrokeWidth(trackWidth);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(xx, 0, barWidth, 0, paint);
            }
        }

        canvas.restore();
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (style == ProgressStyle.System) {
            super.onDraw(canvas);
        } else if (style == ProgressStyle.Horizontal) {
            drawHorizontal(canvas);
        } else if (style == ProgressStyle.Circle) {
            drawCircle(canvas);
        } else if (style == ProgressStyle.Comet) {
            // Comet and Wave draw nothing of their own and use the stock ProgressBar drawing.
            super.onDraw(canvas);
        } else if (style == ProgressStyle.Wave) {
            super.onDraw(canvas);
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (style == ProgressStyle.System) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (style == ProgressStyle.Horizontal) {
            updateText();

            // The width is taken straight from the spec size whatever its mode. The height is the
            // padding plus the tallest of the text and the two strokes, then resolved against the
            // parent's limit.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = getPaddingTop() + getPaddingBottom();
            if (textHidden) {
                h += Math.max(progressWidth, trackWidth);
            } else {
                h += Math.max(textHeight, Math.max(progressWidth, trackWidth));
            }

            h = resolveSize(h, heightMeasureSpec);

            setMeasuredDimension(w, h);

            // This stores the drawable bar length for drawHorizontal, so it must run after
            // setMeasuredDimension.
            barWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        } else if (style == ProgressStyle.Circle) {
            // The desired side is the diameter plus one full stroke plus the horizontal padding.
            // Taking the smaller of the width and height results keeps the view square.
            int size = radius * 2 + strokeWidth + getPaddingLeft() + getPaddingRight();
            size = Math.min(resolveSize(size, widthMeasureSpec),
                    resolveSize(size, heightMeasureSpec));

            // The radius is recomputed from the final size. For example, a 32 px radius, a 4 px
            // stroke and no padding want 68 px; if the parent allows only 60, then contentSize is
            // 56 and the radius becomes 28.
            int contentSize = size - getPaddingLeft() - getPaddingRight() - strokeWidth;
            radius = contentSize / 2;

            // arcBounds is made once and reused, and it matches the ring drawn in drawCircle's
            // translated space.
            if (arcBounds == null) arcBounds = new RectF();
            arcBounds.set(0, 0, radius * 2, radius * 2);

            setMeasuredDimension(size, size);
        } else if (style == ProgressStyle.Comet) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else if (style == ProgressStyle.Wave) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void updateText() {
        int progress = getProgress();
        int max = getMax();
        // Integer math truncates the percentage, so 2 of 3 gives 66.
        progress = progress * 100 / max;
        percentText = String.format("%d", progress) + "%";

        // The bounds are measured with the configured text size and fill style so that textWidth
        // and textHeight match what drawText later paints.
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.getTextBounds(percentText, 0, percentText.length(), textBounds);
        textWidth = textBounds.width();
        textHeight = textBounds.height();
    }


    /**
     * Converts scaled pixels to pixels and truncates toward zero; 10 sp at a scale of 2.75 gives
     * 27.
     */
    public static int spToPx(Context context, float sp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, r.getDisplayMetrics());
    }

    /**
     * Converts density-independent pixels to pixels and truncates toward zero; 4 dp at density 2.5
     * gives 10.
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
