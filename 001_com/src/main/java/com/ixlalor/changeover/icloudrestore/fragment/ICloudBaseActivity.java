/*
 * Base activity for the iCloud restore screens. Activities opened from the setup wizard are kept
 * in a shared static list, so exitFromSetupWizard can finish them together. Each instance builds a
 * HybridContext that takes assets, class loader, resources and theme from a host-supplied context
 * when one is set. A caller can register any object as a success callback, which notifySuccess
 * invokes by reflection through a no-argument onSuccess method. Back presses, new intents and menu
 * selections do nothing by default.
 */
package com.ixlalor.changeover.icloudrestore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backuprestore.R;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ICloudBaseActivity extends Activity {
    /**
     * Set by setContext and null until then.
     */
    public Context mContextLoadByHost;
    public static final String TAG = "ICloudBaseActivity";

    // Activities opened from the setup wizard, finished together on exit.
    public static List<Activity> activities = new ArrayList<Activity>();

    /**
     * Each listed activity is finished and its task removed, then the list is cleared so finished
     * activities are no longer held.
     */
    public void exitFromSetupWizard() {
        for (Activity activity : activities) {
            activity.finishAndRemoveTask();
        }
        activities.clear();
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    /**
     * Empty, so back does nothing unless a subclass overrides it.
     */
    @Override
    public void onBackPressed() {

    }

    public void onActivityRestart() {
    }

    /**
     * Each getter prefers baseContext and falls back to the wrapped selfContext when baseContext
     * is null.
     */
    public static class HybridContext extends ContextWrapper {
        public Context baseContext;

        public HybridContext(Context selfContext, Context baseContext) {
            super(selfContext);
            this.baseContext = baseContext;
        }

        @Override
        public AssetManager getAssets() {
            return (baseContext != null) ? baseContext.getAssets()
                    : super.getAssets();
        }

        @Override
        public ClassLoader getClassLoader() {
            return (baseContext != null) ? baseContext.getClassLoader() : super
                    .getClassLoader();
        }

        @Override
        public Resources getResources() {
            return (baseContext != null) ? baseContext.getResources() : super
                    .getResources();
        }

        @Override
        public Resources.Theme getTheme() {
            return (baseContext != null) ? baseContext.getTheme()
                    : super.getTheme();
        }
    }

    public Context mHybridContext;

    public final Context getHybridContext() {
        return mHybridContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from mContextLoadByHost as it stands now, so a later setContext does not change
        // this hybrid context.
        mHybridContext = new HybridContext(this, mContextLoadByHost);
        // Outside the setup wizard the shared list is emptied instead of extended.
        if (CheckUtils.getIsChangeOverFromSetupWizard(this)) {
            activities.add(this);
        } else {
            activities.clear();
        }
    }

    /**
     * Returns this activity, not mContextLoadByHost.
     */
    public final Context getContextLoadByHost() {
        return this;
    }

    public void setContext(Context context) {
        Logger.d(TAG, "setContext:" + context);
        mContextLoadByHost = context;
        // A null context would throw here, after the field has already been set.
        mContextLoadByHost.setTheme(R.style.NoTitleTheme);
    }

    public Object mSuccessCallback;

    public void setOnSuccessCallback(Object callback) {
        Logger.d(TAG, "setOnSuccessCallback " + callback);
        mSuccessCallback = callback;
    }

    /**
     * Looks up onSuccess declared directly on the callback's own class, not an inherited one, and
     * makes it accessible before invoking it. Any failure, including a missing method, is logged
     * and swallowed.
     */
    public void notifySuccess() {
        if (mSuccessCallback != null) {
            Class cls = mSuccessCallback.getClass();
            try {
                Method method = cls.getDeclaredMethod("onSuccess");
                method.setAccessible(true);
                method.invoke(mSuccessCallback);
                Logger.d(TAG, "notifySuccess ");
            } catch (Exception ex) {
                Logger.d(TAG, "notifySuccess , exception:" + ex);
                ex.printStackTrace();
            }
        } else {
            Logger.d(TAG, "mSuccessCallback is null");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always true, so every menu item is consumed without further handling.
        return true;
    }
}
