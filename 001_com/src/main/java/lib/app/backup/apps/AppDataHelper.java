package lib.app.backup.apps;

import android.app.ActivityManager;
import android.content.Context;

import com.oplus.backuprestore.common.utils.FileUtils;

import java.io.File;

/**
 * Readies an app and its data folder for the copy of its private data, on backup and on restore.
 */
public class AppDataHelper {
    /** What the installed APK and caches hold: never copied into the restored app. */
    private static final String[] NOT_RESTORED = {"lib", "cache", "code_cache"};
    private static Context sContext;

    private AppDataHelper() {
    }

    public static void init(Context context) {
        // The application context is kept, so the static field holds no activity alive.
        sContext = context.getApplicationContext();
    }

    /** Stops the app's background processes, so that its files hold still while they are copied. */
    public static void prepareDataBackup(Context context, String packageName) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
    }

    /**
     * Before the backed-up folder dataFolder is copied into the app: stops the app and drops from
     * the folder what belongs to the installed APK and to caches.
     */
    public static void prepareData(String dataFolder, String packageName) {
        // Until init has run there is no context: the app is not stopped, but the folder is still
        // trimmed.
        if (sContext != null) {
            prepareDataBackup(sContext, packageName);
        }
        for (String name : NOT_RESTORED) {
            FileUtils.deleteFileOrFolder(new File(dataFolder, name));
        }
    }
}
