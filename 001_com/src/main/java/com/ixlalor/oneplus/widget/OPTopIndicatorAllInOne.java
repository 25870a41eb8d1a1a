package com.ixlalor.oneplus.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The step indicator of the screens that show all steps in one row; the current step is set by
 * its number.
 */
public class OPTopIndicatorAllInOne extends OPFourDotIndicator {

    public OPTopIndicatorAllInOne(Context context) {
        super(context);
    }

    public OPTopIndicatorAllInOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as setStep; the step numbering and range are OPFourDotIndicator's.
     */
    public void setStepStatus(int step) {
        setStep(step);
    }
}
