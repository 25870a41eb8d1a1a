/*
 * Shows one numbered dot between a left and a right divider, inflated from a layout into this
 * RelativeLayout. Color and text calls are passed on to the wrapped OPRoundCircleDotWithTextImage.
 * The darkBackground flag, set through setDarkBackgroud, colors the dividers at once. It also
 * chooses dot and text colors the next time refreshColors or setCurrent runs.
 */
package com.ixlalor.oneplus.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlalor.backuprestore.R;

public class OPTopIndicator extends RelativeLayout {
    public Context context;
    public OPRoundCircleDotWithTextImage dotView;
    public View leftDivider;
    public View rightDivider;
    public boolean darkBackground = false;

    public OPTopIndicator(Context context) {
        super(context);
        init();
    }

    public OPTopIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OPTopIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.oneplus_top_indicator_layout, this, true);
        dotView = (OPRoundCircleDotWithTextImage) view.findViewById(R.id.dot);
        leftDivider = view.findViewById(R.id.left_div);
        rightDivider = view.findViewById(R.id.right_div);
    }

    public void hideLeftDivider() {
        // GONE removes the divider from layout as well as from view, so the other children's
        // positions are recomputed.
        leftDivider.setVisibility(GONE);
    }

    public void hideRightDivider() {
        rightDivider.setVisibility(GONE);
    }

    public void showChecked() {
        // This uses the normal "on" dot color whatever darkBackground is set to, and it passes the
        // checked drawable on to the dot view.
        setDotColor(context.getResources().getColor(R.color.op_top_indicator_dot_on_bg_color));
        setImage(context.getDrawable(R.drawable.oneplus_ic_checked_red));
    }

    public void refreshColors() {
        setDotColor(darkBackground ? context.getResources().getColor(R.color.op_top_indicator_dot_off_bg_white_color) : context.getResources().getColor(R.color.op_top_indicator_dot_off_bg_color));
        setDotTextColor(darkBackground ? context.getResources().getColor(R.color.oneplus_contorl_text_color_primary_dark) : context.getResources().getColor(R.color.oneplus_contorl_text_color_primary_dark));
    }

    /**
     * The dot takes the "on" color for the current background, and its text becomes the decimal
     * value of i; for example, 3 becomes "3".
     */
    public void setCurrent(int i) {
        setDotColor(context.getResources().getColor(darkBackground ? R.color.op_top_indicator_dot_on_bg_white_color : R.color.op_top_indicator_dot_on_bg_color));
        setDotTextColor(darkBackground ? context.getResources().getColor(R.color.oneplus_contorl_text_color_primary_light) : context.getResources().getColor(R.color.oneplus_contorl_text_color_primary_dark));
        setText(i + "");
    }

    /**
     * Only the divider colors change here. The dot keeps its colors until refreshColors or
     * setCurrent is called again.
     */
    public void setDarkBackgroud(boolean b) {
        darkBackground = b;
        if (darkBackground) {
            leftDivider.setBackgroundColor(context.getResources().getColor(R.color.op_top_indicator_dot_on_div_white_color));
            rightDivider.setBackgroundColor(context.getResources().getColor(R.color.op_top_indicator_dot_on_div_white_color));
        } else {
            leftDivider.setBackgroundColor(context.getResources().getColor(R.color.op_top_indicator_dot_on_div_color));
            rightDivider.setBackgroundColor(context.getResources().getColor(R.color.op_top_indicator_dot_on_div_color));
        }
    }

    public void setText(String s) {
        dotView.setText(s);
    }

    public void setDotColor(int color) {
        dotView.setDotColor(color);
    }

    public void setImage(Drawable image) {
        dotView.setImage(image);
    }

    public void setDotTextColor(int color) {
        dotView.setTextColor(color);
    }

}
