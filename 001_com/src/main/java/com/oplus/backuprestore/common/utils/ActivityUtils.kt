package com.oplus.backuprestore.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * How a screen was opened and how it is shown.
 */
object ActivityUtils {

    private const val EXTRA_ALREADY_MOVE_FILE = "is_already_move_file"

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
        return action != Intent.ACTION_MAIN
    }

    /** In split screen, freeform or picture-in-picture. */
    @JvmStatic
    fun isSpecialWindowMode(context: Context?): Boolean {
        val activity = context as? Activity ?: return false
        return activity.isInMultiWindowMode || activity.isInPictureInPictureMode
    }

    @JvmStatic
    fun isSplitMode(activity: Activity?): Boolean = activity?.isInMultiWindowMode == true
}
