package lib.app.backup.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.TarUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.stream.Stream;

import shared.backup.app.data.utils.BackupRestoreSrv;

/**
 * Restores an installed app's private data from its tar in the backup.
 */
public class AppDataUtils {
    private static final String TAG = "AppDataUtils";

    private AppDataUtils() {
    }

    /** The installed app's info, or null when it is not installed. */
    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Unpacks "<backupDir>/<package>.tar" into the app's "<package>_rtmp" folder (the restore
     * plugin deletes it when it ends) and copies the data folder it holds, the one ending in
     * "data/data/<package>", into the app's data folder. False when the app is not installed or the
     * tar holds no data folder.
     */
    public static boolean restoreAppData(String backupDir, String packageName, Context context) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        // getDir creates the folder, even when the app then proves not to be installed.
        File tmp = context.getDir(packageName + "_rtmp", Context.MODE_PRIVATE);
        File tar = new File(backupDir, packageName + ".tar");
        // untar reports failure with a negative value.
        if (info == null || TarUtils.untar(tar, tmp.getPath()) < 0) {
            return false;
        }
        Path dataPath = Paths.get("data", "data", packageName);
        // Files.walk holds directory handles open, so the stream is closed by try-with-resources.
        try (Stream<Path> paths = Files.walk(tmp.toPath())) {
            // Path.endsWith compares whole name elements, so ".../data/data/xcom.a" does not match
            // "com.a". The first matching folder wins.
            Optional<Path> data = paths.filter(p -> p.endsWith(dataPath) && Files.isDirectory(p)).findFirst();
            if (!data.isPresent()) {
                Logger.w(TAG, "no data folder in " + tar);
                return false;
            }
            // Any nonnegative value from restore counts as success.
            return new BackupRestoreSrv().restore(data.get().toString(), info.dataDir) >= 0;
        } catch (IOException e) {
            Logger.w(TAG, "restoreAppData " + packageName + ": " + e.getMessage());
            return false;
        }
    }
}
