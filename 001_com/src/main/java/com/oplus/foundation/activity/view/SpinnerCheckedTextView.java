/*
 * A text view that can be checked and exposes that through the standard checked drawable state, so
 * state-list drawables and colors can react to it. setChecked stores the flag and rebuilds the
 * drawable state only when it changes. onCreateDrawableState then appends the checked state when
 * set.
 */
package com.oplus.foundation.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

public class SpinnerCheckedTextView extends AppCompatTextView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    public SpinnerCheckedTextView(Context context) {
        super(context);
    }

    public SpinnerCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean newState) {
        // Skipping equal values avoids a needless drawable state rebuild.
        if (this.checked != newState) {
            this.checked = newState;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        if (!checked) {
            return super.onCreateDrawableState(extraSpace);
        } else {
            // Asking for one extra slot gives mergeDrawableStates room to append the single
            // checked entry.
            int[] state = super.onCreateDrawableState(extraSpace + 1);
            return mergeDrawableStates(state, CHECKED_STATE);
        }
    }

}
