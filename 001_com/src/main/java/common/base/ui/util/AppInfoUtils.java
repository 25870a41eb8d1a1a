package common.base.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This app's label, version name and icon, as the package manager reports them.
 */
public final class AppInfoUtils {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AppInfoUtils() {
    }

    public static String getAppLabel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // Null only when loadLabel gives none; the label's styling is dropped by toString.
        return label != null ? label.toString() : null;
    }

    /**
     * @return the version name, or "" when the package manager does not know it
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be missing from the manifest, so callers always get a string, never
            // null.
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getIconRes(Context context) {
        // A drawable resource id; 0 when the manifest sets no icon.
        return context.getApplicationInfo().icon;
    }
}
