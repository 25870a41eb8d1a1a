/*
 * Builds the scan screen's alert dialogs from a numeric dialog id. createDialog goes through
 * createFollowHandDialogBuilder, which picks the message for one of four known ids and returns
 * null for any other id; createDialog then adds the cancel listener and creates the dialog. The
 * camera-failure dialog has two buttons and the rest have one OK button, and each button forwards
 * to the caller's callback, which may be null.
 */
package com.oplus.phoneclone.activity.oldphone

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import androidx.activity.ComponentActivity
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.dialog.DialogHost

/**
 * Dialogs of the old phone's scan screen: the camera could not be opened (2061), the scanned
 * code asks for an app version this phone can't run (2083), and the code comes from another
 * user space than this one (2085: made by the system user, 2086: by another user).
 */
object CaptureDialogDelegate : DialogHost {

    /**
     * Both methods match on these ids only, so any other id gives no dialog and the caller must
     * cope with null.
     */
    const val DIALOG_CAMERA_FAILED = 2061
    const val DIALOG_UNSUPPORTED_VERSION = 2083
    const val DIALOG_SYSTEM_USER_CODE = 2085
    const val DIALOG_OTHER_USER_CODE = 2086

    /**
     * The builder gets null for its view, so these dialogs show only a message; the cancel
     * callback is set on the builder after it is made.
     */
    override fun createDialog(
        activity: ComponentActivity,
        dialogId: Int,
        onFirstButtonClick: ((DialogInterface, Int) -> Unit)?,
        onSecondButtonClick: ((DialogInterface, Int) -> Unit)?,
        onCancelButtonClick: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? = createFollowHandDialogBuilder(activity, dialogId, onFirstButtonClick, onSecondButtonClick, null, *args)
        ?.apply { onCancelButtonClick?.let { setOnCancelListener(it) } }
        ?.create()

    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogId: Int,
        onFirstButtonClick: ((DialogInterface, Int) -> Unit)?,
        onSecondButtonClick: ((DialogInterface, Int) -> Unit)?,
        dialogView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        // The else branch returns from the whole method, not just the when, so an unknown id
        // yields no builder, and createDialog then yields null.
        val message = when (dialogId) {
            DIALOG_CAMERA_FAILED -> R.string.capture_camera_failed
            DIALOG_UNSUPPORTED_VERSION -> R.string.capture_unsupported_version
            DIALOG_SYSTEM_USER_CODE -> R.string.capture_system_user_code
            DIALOG_OTHER_USER_CODE -> R.string.capture_other_user_code
            else -> return null
        }
        return COUIAlertDialogBuilder(activity).apply {
            setMessage(message)
            // Only the camera-failure dialog gets a second button: manual connection calls the
            // first callback and Cancel calls the second.
            if (dialogId == DIALOG_CAMERA_FAILED) {
                setPositiveButton(R.string.connect_manually) { dialog, which -> onFirstButtonClick?.invoke(dialog, which) }
                setNegativeButton(android.R.string.cancel) { dialog, which -> onSecondButtonClick?.invoke(dialog, which) }
            } else {
                setPositiveButton(android.R.string.ok) { dialog, which -> onFirstButtonClick?.invoke(dialog, which) }
            }
        }
    }
}
