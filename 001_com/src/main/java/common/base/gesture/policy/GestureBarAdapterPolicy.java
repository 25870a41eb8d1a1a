/*
 * Registers a ContentObserver on the secure navigation_mode setting through an activity's content
 * resolver. On each change it rereads whether gesture navigation is on and passes the result to
 * the listener. mRegistered guards register and unregister, so repeated calls do nothing, and
 * callers pair the two.
 */
package common.base.gesture.policy;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import common.base.ui.util.AppStateUtils;

/**
 * Watches the system navigation mode while an activity is registered and tells the listener
 * when gesture navigation is switched on or off.
 */
public class GestureBarAdapterPolicy {

    /** Told the new state when the navigation mode changes. */
    public interface OnNavigationBarModeChangedListener {
        void onNavigationBarModeChanged(boolean gestureEnabled);
    }

    private final Context mContext;
    private final OnNavigationBarModeChangedListener mListener;
    private final ContentObserver mObserver;
    private boolean mRegistered;

    public GestureBarAdapterPolicy(Handler handler, Context context, OnNavigationBarModeChangedListener listener) {
        // The application context is kept for the reads in onChange, so the policy does not hold
        // an activity passed in here.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
        // Callbacks run on the given handler's thread, and selfChange is ignored because the state
        // is read again each time.
        mObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                mListener.onNavigationBarModeChanged(AppStateUtils.isGestureButtonEnabled(mContext));
            }
        };
    }

    public void register(Activity activity) {
        if (!mRegistered) {
            Uri uri = Settings.Secure.getUriFor(AppStateUtils.NAVIGATION_MODE);
            // With notifyForDescendants false, only changes to this exact setting URI are
            // reported.
            activity.getContentResolver().registerContentObserver(uri, false, mObserver);
            mRegistered = true;
        }
    }

    public void unregister(Activity activity) {
        if (mRegistered) {
            activity.getContentResolver().unregisterContentObserver(mObserver);
            mRegistered = false;
        }
    }
}
