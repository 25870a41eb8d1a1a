/*
 * Every call reads its state fresh. A missing navigation_mode setting reads as 0, so it counts as
 * not gestural. The last saved version code lives in the private app_state preferences, and
 * isVersionChanged compares it with the installed code. After saveCurrentVersionCode, checks
 * report no change until the next update.
 */
package common.base.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * The app's version code across updates, and the system navigation mode.
 */
public final class AppStateUtils {

    /** Secure setting holding the navigation mode; 2 is gesture navigation. */
    public static final String NAVIGATION_MODE = "navigation_mode";
    private static final int NAV_MODE_GESTURAL = 2;
    private static final String PREF_NAME = "app_state";
    private static final String KEY_VERSION_CODE = "previous_version_code";

    private AppStateUtils() {
    }

    public static boolean isGestureButtonEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), NAVIGATION_MODE, 0) == NAV_MODE_GESTURAL;
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            // The long version code is cast to int, which keeps only its low 32 bits, and a failed
            // package lookup gives 0.
            return (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The version code saved by the last saveCurrentVersionCode, 0 before the first. */
    public static int getPreviousVersionCode(Context context) {
        return prefs(context).getInt(KEY_VERSION_CODE, 0);
    }

    public static boolean isVersionChanged(Context context) {
        // Before any save the stored value is 0, so a first run reads as changed unless the
        // package lookup also failed and returned 0.
        return getPreviousVersionCode(context) != getCurrentVersionCode(context);
    }

    public static void saveCurrentVersionCode(Context context) {
        prefs(context).edit().putInt(KEY_VERSION_CODE, getCurrentVersionCode(context)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
