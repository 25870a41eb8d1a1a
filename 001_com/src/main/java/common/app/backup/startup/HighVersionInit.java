package common.app.backup.startup;

import android.os.Build;

import com.oplus.backuprestore.common.utils.Logger;

/**
 * Start-up step of the newer OS versions: records the platform the app runs on in the log.
 */
public final class HighVersionInit {

    private HighVersionInit() {
    }

    public static void init() {
        // Only logs; calling it more than once just repeats the line.
        Logger.info("HighVersionInit", "sdk = " + Build.VERSION.SDK_INT + ", model = " + Build.MODEL);
    }
}
