package lib.app.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.oplus.backuprestore.common.utils.Logger;

import java.util.Arrays;
import java.util.List;

import lib.app.changeover.utils.PermissionSupport;

/**
 * Permissions of a restored app.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    private static final List<String> STORAGE_PERMISSIONS = Arrays.asList(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private PermissionHelper() {
    }

    /**
     * Gives the app the storage permissions it asks for, so that it reads the files the restore
     * puts back on the shared storage; only where this app may grant runtime permissions.
     */
    public static void updatePermissions(Context context, String packageName) {
        // Without that permission every grant would throw SecurityException, so none is tried.
        if (PermissionSupport.getRuntimePermissionState(context) == 0) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // An app that asks for no permissions has a null array, not an empty one.
            if (info.requestedPermissions == null) {
                return;
            }
            for (String permission : info.requestedPermissions) {
                // Only permissions the app itself declares are granted, because granting an
                // undeclared one fails.
                if (STORAGE_PERMISSIONS.contains(permission)) {
                    // Grants in this process's user, the one the restore runs in.
                    pm.grantRuntimePermission(packageName, permission, Process.myUserHandle());
                }
            }
        } catch (PackageManager.NameNotFoundException | SecurityException | IllegalArgumentException e) {
            Logger.w(TAG, "updatePermissions " + packageName + ": " + e.getMessage());
        }
    }
}
