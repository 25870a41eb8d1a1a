package shared.core.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Apps whose private data is backed up and restored with them: those that allow a backup of their
 * data (android:allowBackup). Of the others only the APK moves.
 */
public class WhitePackageUtils {
    private WhitePackageUtils() {
    }

    public static boolean isWhitePackage(Context context, String packageName) {
        try {
            // Flags 0 is enough, since only the manifest flags are read.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed here counts as not allowing a backup.
            return false;
        }
    }
}
