// Stand-in for the vendor OS SDK's TelephonyManagerNative (com.oplus.compat): turning mobile data on or
// off, handed on to android.telephony.TelephonyManager.
package com.oplus.compat.telephony;

import android.app.ActivityThread;
import android.telephony.TelephonyManager;

public class TelephonyManagerNative {
    private TelephonyManagerNative() {
    }

    @SuppressWarnings("deprecation")
    public static void setEnabled(boolean enabled) {
        ActivityThread.currentApplication().getSystemService(TelephonyManager.class).setDataEnabled(enabled);
    }
}
