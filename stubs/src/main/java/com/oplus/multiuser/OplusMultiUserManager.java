// Stand-in for the vendor OS's com.oplus.multiuser.OplusMultiUserManager: the system's users, handed on
// to android.os.UserManager; a "multi system user" is the clone profile that Android keeps for
// cloned apps.
package com.oplus.multiuser;

import android.app.ActivityThread;
import android.content.pm.UserInfo;
import android.os.UserManager;

public class OplusMultiUserManager {
    private static final OplusMultiUserManager INSTANCE = new OplusMultiUserManager();

    public OplusMultiUserManager() {
    }

    public static OplusMultiUserManager getInstance() {
        return INSTANCE;
    }

    /** The user's details, or null when there is no such user. */
    public UserInfo getUserInfo(int userId) {
        return userManager().getUserInfo(userId);
    }

    public boolean isMultiSystemUserId(int userId) {
        UserInfo info = getUserInfo(userId);
        return info != null && info.isCloneProfile();
    }

    private static UserManager userManager() {
        return ActivityThread.currentApplication().getSystemService(UserManager.class);
    }
}
