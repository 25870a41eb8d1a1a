/*
 * Draws a rounded-rectangle background behind its children, optionally tinted with a vertical
 * linear gradient and framed by a shadow drawable. The shadow setting fixes the padding, the
 * background and the inset values. onSizeChanged turns those insets and the top offset into the
 * content rectangle (the mFixed* fields) and rebuilds the gradient shader for it. dispatchDraw
 * fills that rectangle with the rounded path before the children draw, so they appear on top. New
 * shadow insets and gradient colours reach the rectangle and the shader only when these are
 * rebuilt, on a size change or in setTopOffset.
 */
package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

import com.garberex.appcompat.util.COUIDarkModeUtil;
import com.garberex.appcompat.util.COUIRoundRectUtil;

import coui.support.appcompat.R;

/**
 * 绘制圆角背景的LinearLayout，可选渐变色和阴影
 */
public class COUIGradientLinearLayout extends LinearLayout {
    private static final String TAG = COUIGradientLinearLayout.class.getSimpleName();
    /**
     * 渐变画笔的默认透明度
     */
    private static final float DEFAULT_GRADIENT_COLOR_ALPHA = 0.04f;

    /**
     * 背景画笔的默认透明度
     */
    private static final float DEFAULT_PRIMARY_COLOR_ALPHA = 1f;

    /**
     * shadow的x的偏移量
     */
    private static final float DEFAULT_SHADOW_OFFSET_X = 0f;

    /**
     * shadow的y的偏移量
     */
    private static final float DEFAULT_SHADOW_OFFSET_Y = 20f;

    /**
     * 设置shadow的半径
     */
    public static final float DEFAULT_SHADOW_RADIUS = 40f;

    /**
     * 圆角类型-四角都是圆角
     */
    public static final CornerStyle ALL_CORNER = new CornerStyle(true, true, true, true);

    /**
     * 圆角类型-上边两角是圆角
     */
    public static final CornerStyle TOP_CORNER = new CornerStyle(true, true, false, false);

    /* 有渐变色，无阴影 */
    public static final int TYPE_NONE = -1;

    /* 无渐变色，无阴影 */
    public static final int TYPE_ONLY_GRADIENT = 1;

    /* 有渐变色并且带有阴影 */
    public static final int TYPE_SHADOW_WITH_CORNER = 0;

    /**
     * 是否按圆角裁切outline，默认否
     */
    private boolean mNeedClip;

    /**
     * 圆角位置
     */
    private CornerStyle mCornerStyle = ALL_CORNER;
    /**
     * Edges of the content rectangle in view coordinates, set in onSizeChanged; the rounded path,
     * the outline clip and the gradient all use them, and all four are 0 until the first size
     * change.
     */
    private int mFixedLeft;
    private int mFixedTop;
    private int mFixedRight;
    private int mFixedBottom;

    /**
     * 圆角半径
     */
    private int mBackgroundRadius;

    /**
     * 阴影左方留示出间隔
     */
    private int mShadowLeft = 0;

    /**
     * 阴影上方留示出间隔
     */
    private int mShadowTop = 0;

    /**
     * 阴影右方留示出间隔
     */
    private int mShadowRight = 0;

    /**
     * 阴影底部留示出间隔
     */
    private int mShadowBottom = 0;

    /**
     * 阴影背景
     */
    private Drawable mShadowDrawable;

    /** 渐变画笔 */
    private Paint mGradientPaint;

    /** content background paint */
    private Paint mPrimaryPaint;

    /**
     * 渐变的起始颜色
     */
    private int mThemeColor;
    /**
     * Base fill colour; in night mode the primary paint gets a darkened version from makeDarkLimit
     * with 0.2, otherwise this colour unchanged.
     */
    private int mBackgroundColor;

    /**
     * 渐变色彩
     */
    private LinearGradient mColorShader;

    /**
     * 是否需要渐变色设置，默认否
     */
    private boolean mHasGradient;

    /**
     * 是否需要阴影设置，默认否
     */
    private boolean mHasShadow;

    /**
     * 左边距/右边距
     */
    private int mPaddingLeft = 0;

    /**
     * 顶部高度的偏移
     */
    private int mTopOffset = 0;

    /**
     * 定义int[]---方便外部设置渐变色数组
     */
    private int[] mGradientColorArray = new int[3];

    /**
     * 定义float数组--方便外部控制渐变色开始的位置
     */
    private float[] mPosition = new float[]{0, 0.8f, 1};

    /**
     * Built in onSizeChanged and null before that; updateGradientRect moves only its top and uses
     * it to rebuild the shader.
     */
    private RectF mRectF;

    public COUIGradientLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIGradientLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // init runs before the attributes are read so that both paints exist; the corner radius
        // falls back to the dialog background radius dimension when couiCornerRadius is unset.
        init(context);

        int backgroundRadius = context.getResources()
                .getDimensionPixelSize(R.dimen.coui_alert_dialog_bg_radius);
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.COUIGradientLinearLayout, defStyle, 0);

        mBackgroundRadius =
                a.getDimensionPixelSize(
                        R.styleable.COUIGradientLinearLayout_couiCornerRadius, backgroundRadius);
        // The default shadow drawable is replaced only when couiShadowDrawable is present in the
        // XML or the style.
        mShadowDrawable = context.getResources().getDrawable(R.drawable.coui_bottom_alert_dialog_bg_with_shadow);
        if (a.hasValue(R.styleable.COUIGradientLinearLayout_couiShadowDrawable)) {
            mShadowDrawable = a.getDrawable(R.styleable.COUIGradientLinearLayout_couiShadowDrawable);
        }
        a.recycle();
    }

    public COUIGradientLinearLayout(Context context) {
        this(context, null);
    }

    private void init(Context context) {

        mPaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.coui_alert_dialog_bg_padding_left);

        // All three gradient stops start from the same colour resource, so the gradient is uniform
        // until setThemeColor or setColorsAndPosition changes the stops.
        mThemeColor = getContext().getResources().getColor(R.color.coui_transparence);
        mGradientColorArray[0] = mThemeColor;
        mGradientColorArray[1] = context.getResources().getColor(R.color.coui_transparence);
        mGradientColorArray[2] = context.getResources().getColor(R.color.coui_transparence);
        mGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGradientPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Alpha becomes (int)(255 * 0.04) = 10 out of 255.
        mGradientPaint.setAlpha((int) (255 * DEFAULT_GRADIENT_COLOR_ALPHA));

        mBackgroundColor = context.getResources().getColor(R.color.coui_gradient_linearlayout_bg_color);
        mPrimaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPrimaryPaint.setColor(COUIDarkModeUtil.isNightMode(context)
                ? COUIDarkModeUtil.makeDarkLimit(mBackgroundColor, 0.2f)
                : mBackgroundColor);
        mPrimaryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Setting alpha 255 after setColor overrides any alpha in the background colour, so the
        // fill is opaque.
        mPrimaryPaint.setAlpha(255);
    }

    /**
     * 设置渐变的起始颜色
     */
    public void setThemeColor(int color) {
        mThemeColor = color;
        // Writes into slot 0 of the current colour array, which may be the caller's array from
        // setColorsAndPosition; invalidate does not rebuild the shader, so the colour shows after
        // the next rebuild.
        mGradientColorArray[0] = color;
        invalidate();
    }

    /**
     * 设置Shader对应颜色数组和颜色位置数组
     */
    public void setColorsAndPosition(int[] colors, float[] position) {
        // Both arrays are kept by reference and used at the next shader rebuild; LinearGradient
        // needs them to have equal lengths.
        mGradientColorArray = colors;
        mPosition = position;
    }

    /**
     * 设置background渐变色的enable
     */
    public void setHasGradient(boolean hasGradientEffect) {
        mHasGradient = hasGradientEffect;
    }

    /**
     * 设置是否添加shadow
     */

    public void setHasShadow(boolean hasShadowEffect) {
        mHasShadow = hasShadowEffect;
        // Insets are 40 left and right, 20 top and 60 bottom; the bottom padding 60 - 20 = 40
        // matches the bottom inset that onSizeChanged uses for the rectangle.
        if (hasShadowEffect) {
            mShadowLeft = 40;
            mShadowRight = 40;
            mShadowTop = 20;
            mShadowBottom = 60;
            setBackground(mShadowDrawable);
            setPadding(mShadowLeft, mShadowTop, mShadowRight, mShadowBottom - mShadowTop);

            // The parent's side padding is cut by the 40-pixel shadow radius, so the card stays
            // mPaddingLeft from the parent's edge while the shadow spills into that space; for
            // example, mPaddingLeft 56 gives the parent 16 on each side.
            ViewGroup parent = (ViewGroup) this.getParent();
            if (parent != null) {
                final int offset = (int) DEFAULT_SHADOW_RADIUS;
                parent.setPadding(mPaddingLeft - offset, 0, mPaddingLeft - offset, 0);
            }
        } else {
            setBackground(null);
            setPadding(0, 0, 0, 0);
            mShadowLeft = 0;
            mShadowTop = 0;
            mShadowRight = 0;
            mShadowBottom = 0;

            ViewGroup parent = (ViewGroup) this.getParent();
            if (parent != null) {
                // Both branches set the parent's top and bottom padding to 0.
                parent.setPadding(0, 0, 0, 0);
            }
        }
        requestLayout();
    }

    public void setCornerStyle(CornerStyle cornerStyle) {
        this.mCornerStyle = cornerStyle;
        requestLayout();
    }

    public void setType(int type) {
        // Type 0 turns on shadow and gradient, -1 turns on the gradient only, and any other value,
        // including TYPE_ONLY_GRADIENT (1), turns both off.
        boolean hasFullCorner = (type == TYPE_SHADOW_WITH_CORNER || type == TYPE_NONE);
        setHasShadow((type == TYPE_SHADOW_WITH_CORNER));
        setHasGradient(hasFullCorner);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: with the shadow on, top offset 0 and a 500x300 view, the rectangle is left 40,
        // top 20, right 460, bottom 300 - 40 = 260.
        mFixedLeft = mShadowLeft;
        mFixedTop = mShadowTop + mTopOffset;
        mFixedRight = w - mShadowRight;
        mFixedBottom = h - (mShadowBottom - mShadowTop);
        mRectF = new RectF(mFixedLeft, mFixedTop, mFixedRight, mFixedBottom);
        // The gradient runs straight down the rectangle's left edge from top to bottom, and MIRROR
        // reflects it past those bounds.
        mColorShader = new LinearGradient(mFixedLeft, mFixedTop, mFixedLeft, mFixedBottom,
                mGradientColorArray, mPosition, Shader.TileMode.MIRROR);
        mGradientPaint.setShader(mColorShader);
        // The outline clip is installed only here, so a setNeedClip(true) call takes effect at the
        // next size change.
        if (mNeedClip) {
            clipBackground();
        }
    }

    public void setNeedClip(boolean needClip) {
        mNeedClip = needClip;
    }

    private void clipBackground() {
        // 用内容区域和圆角半径设置outline
        ViewOutlineProvider provider =
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(
                                mFixedLeft, mFixedTop, mFixedRight, mFixedBottom, mBackgroundRadius);
                    }
                };
        setClipToOutline(true);
        setOutlineProvider(provider);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // The four corner flags choose which corners are rounded, so TOP_CORNER rounds only the
        // top two; save and restore leave the canvas state unchanged for the children.
        Path src = COUIRoundRectUtil.getInstance().getPath(mFixedLeft, mFixedTop, mFixedRight,
                mFixedBottom, mBackgroundRadius,
                mCornerStyle.mTopLeft, mCornerStyle.mTopRight, mCornerStyle.mBottomLeft, mCornerStyle.mBottomRight);
        canvas.drawPath(src, mPrimaryPaint);

        // The gradient is drawn over the primary fill along the same path, so it tints the fill
        // rather than replacing it.
        if (mHasGradient) {
            canvas.drawPath(src, mGradientPaint);
        }
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    public void setTopOffset(int offset) {
        mTopOffset = offset;
        // Only the gradient's start moves; the rounded fill keeps mFixedTop from the last size
        // change.
        updateGradientRect();
        invalidate();
    }

    private void updateGradientRect() {
        // Before the first size change, the offset is only stored, and onSizeChanged applies it.
        if (mRectF != null) {
            mRectF.top = mShadowTop + mTopOffset;
            mColorShader = new LinearGradient(mRectF.left, mRectF.top, mRectF.left, mRectF.bottom,
                    mGradientColorArray, mPosition, Shader.TileMode.MIRROR);
            mGradientPaint.setShader(mColorShader);
        }
    }

    public void setCornerRadius(int cornerRadius) {
        // Only stored, with no invalidate; the path picks it up at the next redraw.
        mBackgroundRadius = cornerRadius;
    }

    public int getCornerRadius() {
        return mBackgroundRadius;
    }

    /**
     * Each true flag rounds that corner in the path built in dispatchDraw; ALL_CORNER and
     * TOP_CORNER are shared instances with public fields, so changing one affects every view that
     * uses it.
     */
    public static class CornerStyle {
        public boolean mTopLeft;
        public boolean mTopRight;
        public boolean mBottomLeft;
        public boolean mBottomRight;

        public CornerStyle(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
            this.mTopLeft = topLeft;
            this.mTopRight = topRight;
            this.mBottomLeft = bottomLeft;
            this.mBottomRight = bottomRight;
        }
    }
}
