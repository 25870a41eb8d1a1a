// Stand-in for the vendor OS's com.oplus.os.OplusLockPatternUtils: a user's lock screen settings,
// handed on to com.android.internal.widget.LockPatternUtils.
package com.oplus.os;

import android.app.ActivityThread;

import com.android.internal.widget.LockPatternUtils;

public class OplusLockPatternUtils {
    private final LockPatternUtils mUtils = new LockPatternUtils(ActivityThread.currentApplication());

    public OplusLockPatternUtils() {
    }

    public boolean isLockPasswordEnabled(int userId) {
        return mUtils.isLockPasswordEnabled(userId);
    }

    public boolean isLockPatternEnabled(int userId) {
        return mUtils.isLockPatternEnabled(userId);
    }

    public int getKeyguardStoredPasswordQuality(int userId) {
        return mUtils.getKeyguardStoredPasswordQuality(userId);
    }
}
