package base.common.transfer.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Mobile data state, which has to be off while the phones talk over the hotspot.
 */
public class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isMobileDataEnabled(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // isDataEnabled may need the phone state permission. Without that permission, data is
            // reported as off.
            return telephony != null && telephony.isDataEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }
}
