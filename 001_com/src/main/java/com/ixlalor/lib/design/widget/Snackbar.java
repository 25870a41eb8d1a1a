/*
 * Makes a text bar in code and adds it at the bottom of a frame layout, over what the frame
 * already shows, removing it after a delay unless the duration is LENGTH_INDEFINITE. make finds
 * the frame once; show and dismiss add and remove the same bar in it.
 */
package com.ixlalor.lib.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message shown in a bar at the bottom of the screen, over its content, for a while.
 */
public final class Snackbar {
    /**
     * Duration codes, not milliseconds: show maps LENGTH_SHORT to 1500 ms and every other value
     * except LENGTH_INDEFINITE to 2750 ms.
     */
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private static final long SHORT_MILLIS = 1500L;
    private static final long LONG_MILLIS = 2750L;

    private final FrameLayout parent;
    private final TextView bar;
    private final int duration;

    private Snackbar(FrameLayout parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        bar = new TextView(parent.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setBackgroundColor(0xFF323232);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
    }

    /**
     * @param view any view of the screen; the bar goes into the screen's content frame
     * @param duration LENGTH_SHORT, LENGTH_LONG or LENGTH_INDEFINITE
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        // The screen's content frame is tried first; if it isn't a FrameLayout, the view and then
        // its parents are searched for the nearest one.
        View root = view.getRootView().findViewById(android.R.id.content);
        FrameLayout parent = root instanceof FrameLayout ? (FrameLayout) root : null;
        // Stops at the first FrameLayout found, or when a parent isn't a View, as at the top of
        // the hierarchy.
        for (View v = view; parent == null && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                parent = (FrameLayout) v;
            }
        }
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        return new Snackbar(parent, text, duration);
    }

    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Added last, so it is drawn above the frame's other children, full width at the bottom.
        parent.addView(bar, params);
        if (duration != LENGTH_INDEFINITE) {
            // For LENGTH_INDEFINITE nothing is posted, so only a call to dismiss removes the bar.
            bar.postDelayed(this::dismiss, duration == LENGTH_SHORT ? SHORT_MILLIS : LONG_MILLIS);
        }
    }

    public void dismiss() {
        parent.removeView(bar);
    }
}
