// Stand-in for the vendor account SDK (com.platform.usercenter): there is no vendor account on this
// device, so there is no account settings screen and no trace uploader.
package com.platform.usercenter.account.ams;

import android.content.Context;
import android.content.Intent;

import com.platform.usercenter.account.ams.trace.ITraceUploader;

/**
 * Entry point of the account SDK; answers as for a device without an account service.
 */
public final class AcAccountManager {

    private AcAccountManager() {
    }

    /**
     * The intent that opens the account's settings screen; null, as no account app is installed.
     */
    public static Intent getAccountSettingIntent(Context context) {
        return null;
    }

    /**
     * The uploader that trace events go to; null, as no statistics service is present.
     */
    public static ITraceUploader getTraceUploader() {
        return null;
    }
}
