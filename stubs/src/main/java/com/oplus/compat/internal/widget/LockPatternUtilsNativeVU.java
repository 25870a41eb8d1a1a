// Stand-in for the vendor OS SDK's LockPatternUtilsNative of its Android U release (com.oplus.compat):
// a user's lock screen settings, handed on to com.android.internal.widget.LockPatternUtils.
package com.oplus.compat.internal.widget;

public class LockPatternUtilsNativeVU {
    private LockPatternUtilsNativeVU() {
    }

    public static boolean isLockPasswordEnabled(int userId) {
        return LockPatternUtilsNative.utils().isLockPasswordEnabled(userId);
    }

    public static boolean isLockPatternEnabled(int userId) {
        return LockPatternUtilsNative.utils().isLockPatternEnabled(userId);
    }

    public static int getKeyguardStoredPasswordQuality(int userId) {
        return LockPatternUtilsNative.utils().getKeyguardStoredPasswordQuality(userId);
    }
}
