// Stand-in for the vendor OS SDK's com.oplus.wrapper.os.UserHandle: wraps android.os.UserHandle.
package com.oplus.wrapper.os;

public class UserHandle {
    public static final int USER_CURRENT = android.os.UserHandle.USER_CURRENT;
    public static final android.os.UserHandle CURRENT = android.os.UserHandle.CURRENT;

    private final android.os.UserHandle mUserHandle;

    public UserHandle(int userId) {
        mUserHandle = android.os.UserHandle.of(userId);
    }

    public UserHandle(android.os.UserHandle userHandle) {
        mUserHandle = userHandle;
    }

    public static int myUserId() {
        return android.os.UserHandle.myUserId();
    }

    public android.os.UserHandle getUserHandle() {
        return mUserHandle;
    }

    public int getIdentifier() {
        return mUserHandle.getIdentifier();
    }
}
