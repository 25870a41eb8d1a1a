package backup.core.common.utils;

import android.os.Build;

/**
 * Whether a service that must keep running in the background has to run in the foreground
 * (startForegroundService / startForeground), which Android requires from 8.0 on.
 */
public final class ForegroundSupport {

    private ForegroundSupport() {
    }

    public static boolean isForegroundSupported() {
        // VERSION_CODES.O is API level 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
