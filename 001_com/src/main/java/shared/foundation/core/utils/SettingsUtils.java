package shared.foundation.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: the user's answers about usage access and the denial state of the
 * storage and call-log permissions (0: may still be asked; 1: denied and the system will not ask
 * again, so only the app settings page can grant them).
 */
public final class SettingsUtils {
    /**
     * PermissionHelper also writes its asked_ flags to this file, so renaming it forgets them
     * along with the stored states.
     */
    public static final String PREF_NAME = "changeover_settings";
    public static final String KEY_STORAGE_STATE = "storage_permission_state";
    public static final String KEY_CALL_LOG_STATE = "call_log_permission_state";

    private SettingsUtils() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getStorageState(Context context) {
        // 0 when nothing has been stored yet.
        return prefs(context).getInt(KEY_STORAGE_STATE, 0);
    }

    public static int getCallLogState(Context context) {
        return prefs(context).getInt(KEY_CALL_LOG_STATE, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes in the background, but a read right after it already sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
