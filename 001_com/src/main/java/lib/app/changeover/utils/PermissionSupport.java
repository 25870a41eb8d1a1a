package lib.app.changeover.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether this app can give restored apps their runtime permissions.
 */
public class PermissionSupport {
    public static final String GRANT_RUNTIME_PERMISSIONS = "android.permission.GRANT_RUNTIME_PERMISSIONS";

    private PermissionSupport() {
    }

    /** 1 when this app may grant runtime permissions, 0 when it may not. */
    public static int getRuntimePermissionState(Context context) {
        // GRANT_RUNTIME_PERMISSIONS is a signature-level platform permission, so an ordinary
        // install gets 0.
        return context.checkSelfPermission(GRANT_RUNTIME_PERMISSIONS) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
    }
}
