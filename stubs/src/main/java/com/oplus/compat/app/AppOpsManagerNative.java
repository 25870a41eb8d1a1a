// Stand-in for the vendor OS SDK's AppOpsManagerNative (com.oplus.compat): app op modes, handed on to
// android.app.AppOpsManager.
package com.oplus.compat.app;

import android.app.AppOpsManager;
import android.content.Context;

public class AppOpsManagerNative {
    private AppOpsManagerNative() {
    }

    public static void setMode(Context context, int code, int uid, String packageName, int mode) {
        context.getSystemService(AppOpsManager.class).setMode(code, uid, packageName, mode);
    }
}
