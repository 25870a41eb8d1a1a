package lib.app.backup.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.system.ErrnoException;
import android.system.Os;

import com.ixlalor.backuprestore.BackupRestoreApplication;
import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;

/**
 * The package of a backed-up APK file, and the owner of its backed-up data.
 */
public class AppPackageUtils {
    private static final String TAG = "AppPackageUtils";
    private static final String APK_SUFFIX = ".apk";

    private AppPackageUtils() {
    }

    /** The APK's package, version and application info, or null when the file is no APK. */
    public static PackageParser.Package parsePackage(Context context, String apkPath) {
        // Null for a file the package manager cannot read as an APK archive.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        PackageParser.Package pkg = new PackageParser.Package(info.packageName);
        pkg.mVersionCode = info.versionCode;
        pkg.mVersionName = info.versionName;
        pkg.applicationInfo = info.applicationInfo;
        return pkg;
    }

    /** The backup names each APK "<package>.apk", so ".../App/com.example.apk" gives com.example. */
    public static String getPackageNameFromPath(String apkPath) {
        String name = new File(apkPath).getName();
        // A name without ".apk" is returned whole, e.g. "base" stays "base".
        return name.endsWith(APK_SUFFIX) ? name.substring(0, name.length() - APK_SUFFIX.length()) : name;
    }

    /** Gives the installed app packageName the files of its backed-up data folder. */
    public static void updateDataOwner(String packageName, String dataFolder) {
        try {
            int uid = BackupRestoreApplication.getAppContext().getPackageManager()
                    .getApplicationInfo(packageName, 0).uid;
            // The first chown error stops the walk, so files after it keep their old owner.
            chown(new File(dataFolder), uid);
        } catch (PackageManager.NameNotFoundException | ErrnoException e) {
            Logger.w(TAG, "updateDataOwner " + packageName + ": " + e.getMessage());
        }
    }

    private static void chown(File file, int uid) throws ErrnoException {
        // Owner and group both become the app's uid. The folder itself is changed before its
        // contents.
        Os.chown(file.getPath(), uid, uid);
        // listFiles gives null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                chown(child, uid);
            }
        }
    }
}
