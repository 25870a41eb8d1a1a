package app.platform.user.access;

import android.content.Context;
import android.os.UserManager;

/**
 * Whether the user may use removable storage.
 */
public final class StorageAccessHelper {

    private StorageAccessHelper() {
    }

    /** True when a user restriction forbids mounting physical media such as SD cards. */
    public static boolean isExternalStorageRestricted(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        // No UserManager counts as not restricted. Only the calling user's restrictions are
        // checked.
        return userManager != null && userManager.hasUserRestriction(UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA);
    }
}
