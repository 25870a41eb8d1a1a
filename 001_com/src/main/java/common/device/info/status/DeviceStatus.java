package common.device.info.status;

import android.os.Build;

/**
 * State of this device that the paired phone is told about.
 */
public class DeviceStatus {
    /** Bit set on a debuggable (eng or userdebug) build. */
    public static final int DEBUG_BUILD = 1;

    private DeviceStatus() {
    }

    public static int read() {
        // Any build type other than "user", such as eng or userdebug, sets DEBUG_BUILD.
        return "user".equals(Build.TYPE) ? 0 : DEBUG_BUILD;
    }
}
