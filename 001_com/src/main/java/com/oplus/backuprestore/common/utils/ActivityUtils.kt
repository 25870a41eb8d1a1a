package com.oplus.backuprestore.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.ixlalor.backuprestore.BackupRestoreApplication

/**
 * How a screen was opened and how it is shown.
 */
object ActivityUtils {

    private const val EXTRA_ALREADY_MOVE_FILE = "is_already_move_file"
    /** Asks the community app (another app; none on this phone answers it) for its page. */
    private const val ACTION_HEYTAP_COMMUNITY = "com.ixlalor.backuprestore.action.OPEN_COMMUNITY"
    private const val EXTRA_HEYTAP_SOURCE = "source"

    /** True while the device is still in its setup wizard (not provisioned). */
    @JvmStatic
    fun isInBootGuide(context: Context?): Boolean =
        context != null && Settings.Global.getInt(context.contentResolver, Settings.Global.DEVICE_PROVISIONED, 1) == 0

    /** Whether the opener says the received files were already moved into place. */
    @JvmStatic
    fun isAlreadyMoveFile(activity: Activity?): Boolean =
        IntentUtils.getBooleanExtra(activity?.intent, EXTRA_ALREADY_MOVE_FILE, false)

    /** Opened by another app's intent rather than from the launcher. */
    @JvmStatic
    fun isExternalLaunch(activity: Activity?): Boolean {
        val action = activity?.intent?.action ?: return false
        // No intent or no action counts as a launcher start; any action other than MAIN counts as
        // external.
        return action != Intent.ACTION_MAIN
    }

    /** In split screen, freeform or picture-in-picture. */
    @JvmStatic
    fun isSpecialWindowMode(context: Context?): Boolean {
        val activity = context as? Activity ?: return false
        // Multi-window mode covers both split screen and freeform.
        return activity.isInMultiWindowMode || activity.isInPictureInPictureMode
    }

    @JvmStatic
    fun isSplitMode(activity: Activity?): Boolean = activity?.isInMultiWindowMode == true

    /** Told whether the community app can be opened. */
    interface ResultCallback {
        fun showResult(block: Boolean)
    }

    /** Tells [callback] whether an app on the phone opens the community page ([jumpToHeytap]). */
    @JvmStatic
    fun checkHeytapAvailable(callback: ResultCallback) {
        val context = BackupRestoreApplication.getAppContext()
        // Extras play no part in resolving an activity, so an empty source is enough for the
        // check.
        callback.showResult(heytapIntent("").resolveActivity(context.packageManager) != null)
    }

    /** Opens the community page, saying which screen ([source]) sent the user there. */
    @JvmStatic
    fun jumpToHeytap(activity: Activity, source: String) {
        // startActivity throws ActivityNotFoundException when no app answers the action;
        // checkHeytapAvailable tells this beforehand.
        activity.startActivity(heytapIntent(source))
    }

    private fun heytapIntent(source: String): Intent =
        Intent(ACTION_HEYTAP_COMMUNITY).putExtra(EXTRA_HEYTAP_SOURCE, source)
}
