// Stand-in for the vendor OS SDK's PackageManagerNative (com.oplus.compat): uninstalling and enabling
// apps, handed on to android.content.pm.PackageManager.
package com.oplus.compat.content.pm;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;

import app.compat.pm.PackageDeletedListener;

public class PackageManagerNative {
    private PackageManagerNative() {
    }

    /** Uninstalls the app; [listener] is told the system's return code once it is done. */
    public static void deletePackage(Context context, String packageName, PackageDeletedListener listener,
            int flags) {
        context.getPackageManager().deletePackage(packageName, new IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String name, int returnCode) {
                if (listener != null) {
                    listener.packageDeleted(name, returnCode);
                }
            }
        }, flags);
    }

    public static void setEnabledSetting(Context context, String packageName, int newState, int flags) {
        context.getPackageManager().setApplicationEnabledSetting(packageName, newState, flags);
    }
}
