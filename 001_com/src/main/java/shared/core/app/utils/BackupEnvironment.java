package shared.core.app.utils;

import android.content.Context;

import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;

/**
 * Readies the device for an app backup.
 */
public class BackupEnvironment {
    private BackupEnvironment() {
    }

    /** Starts the app data service that copies the apps' data, and waits until it runs. */
    public static void prepare(Context context) {
        // The context is not used here; getting ready depends only on this wait returning.
        AppDataServiceCompat.getInstance().waitForService();
    }
}
