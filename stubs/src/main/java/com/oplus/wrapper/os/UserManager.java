// Stand-in for the vendor OS SDK's com.oplus.wrapper.os.UserManager: wraps android.os.UserManager.
package com.oplus.wrapper.os;

import android.content.pm.UserInfo;

public class UserManager {
    private final android.os.UserManager mUserManager;

    public UserManager(android.os.UserManager userManager) {
        mUserManager = userManager;
    }

    /** The user's details, or null when there is no such user. */
    public UserInfo getUserInfo(int userId) {
        return mUserManager.getUserInfo(userId);
    }
}
