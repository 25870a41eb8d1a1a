// Stand-in for the vendor UI library's COUICheckBox (com.garberex.appcompat): material's
// MaterialCheckBox with a three-value state (none, some, all checked) and a state listener.
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Check box whose state is one of {@link #SELECT_NONE}, {@link #SELECT_PART} (shown as
 * indeterminate) and {@link #SELECT_ALL} (checked).
 */
public class COUICheckBox extends MaterialCheckBox {

    public static final int SELECT_NONE = 0;
    public static final int SELECT_PART = 1;
    public static final int SELECT_ALL = 2;

    /**
     * Told each time the state changes, by a tap or by {@link #setState}.
     */
    public interface OnStateChangeListener {
        void onStateChanged(COUICheckBox checkBox, int state);
    }

    // No initialiser: the super constructor may already have set it through setChecked.
    private int mState;
    private OnStateChangeListener mListener;

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        setCheckedState(state == SELECT_ALL ? STATE_CHECKED
                : state == SELECT_PART ? STATE_INDETERMINATE : STATE_UNCHECKED);
        if (mListener != null) {
            mListener.onStateChanged(this, state);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setState(checked ? SELECT_ALL : SELECT_NONE);
    }

    /**
     * A tap checks all unless all are checked already, in which case it clears.
     */
    @Override
    public void toggle() {
        setState(mState == SELECT_ALL ? SELECT_NONE : SELECT_ALL);
    }
}
