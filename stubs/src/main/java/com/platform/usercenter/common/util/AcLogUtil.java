// Stand-in for the vendor account SDK (com.platform.usercenter): its logger, on android.util.Log.
package com.platform.usercenter.common.util;

import android.util.Log;

/**
 * Logging of the account SDK.
 */
public final class AcLogUtil {

    private AcLogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
