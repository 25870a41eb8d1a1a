package shared.foundation.app.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.ixlalor.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;

import shared.foundation.core.utils.SettingsUtils;
import shared.foundation.ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions of the change-over screens. The data permissions are always asked for;
 * request code 1 (scanning the new phone's code) adds the camera and location, code 4 (opening
 * the hotspot) adds location. The callback gets true when everything asked for is granted.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * Permissions a transfer of the user's data needs.
     */
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
    };

    /**
     * Called once per delivered result; a dropped request or a cancelled settings dialog calls
     * nothing.
     */
    public interface Callback {
        void onResult(boolean success);
    }

    private final Activity activity;
    private Callback callback;
    /**
     * True from the system prompt until its result or finishRequest; while it is set, new prompts
     * are dropped.
     */
    private boolean requestPending;
    /**
     * The last delivered result; false until something is delivered.
     */
    private boolean granted;

    public PermissionHelper(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    /**
     * Result of the last request (or check) this helper made.
     */
    public boolean isGranted() {
        return granted;
    }

    public static boolean hasAllPermissions(Context context) {
        return missing(context, Arrays.asList(REQUIRED_PERMISSIONS)).isEmpty();
    }

    /**
     * Only the data permissions count here, not the camera or location.
     */
    public boolean needsPermission() {
        return !hasAllPermissions(activity);
    }

    /**
     * Asks again for whatever is still missing; reports at once when nothing is.
     */
    public void checkAgain() {
        // Code 0 asks only for the data permissions; when none is missing the callback gets true
        // at once, even while a prompt is pending.
        requestPermissions(activity, 0);
    }

    /**
     * Sets the callback and asks for the missing data permissions, if any.
     */
    public void checkPermissions(Callback callback) {
        setCallback(callback);
        // Unlike checkAgain, nothing is delivered when nothing is missing. While a prompt is
        // pending, the new callback replaces the old one and gets that prompt's answer.
        if (needsPermission() && !requestPending) {
            requestPermissions(activity, 0);
        }
    }

    /**
     * Asks for the permissions of this request code; a request already on screen is left to
     * answer first.
     */
    public void requestPermissions(Activity activity, int requestCode) {
        // Code 1 wants 10 permissions (8 data, camera, fine location), code 4 wants 9, and any
        // other code wants the 8.
        List<String> wanted = new ArrayList<>(Arrays.asList(REQUIRED_PERMISSIONS));
        if (requestCode == 1) {
            wanted.add(Manifest.permission.CAMERA);
        }
        if (requestCode == 1 || requestCode == 4) {
            wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Only the permissions still missing go to the system.
        request(activity, missing(activity, wanted), requestCode);
    }

    /**
     * Asks for these permissions; with showSettings, a permission the system no longer asks for
     * sends the user to the app's settings page instead.
     */
    public void requestPermissions(List<String> permissions, boolean showSettings) {
        List<String> wanted = missing(activity, permissions);
        if (showSettings) {
            for (String permission : wanted) {
                // The first permission that is denied for good opens settings dialog type 1
                // (request code 1002), and nothing is requested then.
                if (isDeniedForGood(permission)) {
                    showSettingsDialog(activity, 1);
                    return;
                }
            }
        }
        request(activity, wanted, 0);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared first, so the callback may start the next request.
        requestPending = false;
        // Null or empty results, as from an interrupted prompt, report false.
        boolean all = grantResults != null && grantResults.length > 0;
        for (int i = 0; grantResults != null && i < grantResults.length; i++) {
            boolean ok = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            all &= ok;
            String permission = permissions[i];
            // Checked after the answer: 1 only when denied and the system will not ask again;
            // granted or still askable gives 0.
            int state = ok || !isDeniedForGood(permission) ? 0 : 1;
            // Only these two permissions have a stored state; the others' denials are not
            // recorded.
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                SettingsUtils.putInt(activity, SettingsUtils.KEY_STORAGE_STATE, state);
            } else if (Manifest.permission.READ_CALL_LOG.equals(permission)) {
                SettingsUtils.putInt(activity, SettingsUtils.KEY_CALL_LOG_STATE, state);
            }
        }
        Logger.d(TAG, "onRequestPermissionsResult " + requestCode + " granted = " + all);
        deliver(all);
    }

    /**
     * Clears the pending flag without calling the callback.
     */
    public void finishRequest() {
        requestPending = false;
    }

    /**
     * Explains that the permissions are needed and opens the app's settings page; the answer
     * comes back to the activity as request code 1001 + type (1002: check again).
     */
    public void showSettingsDialog(final Activity activity, final int type) {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(activity);
        builder.setTitle(R.string.op_permission_settings_dlg_title);
        builder.setMessage(R.string.op_permission_settings_dlg_msg);
        builder.setPositiveButton(R.string.op_permission_settings_dlg_btn, (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // Type 1 answers as 1002.
            activity.startActivityForResult(intent, 1001 + type);
        });
        // Cancelling only clears the pending flag; the callback is not called.
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> finishRequest());
        builder.setCancelable(false);
        builder.create().show();
    }

    private void request(Activity activity, List<String> wanted, int requestCode) {
        // Nothing missing means true without a prompt, whether or not another prompt is pending.
        if (wanted.isEmpty()) {
            deliver(true);
            return;
        }
        // The dropped request gets no callback of its own, and its permissions are not asked for.
        if (requestPending) {
            Logger.d(TAG, "request " + requestCode + " waits for the one on screen");
            return;
        }
        // Set before the prompt, so a request made before the result arrives is dropped.
        requestPending = true;
        // Remembered, so a later denial without a system prompt is known to be final.
        android.content.SharedPreferences.Editor editor = SettingsUtils.prefs(activity).edit();
        for (String permission : wanted) {
            // Without this flag, a permission never asked for would also show no rationale and
            // would look denied for good.
            editor.putBoolean("asked_" + permission, true);
        }
        editor.apply();
        activity.requestPermissions(wanted.toArray(new String[0]), requestCode);
    }

    private void deliver(boolean result) {
        granted = result;
        // With no callback the result is still kept for isGranted.
        if (callback != null) {
            callback.onResult(result);
        }
    }

    private boolean isDeniedForGood(String permission) {
        // All three conditions must hold: not granted, no rationale, and asked for before.
        return activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                && !activity.shouldShowRequestPermissionRationale(permission)
                && SettingsUtils.prefs(activity).getBoolean("asked_" + permission, false);
    }

    private static List<String> missing(Context context, List<String> permissions) {
        List<String> result = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }
}
