// Stand-in for the vendor OS SDK's UserHandleNative (com.oplus.compat): user handles and ids, handed on
// to android.os.UserHandle.
package com.oplus.compat.os;

import android.os.UserHandle;

public class UserHandleNative {
    public static final int USER_CURRENT = UserHandle.USER_CURRENT;
    public static final UserHandle CURRENT = UserHandle.CURRENT;

    private UserHandleNative() {
    }

    public static UserHandle createUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    public static int getUserId(UserHandle userHandle) {
        return userHandle.getIdentifier();
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }
}
