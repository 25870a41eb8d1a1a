/*
 * Keeps every value in one private preferences file; each getter reads one key with a fixed
 * default and each setter writes one key with apply, so the value is in memory at once and reaches
 * disk in the background. The resume values are separate keys written by separate calls with no
 * transaction, so a reader between calls may see some updated and others not.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oplus.icloudrestore.R;

/**
 * The cloud import's settings: what an unfinished import left to resume (result, account, types,
 * pending photos, contacts), whether mobile data may be used, and the address of the account's
 * web service.
 */
public class PrefUtils {
    public static final String PREFS_NAME = "icloud_restore";
    /** The web service's base address; without it the one in the resources is used. */
    public static final String KEY_SERVICE_URL = "service_url";
    /**
     * Each key below belongs to exactly one getter and setter pair; renaming a key makes values
     * stored by earlier runs unreadable, and they fall back to the defaults.
     */
    private static final String KEY_RESULT = "restore_result";
    private static final String KEY_DSID = "restore_dsid";
    private static final String KEY_RECOVERY_ITEMS = "restore_recovery_items";
    private static final String KEY_PHOTO_ITEMS = "restore_photo_items";
    private static final String KEY_CONTACTS = "restore_contacts";
    private static final String KEY_CONTACTS_COUNT = "restore_contacts_count";
    private static final String KEY_WWAN_ENABLED = "wwan_enabled";

    /**
     * Looked up on every call; the platform caches the preferences object by name, so repeated
     * calls do not reread the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getServiceUrl(Context context) {
        // A stored value, even an empty one, wins over the resource; only an absent key falls back
        // to R.string.icloud_service_url.
        return prefs(context).getString(KEY_SERVICE_URL, context.getString(R.string.icloud_service_url));
    }

    /** True (nothing left to resume) until an import stores false. */
    public static boolean getRestorePrefResult(Context context) {
        return prefs(context).getBoolean(KEY_RESULT, true);
    }

    public static void setRestorePrefResult(Context context, boolean result) {
        prefs(context).edit().putBoolean(KEY_RESULT, result).apply();
    }

    public static String getRestorePrefDsid(Context context) {
        return prefs(context).getString(KEY_DSID, "");
    }

    public static void setRestorePrefDsid(Context context, String dsid) {
        prefs(context).edit().putString(KEY_DSID, dsid).apply();
    }

    public static String getRestorePrefRecoveryItems(Context context) {
        return prefs(context).getString(KEY_RECOVERY_ITEMS, "");
    }

    public static void setRestorePrefRecoveryItems(Context context, String items) {
        prefs(context).edit().putString(KEY_RECOVERY_ITEMS, items).apply();
    }

    public static String getRestorePrefPhotoItems(Context context) {
        return prefs(context).getString(KEY_PHOTO_ITEMS, "");
    }

    public static void setRestorePrefPhotoItems(Context context, String items) {
        prefs(context).edit().putString(KEY_PHOTO_ITEMS, items).apply();
    }

    public static String getRestorePrefContacts(Context context) {
        return prefs(context).getString(KEY_CONTACTS, "");
    }

    public static void setRestorePrefContacts(Context context, String contacts) {
        prefs(context).edit().putString(KEY_CONTACTS, contacts).apply();
    }

    public static int getRestorePrefContactsCount(Context context) {
        // Reads 0 both when no count was stored and when zero was stored; the two cannot be told
        // apart.
        return prefs(context).getInt(KEY_CONTACTS_COUNT, 0);
    }

    public static void setRestorePrefContactsCount(Context context, int count) {
        prefs(context).edit().putInt(KEY_CONTACTS_COUNT, count).apply();
    }

    public static boolean isPrefWWANEnabled(Context context) {
        // False until setPrefWWANEnabled stores true, so a fresh install reads mobile data as not
        // allowed.
        return prefs(context).getBoolean(KEY_WWAN_ENABLED, false);
    }

    public static void setPrefWWANEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_WWAN_ENABLED, enabled).apply();
    }
}
