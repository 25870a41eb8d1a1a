package com.oplus.foundation.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.LogUtils
import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * Asks for the runtime permissions a flow of [activity] needs, and explains what to do when they
 * are refused or an app the flow needs is disabled. [type] is the flow's privacy statement type.
 */
class RuntimePermissionAlert private constructor(
    private val activity: FragmentActivity,
    private val type: Int
) {

    companion object {
        private const val TAG = "RuntimePermissionAlert"
        private const val GET_INSTALLED_APPS = "com.android.permission.GET_INSTALLED_APPS"

        @JvmStatic
        fun newInstance(activity: FragmentActivity, type: Int) = RuntimePermissionAlert(activity, type)

        /**
         * A flow of statement [type] has to show its privacy statement before asking for
         * permissions until the user agreed to it.
         */
        @JvmStatic
        fun isStatementRequired(type: Int): Boolean =
            !PrivacyStatementHelper.isConfirmed(BackupRestoreApplication.getAppContext(), type)

        /**
         * True when the system guards the list of installed apps with its own permission.
         */
        @JvmStatic
        fun isGetInstalledAppsSupported(context: Context): Boolean = try {
            // This checks only that the system defines the permission, not that this app holds it.
            context.packageManager.getPermissionInfo(GET_INSTALLED_APPS, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        /**
         * True when the app may read and write shared storage: all-files access from Android 11,
         * the write permission before.
         */
        @JvmStatic
        fun hasStoragePermission(context: Context): Boolean =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android 11, only all-files access counts; the write permission is not
                // consulted there.
                Environment.isExternalStorageManager()
            } else {
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
            }
    }

    /**
     * Runs [onGranted] once all [permissions] are granted, asking the user for the missing ones.
     * When some are refused, a dialog leads to the app's settings; with [finishOnDenied] the screen
     * closes when that dialog is dismissed.
     */
    /** Whether a permission request of this alert waits for the user's answer. */
    private var requesting = false

    /**
     * True from launch until the result callback runs.
     */
    fun isRequesting(): Boolean = requesting

    /** Runs [onEnabled] when location services are on, else opens their settings. */
    fun checkLocationService(onEnabled: () -> Unit) {
        // With no location manager, the flow is treated as enabled and continues.
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as? android.location.LocationManager
        if (manager == null || manager.isLocationEnabled) {
            onEnabled()
        } else {
            // A settings screen that fails to open is ignored. onEnabled is not called here, nor
            // when the user comes back.
            runCatching { activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
        }
    }

    fun requestPermissions(permissions: Array<String>, finishOnDenied: Boolean, onGranted: () -> Unit) {
        // Only permissions not yet granted are requested; if none are missing, onGranted runs
        // synchronously with no request.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onGranted()
            return
        }
        LogUtils.d(TAG, "requestPermissions $missing")
        // The key is per statement type. The launcher unregisters in its own callback, so a later
        // request can register that key again.
        val registry = activity.activityResultRegistry
        // Declared before registering so that the callback can unregister its own launcher.
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = registry.register("permissions_$type", ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            requesting = false
            // An empty result (an interrupted request) counts as refused, and so does any single
            // denial.
            if (result.isNotEmpty() && result.values.all { it }) {
                onGranted()
            } else {
                showPermissionDeniedDialog(finishOnDenied)
            }
        }
        // Set before launch so that isRequesting is true while the system prompt is up.
        requesting = true
        launcher.launch(missing.toTypedArray())
    }

    /**
     * Tells the user that the app [packageName] ([appName]) is disabled and offers its settings.
     */
    fun showPackageDisabledDialog(packageName: String, appName: String) {
        COUIAlertDialogBuilder(activity)
            .setTitle(activity.getString(R.string.package_disabled_title, appName))
            .setMessage(activity.getString(R.string.package_disabled_message, appName))
            .setPositiveButton(R.string.open_settings) { _, _ -> openAppSettings(packageName) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun showPermissionDeniedDialog(finishOnDenied: Boolean) {
        COUIAlertDialogBuilder(activity)
            .setTitle(R.string.permission_denied_title)
            .setMessage(R.string.permission_denied_message)
            .setPositiveButton(R.string.open_settings) { _, _ -> openAppSettings(activity.packageName) }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener {
                // Finishes on any dismissal, including after the user chose to open settings.
                if (finishOnDenied) {
                    activity.finish()
                }
            }
            .show()
    }

    private fun openAppSettings(packageName: String) {
        // A failure to open the settings screen is only logged.
        try {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            )
        } catch (e: Exception) {
            LogUtils.w(TAG, "openAppSettings $packageName: $e")
        }
    }
}
