package com.ixlalor.backuprestore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.ixlalor.backuprestore.R;

/**
 * State icon between the two phones of the change-over screens: a turning circle while they
 * connect, a check mark once connected, a cross when connecting failed. After the failure has
 * been shown the listener is told, so the screen can offer a retry.
 */
public class OPConnectView extends ImageView {
    /**
     * How long the failure is shown before the listener is told.
     */
    public static final long FAIL_SHOW_TIME = 1000L;

    public interface OnConnectAnimFailListener {
        /**
         * @param isRetry true when the failure was shown to its end and the user may retry
         */
        void onConnectAnimFail(boolean isRetry);
    }

    private OnConnectAnimFailListener failListener;
    /**
     * Runs on the view's handler FAIL_SHOW_TIME after the cross is shown.
     */
    private final Runnable failShown = new Runnable() {
        @Override
        public void run() {
            if (failListener != null) {
                failListener.onConnectAnimFail(true);
            }
        }
    };

    public OPConnectView(Context context) {
        super(context);
    }

    public OPConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConnectAnimFailChangeListener(OnConnectAnimFailListener listener) {
        failListener = listener;
    }

    public void startConnectAnim() {
        // A new attempt drops a pending failure report, so the listener never hears of an earlier
        // failure mid-attempt.
        removeCallbacks(failShown);
        setImageResource(R.drawable.oneplus_rotaing_circle);
        // Turns about its own centre, one turn per 1000 ms, forever, at constant speed.
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        startAnimation(animation);
    }

    public void setConnectingSuccess(boolean success) {
        // false changes nothing.
        if (success) {
            clearAnimation();
            removeCallbacks(failShown);
            setImageResource(R.drawable.oneplus_ic_checked_red);
        }
    }

    public void setConnectingFail(boolean fail) {
        if (fail) {
            clearAnimation();
            setImageResource(R.drawable.oneplus_ic_close);
            // Removed before posting, so repeated failures give one report, FAIL_SHOW_TIME after
            // the last.
            removeCallbacks(failShown);
            postDelayed(failShown, FAIL_SHOW_TIME);
        }
    }

    /**
     * Shows the connecting step as done: no turning circle.
     */
    public void onFinish() {
        clearAnimation();
        setImageResource(R.drawable.oneplus_connect_ok_phone);
    }

    /**
     * Back to the plain state; a pending failure report is dropped.
     */
    public void reset() {
        clearAnimation();
        removeCallbacks(failShown);
        setImageDrawable(null);
    }

    public void release() {
        reset();
        // After release nothing is reported, and the view no longer holds the screen's listener.
        failListener = null;
    }
}
