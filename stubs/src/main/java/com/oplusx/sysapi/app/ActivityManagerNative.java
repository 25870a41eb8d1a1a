// Stand-in for the vendor OS SDK's activity manager calls (com.oplusx.sysapi): clearing an app's data,
// handed on as in com.oplus.compat.app.ActivityManagerNative.
package com.oplusx.sysapi.app;

import app.compat.pm.RemoveCompletedListener;

public class ActivityManagerNative {
    private ActivityManagerNative() {
    }

    public static void clearApplicationUserData(String packageName, boolean keepState,
            RemoveCompletedListener listener, int userId) {
        com.oplus.compat.app.ActivityManagerNative.clearApplicationUserData(packageName, keepState, listener,
                userId);
    }
}
