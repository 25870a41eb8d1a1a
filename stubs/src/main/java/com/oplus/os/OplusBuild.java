// Stand-in for the vendor OS's com.oplus.os.OplusBuild: the OS release and the device name. The
// release figures are read from system properties, which are unset (0) on a system without the
// vendor OS.
package com.oplus.os;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

public class OplusBuild {
    /** System property holding the OS version code (22 for OS 11.3, 23 for 12.0, ...). */
    public static final String PROP_OS_VERSION = "ro.oplus.os.version_code";

    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return SystemProperties.getInt(PROP_OS_VERSION, 0);
    }

    /** The name the user gave the device, or null when none is set. */
    public static String getDeviceName(Context context) {
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
    }

    /** The vendor SDK level of the running OS. */
    public static class VERSION {
        public static final int SDK_VERSION = SystemProperties.getInt("ro.oplus.sdk.version", 0);
        public static final int SDK_SUB_VERSION = SystemProperties.getInt("ro.oplus.sdk.sub_version", 0);

        private VERSION() {
        }
    }
}
