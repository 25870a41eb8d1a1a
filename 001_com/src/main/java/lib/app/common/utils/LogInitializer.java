package lib.app.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.oplus.backuprestore.common.utils.FileUtils;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.compat.pathconvert.PathConvertCompat;

import java.io.File;

/**
 * Paths of a change-over on the new phone: where a file the old phone named is, and who owns an
 * app's Android/data folder that came with it.
 */
public class LogInitializer {
    /** rwxrws---: the app and the shared-storage group (ext_data_rw, 1078) read and write. */
    private static final int ANDROID_DATA_MODE = 1528;
    /**
     * Mode 1528 is octal 02770, setgid plus rwxrwx---. On a folder, setgid makes files created
     * later take this group.
     */
    private static final int EXT_DATA_RW_GID = 1078;

    private LogInitializer() {
    }

    /** Where the file that the old phone sent under path is kept on this phone. */
    public static String getChangeOverPath(String path) {
        return PathConvertCompat.getInstance().convertPath(path);
    }

    /**
     * Gives the installed app packageName its Android/data folder on the shared storage, when the
     * change-over has put one there.
     */
    public static void updateAndroidDataFilePermissionIfNeed(String tag, String packageName, Context context) {
        // Built from the primary external storage, so only this user's shared storage is looked
        // at.
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName);
        // When the path is absent or is a plain file, nothing is changed.
        if (!folder.isDirectory()) {
            return;
        }
        try {
            int uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
            // The result is only logged, and a failure does not stop the caller.
            boolean done = FileUtils.setPermissionRecursively(folder, ANDROID_DATA_MODE, uid, EXT_DATA_RW_GID);
            Logger.d(tag, "Android/data of " + packageName + " given to " + uid + ": " + done);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(tag, packageName + " is not installed");
        }
    }
}
