package shared.foundation.app;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.ixlalor.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;

import shared.foundation.ui.dialog.DialogHelper;

/**
 * Usage access (app usage statistics), which the old phone needs to read app sizes and states
 * before sending apps.
 */
public final class UsageStatsUtils {
    private static final String TAG = "UsageStatsUtils";
    /**
     * Request code under which the usage-access settings page answers after requestAccess.
     */
    public static final int REQUEST_CODE_USE_STATE_AGREE = 1005;

    private UsageStatsUtils() {
    }

    public interface Callback {
        /**
         * Usage access was granted on the settings page opened by requestAccess.
         */
        void onUsageStatsAgreed();

        /**
         * The user went on without usage access after check asked for it; screens that call
         * check continue their flow here.
         */
        default void onUsageStatsChecked() {
        }
    }

    public enum Result {
        /**
         * Nothing to ask: the caller goes on at once.
         */
        NOTHING,
        /**
         * The user is being asked; the callback continues the flow.
         */
        ASKING
    }

    public static boolean isUsageAccessGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Without the app-ops service, access counts as not granted.
        if (appOps == null) {
            return false;
        }
        // Any mode but MODE_ALLOWED counts as not granted, MODE_DEFAULT included.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Before API 26 nothing is asked. Otherwise, without access, a dialog offers the settings
     * page; declining goes on through callback.onUsageStatsChecked.
     */
    public static Result check(final Activity activity, final Callback callback) {
        // NOTHING calls no callback, so the caller must continue its flow itself.
        if (Build.VERSION.SDK_INT <= 25 || isUsageAccessGranted(activity)) {
            return Result.NOTHING;
        }
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(activity);
        builder.setTitle(R.string.op_usage_title);
        builder.setMessage(R.string.op_usage_permission);
        // This path calls no callback; the answer reaches the activity's onActivityResult under
        // REQUEST_CODE_USE_STATE_AGREE.
        builder.setPositiveButton(R.string.op_usage_open, (dialog, which) -> requestAccess(activity));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.onUsageStatsChecked());
        // Back cannot dismiss the dialog, so the flow always goes through one of the two buttons.
        builder.setCancelable(false);
        builder.create().show();
        return Result.ASKING;
    }

    public static void requestAccess(Activity activity) {
        openUsageAccessSettings(activity, REQUEST_CODE_USE_STATE_AGREE);
    }

    /**
     * Opens this app's entry of the usage-access settings; the result comes back under
     * requestCode.
     */
    public static void openUsageAccessSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // The package URI points the settings page at this app's entry.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Only a warning follows; no result ever comes back under requestCode.
            Logger.w(TAG, "no usage access settings: " + e.getMessage());
        }
    }
}
