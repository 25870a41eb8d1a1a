/*
 * Fetches the application context through ActivityThread.currentApplication by reflection, then
 * calls UserManager.isGuestUser reflectively. A missing context, a missing service or any result
 * other than true gives false.
 */
package backup.foundation.base.utils;

import android.content.Context;
import android.os.UserManager;

import com.oplus.backuprestore.common.utils.ReflectUtils;

/**
 * Whether the app runs for the guest user.
 */
public final class GuestModeUtils {

    private GuestModeUtils() {
    }

    public static boolean isGuestMode() {
        Context context = (Context) ReflectUtils.invokeMethod(null, "android.app.ActivityThread", "currentApplication");
        UserManager userManager = context == null ? null : context.getSystemService(UserManager.class);
        return userManager != null
                && Boolean.TRUE.equals(ReflectUtils.invokeMethod(userManager, UserManager.class, "isGuestUser"));
    }
}
