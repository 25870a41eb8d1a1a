// Stand-in for the vendor OS SDK's LockPatternUtilsNative (com.oplus.compat): a user's lock screen
// settings, handed on to com.android.internal.widget.LockPatternUtils.
package com.oplus.compat.internal.widget;

import android.app.ActivityThread;

import com.android.internal.widget.LockPatternUtils;

public class LockPatternUtilsNative {
    private LockPatternUtilsNative() {
    }

    public static boolean isLockPasswordEnabled(int userId) {
        return utils().isLockPasswordEnabled(userId);
    }

    public static boolean isLockPatternEnabled(int userId) {
        return utils().isLockPatternEnabled(userId);
    }

    public static int getKeyguardStoredPasswordQuality(int userId) {
        return utils().getKeyguardStoredPasswordQuality(userId);
    }

    static LockPatternUtils utils() {
        return new LockPatternUtils(ActivityThread.currentApplication());
    }
}
