package lib.app.changeover.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ixlalor.backuprestore.BackupRestoreApplication;
import com.oplus.backuprestore.compat.filter.AppFilter;

/**
 * Apps that a change-over does not restore on this phone.
 */
public class ChangeOverTypesSupport {
    private ChangeOverTypesSupport() {
    }

    /** On the app filter's blacklist, whatever the version. */
    public static boolean isAllVersionBlackPackage(String packageName) {
        return AppFilter.getInstance().isBlacklisted(packageName);
    }

    /**
     * Between a domestic and an overseas phone: an app that comes with this phone's system, whose
     * own region's copy stays in place of the other phone's.
     */
    public static boolean isBetweenLocalOverseaBlackPackage(String packageName) {
        try {
            ApplicationInfo info = BackupRestoreApplication.getAppContext().getPackageManager()
                    .getApplicationInfo(packageName, 0);
            // A preinstalled app stays FLAG_SYSTEM after an update, so updated system apps count
            // too.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // An app not installed here is not on this list.
            return false;
        }
    }
}
