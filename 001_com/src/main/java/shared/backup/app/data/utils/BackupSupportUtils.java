package shared.backup.app.data.utils;

import android.content.Context;

/**
 * What the device supports for the app data backup.
 */
public class BackupSupportUtils {
    private BackupSupportUtils() {
    }

    /**
     * Whether copied app data can be packed as a tar. This app packs it itself
     * (BackupRestoreSrv, TarUtils), needing no tool of the system, so every device can.
     */
    public static boolean isSupportTar(Context context) {
        // Always true; the answer does not depend on the device.
        return true;
    }
}
