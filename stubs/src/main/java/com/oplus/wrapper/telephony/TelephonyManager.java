// Stand-in for the vendor OS SDK's com.oplus.wrapper.telephony.TelephonyManager: turning mobile data on
// or off, handed on to android.telephony.TelephonyManager.
package com.oplus.wrapper.telephony;

import com.oplus.compat.telephony.TelephonyManagerNative;

public class TelephonyManager {
    private TelephonyManager() {
    }

    public static void setEnabled(boolean enabled) {
        TelephonyManagerNative.setEnabled(enabled);
    }
}
