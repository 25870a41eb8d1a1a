/*
 * Shows a row of step dots joined by dividers, four dots by default or three after
 * switchToThreeDot. The constructors call init while threeDotMode is still false, so the four-dot
 * layout is always inflated first. switchToThreeDot removes those views and inflates the three-dot
 * layout. Each inflate method stretches the dividers so that the dots plus the dividers fill the
 * screen width minus the layout margins. setStep picks the active and inactive colors from the
 * darkBackground flag and lights dots and dividers in step order.
 */
package com.ixlalor.oneplus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixlalor.backuprestore.R;

public class OPFourDotIndicator extends RelativeLayout {
    public Context context;
    public OPRoundCircleDotWithTextImage firstDot;
    public OPRoundCircleDotWithTextImage secondDot;
    public OPRoundCircleDotWithTextImage thirdDot;
    public OPRoundCircleDotWithTextImage fourthDot;
    public View divider1;
    public View divider2;
    public View divider3;
    public int activeColor;
    public int inactiveColor;
    /**
     * This flag is read only inside setStep, so setDarkBackground must be called before setStep to
     * have any effect.
     */
    public boolean darkBackground = false;
    public boolean threeDotMode = false;

    public OPFourDotIndicator(Context context) {
        super(context);
        init();
    }

    public OPFourDotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OPFourDotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OPFourDotIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public final void init() {
        context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (threeDotMode) {
            inflateThreeDot(inflater);
        } else {
            inflateFourDot(inflater);
        }
    }

    public final void inflateFourDot(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.oneplus_four_top_indicator_layout, this, true);
        firstDot = (OPRoundCircleDotWithTextImage) view.findViewById(R.id.dot1);
        secondDot = (OPRoundCircleDotWithTextImage) view.findViewById(R.id.dot2);
        thirdDot = (OPRoundCircleDotWithTextImage) view.findViewById(R.id.dot3);
        fourthDot = (OPRoundCircleDotWithTextImage) view.findViewById(R.id.dot4);
        divider1 = view.findViewById(R.id.div1);
        divider2 = view.findViewById(R.id.div2);
        divider3 = view.findViewById(R.id.div3);
        // density turns the 64 dp dot allowance into pixels.
        final float scale = context.getResources().getDisplayMetrics().density;
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params1 = divider1.getLayoutParams();
        ViewGroup.LayoutParams params2 = divider2.getLayoutParams();
        ViewGroup.LayoutParams params3 = divider3.getLayoutParams();
        float leftMargin = getResources().getDimension(R.dimen.oneplus_contorl_layout_margin_left2);
        float rightMargin = getResources().getDimension(R.dimen.oneplus_contorl_layout_margin_right2);
        int dotSize = (int) (64 * scale);
        // One dot's width and both side margins are removed from the screen width, and the rest is
        // split across three dividers. For example, at 1080 px wide, density 3 (a 192 px dot) and
        // margins totalling 96 px, each divider gets 264 px.
        int divWidth = (int) ((displayMetrics.widthPixels - dotSize - leftMargin - rightMargin) / 3f);
        params1.width = params2.width = params3.width = divWidth;
        divider1.setLayoutParams(params1);
        divider2.setLayoutParams(params2);
        divider3.setLayoutParams(params3);
    }

    public final void inflateThreeDot(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.oneplus_three_top_indicator_layout, this, true);
        firstDot = (OPRoundCircleDotWithTextImage) view.findViewById(R.id.dot1);
        secondDot = (OPRoundCircleDotWithTextImage) view.findViewById(R.id.dot2);
        thirdDot = (OPRoundCircleDotWithTextImage) view.findViewById(R.id.dot3);
        divider1 = view.findViewById(R.id.div1);
        divider2 = view.findViewById(R.id.div2);
        final float scale = context.getResources().getDisplayMetrics().density;
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params1 = divider1.getLayoutParams();
        ViewGroup.LayoutParams params2 = divider2.getLayoutParams();
        float leftMargin = getResources().getDimension(R.dimen.oneplus_contorl_layout_margin_left2);
        float rightMargin = getResources().getDimension(R.dimen.oneplus_contorl_layout_margin_right2);
        // The three-dot variant allows 46 dp for the dot and splits the remaining width across two
        // dividers.
        int dotSize = (int) (46 * scale);
        int divWidth = (int) ((displayMetrics.widthPixels - dotSize - leftMargin - rightMargin) / 2f);
        params1.width = params2.width = divWidth;
        divider1.setLayoutParams(params1);
        divider2.setLayoutParams(params2);
    }

    /**
     * Repaints whichever dot is last in the current mode, the third or the fourth, with the action
     * bar background color.
     */
    public void resetLastDotColor() {
        if (threeDotMode)
            thirdDot.setDotColor(getResources().getColor(R.color.op_actionbar_bg_color));
        else
            fourthDot.setDotColor(getResources().getColor(R.color.op_actionbar_bg_color));
    }

    public void switchToThreeDot() {
        threeDotMode = true;
        // The old children must be removed first. Otherwise the three-dot layout would be added
        // alongside the four-dot one, and the fields would point at the new views while the old
        // views stayed on screen.
        removeAllViews();
        init();
    }

    /**
     * The colors are re-read from resources on every call, so a darkBackground change applies on
     * the next step update.
     */
    public void setStep(int step) {
        activeColor = context.getResources().getColor(darkBackground?
                R.color.op_top_indicator_dot_on_dark_bg_color : R.color.op_top_indicator_dot_on_bg_color);
        inactiveColor = context.getResources().getColor(darkBackground?
                R.color.op_top_indicator_dot_off_dark_bg_color : R.color.op_top_indicator_dot_off_bg_color);
        if (!threeDotMode)
            updateFourDotStep(step);
        else
            updateThreeDotStep(step);
    }

    /**
     * Odd steps light the next dot, and even steps light the divider after it. Step n lights (n +
     * 1) / 2 dots and n / 2 dividers, so step 5 lights three dots and two dividers. Values outside
     * 1 to 7 change nothing.
     */
    public final void updateFourDotStep(int step) {
        switch (step) {
            case 1:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(inactiveColor);
                thirdDot.setDotColor(inactiveColor);
                fourthDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(inactiveColor);
                divider2.setBackgroundColor(inactiveColor);
                divider3.setBackgroundColor(inactiveColor);
                break;
            case 2:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(inactiveColor);
                thirdDot.setDotColor(inactiveColor);
                fourthDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(inactiveColor);
                divider3.setBackgroundColor(inactiveColor);
                break;
            case 3:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(activeColor);
                thirdDot.setDotColor(inactiveColor);
                fourthDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(inactiveColor);
                divider3.setBackgroundColor(inactiveColor);
                break;
            case 4:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(activeColor);
                thirdDot.setDotColor(inactiveColor);
                fourthDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(activeColor);
                divider3.setBackgroundColor(inactiveColor);
                break;
            case 5:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(activeColor);
                thirdDot.setDotColor(activeColor);
                fourthDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(activeColor);
                divider3.setBackgroundColor(inactiveColor);
                break;
            case 6:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(activeColor);
                thirdDot.setDotColor(activeColor);
                fourthDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(activeColor);
                divider3.setBackgroundColor(activeColor);
                break;
            case 7:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(activeColor);
                thirdDot.setDotColor(activeColor);
                fourthDot.setDotColor(activeColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(activeColor);
                divider3.setBackgroundColor(activeColor);
                break;
            default:
                break;
        }
    }

    /**
     * This uses the same odd-and-even pattern over steps 1 to 5 with three dots and two dividers.
     * Step 4, for example, lights two dots and both dividers. Other values change nothing.
     */
    public final void updateThreeDotStep(int step) {
        switch (step) {
            case 1:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(inactiveColor);
                thirdDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(inactiveColor);
                divider2.setBackgroundColor(inactiveColor);
                break;
            case 2:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(inactiveColor);
                thirdDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(inactiveColor);
                break;
            case 3:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(activeColor);
                thirdDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(inactiveColor);
                break;
            case 4:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(activeColor);
                thirdDot.setDotColor(inactiveColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(activeColor);
                break;
            case 5:
                firstDot.setDotColor(activeColor);
                secondDot.setDotColor(activeColor);
                thirdDot.setDotColor(activeColor);
                divider1.setBackgroundColor(activeColor);
                divider2.setBackgroundColor(activeColor);
                break;
            default:
                break;
        }
    }

    public void setDarkBackground() {
        darkBackground = true;
    }
}
