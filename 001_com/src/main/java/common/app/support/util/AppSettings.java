package common.app.support.util;

import android.content.Context;

import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.oplus.backuprestore.common.utils.Logger;

/**
 * The stored backup storage choice (phone or SD card).
 */
public final class AppSettings {

    private AppSettings() {
    }

    public static int read(Context context) {
        return SDCardUtils.getStorageSetting(context);
    }

    /** Keeps the choice, or goes back to phone storage when the chosen SD card is gone. */
    public static void apply(Context context, int storageSetting) {
        // Only the SD card choice is checked; the stored setting is rewritten, and a phone choice
        // is left as it is.
        if (storageSetting == SDCardUtils.STORAGE_SDCARD && !SDCardUtils.isSdCardAvailable(context)) {
            Logger.info("AppSettings", "sdcard not available, use phone storage");
            SDCardUtils.saveStorageSetting(context, SDCardUtils.STORAGE_PHONE);
        }
    }
}
