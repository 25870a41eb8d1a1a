package com.oplus.foundation.utils

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import androidx.activity.ComponentActivity
import app.dialog.DialogIds
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.dialog.DialogHost
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.backuprestore.common.utils.LogUtils
import java.util.WeakHashMap

/**
 * Builds the dialogs of the phone clone pages by id; pages hand their [DialogHost] on to it.
 */
object DialogHelper : DialogHost {

    private const val TAG = "DialogHelper"

    /** A page that acts on the dialogs this helper builds for it. */
    interface DialogActionListener

    /** The registered pages, as long as they live. */
    private val listeners = WeakHashMap<ComponentActivity, DialogActionListener>()

    /** Registers [listener] for the dialogs of [activity]. */
    @JvmStatic
    fun register(activity: ComponentActivity, listener: DialogActionListener) {
        // Locked because WeakHashMap is not thread-safe. Weak keys let a finished activity be
        // collected without unregistering. Registering the same activity again replaces its
        // listener.
        synchronized(listeners) { listeners[activity] = listener }
    }

    override fun createDialog(
        activity: ComponentActivity,
        dialogId: Int,
        onFirstButtonClick: ((DialogInterface, Int) -> Unit)?,
        onSecondButtonClick: ((DialogInterface, Int) -> Unit)?,
        onCancelButtonClick: ((DialogInterface) -> Unit)?,
        vararg args: Any
    ): Dialog? {
        // The builder is made without a custom view. The cancel listener is added here because the
        // builder call takes none.
        val builder = createFollowHandDialogBuilder(activity, dialogId, onFirstButtonClick, onSecondButtonClick, null, *args)
            ?: return null
        // Without a handler, cancelling only closes the dialog.
        onCancelButtonClick?.let { builder.setOnCancelListener(it) }
        return builder.create()
    }

    override fun createFollowHandDialogBuilder(
        activity: ComponentActivity,
        dialogId: Int,
        onFirstButtonClick: ((DialogInterface, Int) -> Unit)?,
        onSecondButtonClick: ((DialogInterface, Int) -> Unit)?,
        dialogView: View?,
        vararg args: Any
    ): COUIAlertDialogBuilder? {
        LogUtils.d(TAG, "createFollowHandDialogBuilder dialogId = $dialogId")
        // An unknown id yields null, so createDialog returns null and nothing is shown. A null
        // button callback leaves that button only closing the dialog.
        return when (dialogId) {
            // Airplane mode is on: the new phone cannot open its hotspot until it is turned off.
            DialogIds.DIALOG_ID_2041 -> DialogManager.createBuilder(activity, com.oplus.sauaar.R.style.COUIAlertDialog_BottomWarning)
                .setWindowGravity(DialogManager.getWindowGravity(activity))
                .setTitle(R.string.airplane_mode_on_title)
                .setMessage(R.string.airplane_mode_on_message)
                .setPositiveButton(R.string.open_settings) { dialog, which -> onFirstButtonClick?.invoke(dialog, which) }
                .setNegativeButton(android.R.string.cancel) { dialog, which -> onSecondButtonClick?.invoke(dialog, which) }
                .let { DialogManager.setupBuilder(it, dialogId) }
            else -> null
        }
    }
}
