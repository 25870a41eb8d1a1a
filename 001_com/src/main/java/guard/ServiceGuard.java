package guard;

import android.content.Context;
import android.os.UserManager;

/**
 * Decides whether a cloud backup service may serve: only in the device's main (system) user,
 * whose account the cloud backup belongs to.
 */
public class ServiceGuard {
    public static boolean isAllowed(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        // A missing UserManager counts as not allowed, so the service refuses rather than serves.
        return userManager != null && userManager.isSystemUser();
    }
}
