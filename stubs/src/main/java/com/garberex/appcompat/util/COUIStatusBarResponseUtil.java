// Stand-in for the vendor UI library's COUIStatusBarResponseUtil (com.garberex.appcompat): tells a
// page when the user taps the status bar (to scroll its list to the top). Stock Android sends no
// such event, so the listener is kept but never called here.
package com.garberex.appcompat.util;

import android.app.Activity;

/**
 * Status-bar tap notifications for one activity.
 */
public class COUIStatusBarResponseUtil {

    /**
     * Told when the status bar above the activity is tapped.
     */
    public interface StatusBarClickListener {
        void onStatusBarClicked();
    }

    private final Activity mActivity;
    private StatusBarClickListener mListener;

    public COUIStatusBarResponseUtil(Activity activity) {
        mActivity = activity;
    }

    public void setStatusBarClickListener(StatusBarClickListener listener) {
        mListener = listener;
    }

    /**
     * Stops listening while the activity is paused; nothing is registered on stock Android.
     */
    public void onPause() {
    }
}
