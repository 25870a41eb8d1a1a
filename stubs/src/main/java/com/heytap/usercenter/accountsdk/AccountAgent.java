// Stand-in for the vendor account SDK's AccountAgent (com.heytap.usercenter.accountsdk): there is
// no vendor account on this device, so no app is signed in.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

/**
 * Sign-in state of the vendor account.
 */
public final class AccountAgent {

    private AccountAgent() {
    }

    /**
     * Whether the app with this package name is signed in to the vendor account: never here.
     */
    public static boolean isLogin(Context context, String packageName) {
        return false;
    }
}
