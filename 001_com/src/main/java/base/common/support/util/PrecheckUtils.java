package base.common.support.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.ixlalor.backuprestore.R;

/**
 * Checks made before a transfer starts.
 */
public class PrecheckUtils {
    private PrecheckUtils() {
    }

    /**
     * Whether location has to be on: reading Wi-Fi network names needs it from Android 8.1.
     */
    public static boolean isGpsRequired() {
        // O_MR1 is API level 27.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
    }

    /**
     * The phone needs Wi-Fi to transfer; tells the user when it has none.
     */
    public static boolean check(Activity activity) {
        // This reports whether the phone has Wi-Fi hardware, not whether Wi-Fi is switched on.
        boolean hasWifi = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
        if (!hasWifi) {
            Toast.makeText(activity, R.string.transfer_precheck_no_wifi, Toast.LENGTH_SHORT).show();
        }
        return hasWifi;
    }
}
