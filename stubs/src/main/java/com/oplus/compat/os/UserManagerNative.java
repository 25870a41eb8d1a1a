// Stand-in for the vendor OS SDK's UserManagerNative (com.oplus.compat): user details, handed on to
// android.os.UserManager.
package com.oplus.compat.os;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

public class UserManagerNative {
    private UserManagerNative() {
    }

    /** The user's details, or null when there is no such user; flags are not used. */
    public static UserInfo getUserInfo(Context context, int userId, int flags) {
        return context.getSystemService(UserManager.class).getUserInfo(userId);
    }
}
