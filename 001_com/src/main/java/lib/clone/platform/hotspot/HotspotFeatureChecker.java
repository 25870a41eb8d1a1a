package lib.clone.platform.hotspot;

import android.os.Build;

/**
 * Whether the system has the newer hotspot platform (local-only hotspot, Android 8.0 and later),
 * with its other ways of asking for GPS and installing apps.
 */
public class HotspotFeatureChecker {
    private HotspotFeatureChecker() {
    }

    public static boolean isSupported() {
        // Build.VERSION_CODES.O is API 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
