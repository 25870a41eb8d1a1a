/*
 * Reads and writes int and long values in one private preferences file named after the package
 * plus "_preferences". Each method reopens it through prefs, and a missing key returns the given
 * default.
 */
package backup.foundation.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's default preferences file.
 */
public final class PrefUtils {

    private PrefUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background, so a following get in this process already sees
        // the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
