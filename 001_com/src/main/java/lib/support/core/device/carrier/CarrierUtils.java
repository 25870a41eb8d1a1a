package lib.support.core.device.carrier;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Carrier of the SIM in the phone.
 */
public final class CarrierUtils {

    /**
     * Network codes (MCC + MNC) of the carrier that USV builds are made for.
     */
    private static final String[] USV_CARRIER_CODES = {"310004", "310012", "311480"};

    private CarrierUtils() {
    }

    /**
     * True unless the SIM belongs to the USV carrier; without a SIM the phone counts as non-USV.
     */
    public static boolean isNonUsvCarrier(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the MCC and MNC of the SIM as one string.
        String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
        // Null only when there is no telephony service.
        if (operator == null) {
            return true;
        }
        for (String code : USV_CARRIER_CODES) {
            // Exact string match, so any other code counts as non-USV.
            if (code.equals(operator)) {
                return false;
            }
        }
        return true;
    }
}
