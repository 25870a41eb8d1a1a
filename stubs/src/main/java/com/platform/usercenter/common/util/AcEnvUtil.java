// Stand-in for the vendor account SDK (com.platform.usercenter): facts about the calling app.
package com.platform.usercenter.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package name and version of the app the context belongs to.
 */
public final class AcEnvUtil {

    private AcEnvUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The app's version name, "" when the package manager does not know it.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
