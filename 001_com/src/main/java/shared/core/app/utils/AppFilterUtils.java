package shared.core.app.utils;

import android.content.Context;

import com.oplus.backuprestore.compat.filter.AppFilter;

/**
 * Apps that are never backed up or restored: the app filter's blacklist, in every version.
 */
public class AppFilterUtils {
    private AppFilterUtils() {
    }

    public static boolean isExcluded(Context context, String packageName, int versionCode) {
        // Decided by package name only, whatever the version code.
        return AppFilter.getInstance().isBlacklisted(packageName);
    }
}
