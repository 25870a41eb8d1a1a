package common.app.base.check;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Device states that keep the app from network work in the background.
 */
public final class DeviceState {

    private DeviceState() {
    }

    /** True while Data Saver restricts this app's background data. */
    public static boolean isRestricted(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // A missing service counts as not restricted; an app exempted from Data Saver
        // (WHITELISTED) also gives false.
        return manager != null
                && manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
}
