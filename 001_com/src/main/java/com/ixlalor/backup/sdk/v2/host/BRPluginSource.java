package com.ixlalor.backup.sdk.v2.host;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.common.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds plugin services: services that handle {@link #ACTION} and describe themselves in their
 * meta-data (uniqueID, version, backupFolder, targetPackage, backupPlugin and/or restorePlugin,
 * optionally priority, threadID, singleThread, osSupport, parentID, isParent).
 */
public class BRPluginSource {
    public static final String TAG = "BRPluginSource";
    /**
     * Plugin services must declare an intent filter for this action to be found.
     */
    public static final String ACTION = "com.oplus.br.service";

    private static List<ServiceInfo> queryServices(Context context, String packageName) {
        Intent intent = new Intent(ACTION);
        // A null package searches all installed packages.
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        // GET_META_DATA fills serviceInfo.metaData. Without it every service would be dropped
        // below.
        List<ResolveInfo> resolved = context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        List<ServiceInfo> services = new ArrayList<>();
        if (resolved != null) {
            for (ResolveInfo info : resolved) {
                // Services without meta-data cannot describe a plugin and are skipped.
                if (info.serviceInfo != null && info.serviceInfo.metaData != null) {
                    services.add(info.serviceInfo);
                }
            }
        }
        return services;
    }

    /**
     * The configs this app declares; a plugin service, in this app or another, is loaded with the
     * ones that name its package as target.
     */
    public static BRPluginConfig[] getLocalBRPlugins(Context context) {
        List<BRPluginConfig> configs = new ArrayList<>();
        for (ServiceInfo service : queryServices(context, context.getPackageName())) {
            // Copied, so putValue on the config never changes the ServiceInfo's own bundle.
            configs.add(new BRPluginConfig(new Bundle(service.metaData)));
        }
        Log.d(TAG, "getLocalBRPlugins: " + configs);
        return configs.toArray(new BRPluginConfig[0]);
    }

    /**
     * The plugin services of all installed packages that take brType (0 backup, 1 restore) and
     * run on the device kind osSupport names (1 vendor OS, 2 other devices).
     */
    public static List<BRPluginServiceInfo> getBRPluginServiceInfosCompat(Context context, int brType, int osSupport) {
        List<BRPluginServiceInfo> infos = new ArrayList<>();
        for (ServiceInfo service : queryServices(context, null)) {
            BRPluginServiceInfo info = new BRPluginServiceInfo(service);
            // Not copied, since getPluginClass only reads.
            String pluginClass = new BRPluginConfig(service.metaData).getPluginClass(brType);
            // Needs a uniqueID, a class for brType and a shared support bit. For example, a
            // service with osSupport 2 is skipped when osSupport 1 is asked for, because 2 & 1 is
            // 0.
            if (info.getUniqueID() != null && pluginClass != null && (info.getOSSupport() & osSupport) != 0) {
                infos.add(info);
            }
        }
        Log.d(TAG, "getBRPluginServiceInfosCompat " + brType + ": " + infos);
        return infos;
    }
}
