package shared.foundation.core.common;

import android.content.Context;

/**
 * Package names and QR codes of the vendor's other switch app, which is not on this device.
 */
public class PackageUtils {
    private PackageUtils() {
    }

    /**
     * Hands back the stored package name as given: the names stay encoded, this app does not
     * decode them.
     */
    public static String getString(String stored) {
        return stored;
    }

    /**
     * Whether the scanned code asks to install the other switch app; it is not available here.
     */
    public static boolean isNeedInstallOplusSwitch(Context context, String content) {
        return false;
    }

    /**
     * Whether the scanned code belongs to the other switch app installed here; it is not.
     */
    public static boolean isJumpToOplusSwitch(Context context, String content) {
        return false;
    }

    /**
     * Whether the scanned code is one of the other switch app's; none is recognised here.
     */
    public static boolean isOnePlusQrcode(String content) {
        return false;
    }
}
