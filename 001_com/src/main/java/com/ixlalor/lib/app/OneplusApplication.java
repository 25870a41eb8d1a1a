/*
 * Acts as the Application and as its own activity lifecycle listener. On each activity creation it
 * registers a GestureBarAdapterPolicy keyed by the activity's identity hash and re-reads whether
 * the gesture button is enabled. On resume, activities annotated with GestureBarConfig get a
 * transparent, full-layout navigation bar or have it undone, with the original colour saved so it
 * can be restored. On destroy the policy is unregistered and both map entries are dropped. At
 * startup a version-code change is logged once and saved.
 */
package com.ixlalor.lib.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import common.base.gesture.policy.GestureBarAdapterPolicy;
import common.base.gesture.policy.GestureBarConfig;
import common.base.ui.util.AppStateUtils;

import java.util.concurrent.ConcurrentHashMap;

@SuppressLint({"Registered"})
public class OneplusApplication extends Application implements Application.ActivityLifecycleCallbacks, GestureBarAdapterPolicy.OnNavigationBarModeChangedListener {
    public static final String TAG = OneplusApplication.class.getSimpleName();
    // Keyed by System.identityHashCode of each activity and cleared in onActivityDestroyed.
    public ConcurrentHashMap<Integer, GestureBarAdapterPolicy> activityPolicies = new ConcurrentHashMap<>();
    // Shared by all activities; refreshed on each activity creation and read on each resume.
    public boolean gestureButtonEnabled;
    // Original navigation bar colours per activity, saved before they are made transparent.
    public ConcurrentHashMap<Integer, Integer> navigationBarColors = new ConcurrentHashMap<>();

    public void logCodeChange(int oldVersion, int currentVersion) {
        Log.i(TAG, getPackageName() + " previousCode is: " + oldVersion);
        Log.i(TAG, getPackageName() + " currentCode is: " + currentVersion);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        GestureBarAdapterPolicy policy = new GestureBarAdapterPolicy(new Handler(), this, this);
        policy.register(activity);
        // Keyed by activity instance, so each activity keeps its own policy.
        int hashCode = System.identityHashCode(activity);
        // Only the first policy stored for a given key is kept.
        if (!this.activityPolicies.containsKey(Integer.valueOf(hashCode))) {
            this.activityPolicies.put(Integer.valueOf(hashCode), policy);
        }
        this.gestureButtonEnabled = AppStateUtils.isGestureButtonEnabled(this);
        Log.d(TAG, " mGestureButtonEnabled " + this.gestureButtonEnabled);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int hashCode = System.identityHashCode(activity);
        GestureBarAdapterPolicy iOnNavigationBarModeChangedListener = this.activityPolicies.get(Integer.valueOf(hashCode));
        if (iOnNavigationBarModeChangedListener != null) {
            iOnNavigationBarModeChangedListener.unregister(activity);
            this.activityPolicies.remove(Integer.valueOf(hashCode));
            this.navigationBarColors.remove(Integer.valueOf(hashCode));
            Log.d(TAG, " onActivityDestroyed " + activity.getClass().getName());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        int visibility;
        Log.d("GestureBarAdapterPolicy", " onActivityResumed " + this.gestureButtonEnabled);
        GestureBarConfig annotation = (GestureBarConfig) activity.getClass().getAnnotation(GestureBarConfig.class);
        int hashCode = System.identityHashCode(activity);
        // Activities without the annotation are left untouched.
        if (annotation != null) {
            if (this.gestureButtonEnabled) {
                if (annotation.transparentGestureButton()) {
                    // 0x200: SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    visibility = activity.getWindow().getDecorView().getSystemUiVisibility() | 0x200;
                    activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
                    // putIfAbsent keeps the first colour seen, so a later resume does not
                    // overwrite the original with the transparent 0 set just below.
                    this.navigationBarColors.putIfAbsent(Integer.valueOf(hashCode), Integer.valueOf(activity.getWindow().getNavigationBarColor()));
                    activity.getWindow().setNavigationBarColor(0);
                }
            } else {
                // -513 is ~0x200, so this clears only the hide-navigation layout flag.
                visibility = activity.getWindow().getDecorView().getSystemUiVisibility() & -513;
                activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
                // Restores only when a colour was saved by an earlier transparent resume.
                if (this.navigationBarColors.containsKey(Integer.valueOf(hashCode))) {
                    activity.getWindow().setNavigationBarColor(this.navigationBarColors.get(Integer.valueOf(hashCode)).intValue());
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Saving the code afterwards means each change is logged only once.
        if (AppStateUtils.isVersionChanged(this)) {
            logCodeChange(AppStateUtils.getPreviousVersionCode(this), AppStateUtils.getCurrentVersionCode(this));
            AppStateUtils.saveCurrentVersionCode(this);
        }
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onNavigationBarModeChanged(boolean z) {
        Log.d(TAG, " onNavigationBarModeChanged " + this.gestureButtonEnabled);
    }
}
