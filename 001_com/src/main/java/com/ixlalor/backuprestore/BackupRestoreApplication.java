/*
 * Application entry point that records itself and its context in static fields, then runs the
 * brand and OS hook classes named in the build config, online config, settings, theme and screen
 * setup on the main thread, and starts further work on separate threads. The static getters return
 * null until onCreate has run. Lifecycle callbacks keep a running count of created activities, and
 * a progress adapter is held here so that screens can set and read the same one.
 */
package com.ixlalor.backuprestore;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;

import common.app.backup.startup.BackgroundStarter;
import common.app.backup.startup.HighVersionInit;
import common.app.base.check.DeviceState;
import common.app.support.bridge.setup.SetupTask;
import common.app.support.data.DataPreloader;
import common.app.support.util.AppSettings;
import com.oplus.backuprestore.common.utils.Logger;
import common.app.support.util.LogInitializer;
import com.oplus.backuprestore.common.utils.ReflectUtils;
import common.ui.core.app.util.ScreenHelper;
import shared.platform.ui.widget.util.ThemeUtils;

import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backuprestore.receiver.ShutDownReceiver;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.lib.app.OneplusApplication;
import com.ixlalor.oneplus.onelineconfig.OnlineConfigHelper;
import com.ixlalor.oneplus.utils.CheckUtils;
import app.config.AppConfig;
import com.oplus.backuprestore.common.base.IApplication;
import com.oplus.backuprestore.common.base.ReflectClassNameInstance;
import com.oplus.foundation.activity.adapter.ProgressAdapter;

import java.util.ArrayList;

public class BackupRestoreApplication extends OneplusApplication {

    /**
     * Set in onCreate from getApplicationContext, so it lives as long as the process and is null
     * before onCreate runs.
     */
    public static Context appContext;
    /**
     * Incremented on each activity creation and decremented on each destruction, so it counts
     * activities created but not yet destroyed in this process.
     */
    public static int activityCount = 0;
    public ArrayList<String> stringList = new ArrayList<String>();
    public ArrayList<Integer> integerList = new ArrayList<Integer>();
    private static BackupRestoreApplication sInstance;
    private ProgressAdapter progressAdapter;

	public static Context getAppContext() {
		return appContext;
	}

    /** The running application object; set at the start of onCreate. */
    public static BackupRestoreApplication getInstance() {
        return sInstance;
    }

    /**
     * Reads appContext, so it works only after onCreate has assigned it; it returns early when the
     * device is restricted or when the device check in CheckUtils fails.
     */
    public static void initOnlineConfig() {
        if (DeviceState.isRestricted(appContext)) {
            return;
        }
        if (!CheckUtils.isOnePlusDevice(appContext)) {
            return;
        }
        OnlineConfigHelper.getInstace().init();
    }

    /**
     * Sets app-op codes 15 and 14 to MODE_ALLOWED for this process's uid and package; any
     * reflection failure is caught and logged, so startup carries on.
     */
    public final void grantAppOpsPermissions(Context context) {
        String processName = context.getPackageName();
        int uid = android.os.Process.myUid();

        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");

            // setMode(op, uid, packageName, mode) is hidden, so it is invoked by reflection
            ReflectUtils.invokeMethod(appOpsManager, "android.app.AppOpsManager",
                    "setMode", new Class[]{Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE},
                    new Object[]{Integer.valueOf(15), Integer.valueOf(uid), processName, Integer.valueOf(AppOpsManager.MODE_ALLOWED)});

            // Shares one try block with the call above, so if that call throws, this one is never
            // made.
            ReflectUtils.invokeMethod(appOpsManager, "android.app.AppOpsManager",
                    "setMode", new Class[]{Integer.TYPE, Integer.TYPE, String.class, Integer.TYPE},
                    new Object[]{Integer.valueOf(14), Integer.valueOf(uid), processName, Integer.valueOf(AppOpsManager.MODE_ALLOWED)});
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BackupRestoreApplication", e.getMessage());
        }
    }

    /** The progress list of the transfer now received, which its details screen shows too. */
    public ProgressAdapter getProgressAdapter() {
        return progressAdapter;
    }

    public void setProgressAdapter(ProgressAdapter adapter) {
        progressAdapter = adapter;
    }

    /**
     * Null strings are ignored, so the list holds only non-null entries.
     */
    public void addString(String str) {
        if (str != null) {
            stringList.add(str);
        }
    }

    public ArrayList<String> getStringList() {
        return stringList;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that getInstance already returns this object while the
        // parent class runs its startup.
        sInstance = this;
        super.onCreate();
        Logger.d("BackupRestoreApplication", "---onCreate---");
        // Must come before startBrandAndOsHooks and initOnlineConfig, because both read
        // appContext.
        appContext = getApplicationContext();
        startBrandAndOsHooks();
        initDefaults();

        initOnlineConfig();
        // Resets the static counter before the callbacks are registered, so counting starts from
        // zero for this application object.
        activityCount = 0;
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ++activityCount;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                --activityCount;
            }
        });
        AppSettings.apply(this, AppSettings.read(this));
        ThemeUtils.apply(this);
        ScreenHelper.init(this);

        if (VersionUtils.isAboveOnePlusOS30()) {
            // Log setup runs on AsyncTask's executor, so it may still be pending when
            // HighVersionInit.init runs next on the main thread.
            AsyncTask.execute(() -> LogInitializer.init(BackupRestoreApplication.this));
            HighVersionInit.init();
        }

        // BackgroundStarter runs on its own thread, so onCreate does not wait for it, and nothing
        // orders it against the setup thread started below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BackgroundStarter.start(BackupRestoreApplication.this);
            }
        }).start();

        IntentFilter shutDowFilter = new IntentFilter();
        shutDowFilter.addAction(Intent.ACTION_SHUTDOWN);
        // Registered on the application itself for the life of the process; this class never
        // unregisters it.
        registerReceiver(new ShutDownReceiver(), shutDowFilter);

        if (VersionUtils.isAboveOnePlusOS30()) {
            //grant perms for high version and beyond
            grantAppOpsPermissions(appContext);
        }

        // SetupTask.run finishes before DataPreloader.preload starts, because both run in turn on
        // this one thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SetupTask.run(appContext);
                DataPreloader.preload(BackupRestoreApplication.this);
            }
        }).start();

        CheckUtils.isUseLocalOnlyHotspot = VersionUtils.isSupportUsvMode();

        CheckUtils.mIsAbove28AndThird = false;
    }

    /**
     * Hands the context to the SDK, OS and brand layers that the build config names, SDK first:
     * the OS layer's compat proxies read the SDK layer's context.
     */
    private void startBrandAndOsHooks() {
        for (String name : new String[]{AppConfig.SDK_BASE_APPLICATION, AppConfig.SDK_O2OS_APPLICATION,
                AppConfig.H2O2_APPLICATION, AppConfig.EXTRA_APPLICATION}) {
            // An empty name in the config means that layer is absent, so it is skipped without any
            // reflection. A null from newInstance is skipped too, so only the classes that can be
            // created get onCreate.
            IApplication hook = name.isEmpty() ? null : ReflectClassNameInstance.newInstance(name);
            if (hook != null) {
                hook.onCreate(appContext);
            }
        }
    }

    public static void initDefaults() {
    }

    public void prepare() {
    }

    /**
     * Each list is checked on its own because both fields are public and not final, so outside
     * code can set either one to null.
     */
    public void clearLists() {
        if (stringList != null) {
            stringList.clear();
        }
        if (integerList != null) {
            integerList.clear();
        }
    }

    public void onEvent(String num) {

    }
}
