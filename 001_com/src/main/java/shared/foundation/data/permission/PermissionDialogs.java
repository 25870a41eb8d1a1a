package shared.foundation.data.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixlalor.backuprestore.R;

import shared.foundation.ui.dialog.DialogHelper;

/**
 * Dialogs shown when a permission the transfer needs is still missing.
 */
public final class PermissionDialogs {

    private PermissionDialogs() {
    }

    /**
     * Says the data permissions are missing and offers the app's settings page, which answers
     * under request code 1002 (check again); cancelling closes the screen.
     */
    public static void showStoragePermissionDialog(final Activity activity) {
        // A finishing activity gets no dialog.
        if (activity.isFinishing()) {
            return;
        }
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(activity);
        builder.setTitle(R.string.op_permission_settings_dlg_title);
        builder.setMessage(R.string.op_permission_settings_dlg_msg);
        builder.setPositiveButton(R.string.op_permission_settings_dlg_btn, (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            // This is the same code that PermissionHelper's settings dialog uses for type 1, so
            // the activity handles both answers alike.
            activity.startActivityForResult(intent, 1002);
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> activity.finish());
        // Back cannot dismiss it, so the user must either open settings or leave the screen.
        builder.setCancelable(false);
        builder.create().show();
    }
}
