package com.ixlalor.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.host.BRPluginSource;
import com.ixlalor.changeover.service.BRService;
import com.ixlalor.oneplus.utils.CheckUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The engine's side of a plugin run in tests: its config and the progress the plugin reports. */
public class PluginRun implements BRPluginHandler {
    public final List<Bundle> progress = new ArrayList<>();

    /**
     * Either root may be null. A backup run passes null for restore, and a restore run passes null
     * for backup.
     */
    public static BREngineConfig config(String backupRoot, String restoreRoot) {
        BREngineConfig config = new BREngineConfig();
        config.setBackupRootPath(backupRoot);
        config.setRestoreRootPath(restoreRoot);
        config.setSource("BackupRestore");
        return config;
    }

    /**
     * A phone of this build's brand (its plugin services, osSupport 1), on which the engine
     * service and every enabled plugin service of the manifest bind as Android binds them; the
     * services by class name.
     */
    public static Map<String, Service> bindServices(Application app) throws ClassNotFoundException {
        // Without this feature, the code under test sees a phone of another brand.
        shadowOf(app.getPackageManager()).setSystemFeature(CheckUtils.FEATURE_ONEPLUS_DEVICE, true);
        // bindService then calls onServiceConnected at once, so callers need not idle the looper
        // to get a binder.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // The engine service does not answer the plugin action, so it is added by hand before the
        // queried ones.
        List<String> names = new ArrayList<>(List.of(BRService.class.getName()));
        Map<String, Service> services = new HashMap<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(
                new Intent(BRPluginSource.ACTION).setPackage(app.getPackageName()), 0)) {
            names.add(info.serviceInfo.name);
        }
        for (String name : names) {
            // Each service is really created, and the binder from its own onBind is what a bind to
            // its component receives.
            Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
            services.put(name, service);
            ComponentName component = new ComponentName(app, name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component),
                    component, service.onBind(new Intent()));
        }
        return services;
    }

    /** The bundle the engine hands to onPrepare and the other calls. */
    public static Bundle args(BREngineConfig config, String path) {
        Bundle args = new Bundle();
        args.putBundle("config", config.getBundle());
        args.putString("path", path);
        return args;
    }

    @Override
    public void sendMsg(Intent intent, boolean succ) {
    }

    @Override
    public void updateProgress(Bundle data) {
        // Progress bundles are kept in arrival order for the tests to inspect.
        progress.add(data);
    }

    @Override
    public void error(Bundle data) {
    }
}
