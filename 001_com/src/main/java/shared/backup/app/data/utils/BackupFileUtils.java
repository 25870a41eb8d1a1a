package shared.backup.app.data.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.oplus.backuprestore.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File and package helpers of the app backup: deleting, copying and creating folders, and the
 * list of apps the user installed.
 */
public class BackupFileUtils {
    private BackupFileUtils() {
    }

    /** Deletes the file or the folder with everything in it; a missing file counts as deleted. */
    public static boolean deleteFile(File file) {
        return FileUtils.deleteFileOrFolder(file);
    }

    /** Copies the folder srcPath and its contents to dstPath, replacing files already there. */
    public static boolean copyDirectory(String srcPath, String dstPath) {
        return FileUtils.copyFolder(srcPath, dstPath);
    }

    /** Creates the folder and its parents. */
    public static boolean createDirectory(File dir) {
        return FileUtils.ensureDirectory(dir);
    }

    /** True when the copied data folder holds no file, so there is nothing to pack. */
    public static boolean shouldSkipArchive(File folder) {
        return com.oplus.backup.sdk.v2.utils.FileUtils.isEmptyFolder(folder);
    }

    /** The installed apps that are not part of the system image (updated system apps neither). */
    public static List<ApplicationInfo> getUserApplications(Context context) {
        List<ApplicationInfo> apps = new ArrayList<>();
        // Flags 0 lists the apps of the running user. Package visibility on recent Android limits
        // which apps are returned.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Either flag excludes the app, so updates of system apps are left out too.
            if ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0) {
                apps.add(info);
            }
        }
        return apps;
    }
}
