/*
 * Builds the quick-start dialogs for two ids, a camera warning and an exit-setup confirmation,
 * through the shared DialogFactory contract. Each branch creates a bottom-warning styled builder
 * and sets window gravity, title and buttons. It then passes the builder through
 * DialogUtils.setupBuilder with the same id before calling create. Any other id yields null.
 */
package app.quickstart

import android.app.Dialog
import android.content.DialogInterface

import androidx.activity.ComponentActivity

import app.dialog.DialogFactory
import app.dialog.DialogIds

import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.dialog.DialogManager as DialogUtils

/**
 * Dialog factory for the quick start dialogs.
 */
object QuickStartDialogFactory : DialogFactory {
    override fun createDialog(
        activity: ComponentActivity,
        dialogId: Int,
        onFirstButtonClick: ((DialogInterface, Int) -> Unit)?,
        onSecondButtonClick: ((DialogInterface, Int) -> Unit)?,
        onCancelButtonClick: ((DialogInterface) -> Unit)?,
        vararg args: Any,
    ): Dialog? {
        // The value of this `when` is the function result, so an id with no branch returns null.
        return when (dialogId) {
            // The camera warning has one positive button. Only onFirstButtonClick is consulted for
            // it.
            DialogIds.CAMERA_BUG_DIALOG_ID -> {
                DialogUtils.createBuilder(
                    activity,
                    com.oplus.sauaar.R.style.COUIAlertDialog_BottomWarning,
                )
                    .setWindowGravity(DialogUtils.getWindowGravity(activity))
                    .setTitle(com.oplus.epona.R.string.app_name)
                    .setMessage(R.string.msg_camera_framework_bug)
                    .setPositiveButton(
                        R.string.quick_start_pin_code_verify_title,
                        if (onFirstButtonClick != null) {
                            // The Kotlin lambda is wrapped in a DialogInterface.OnClickListener
                            // because the builder takes that listener type. The dialog and which
                            // arguments are passed through unchanged.
                            DialogInterface.OnClickListener { dialog, which ->
                                onFirstButtonClick.invoke(dialog, which)
                            }
                        } else {
                            // A null callback still adds the button, but with no listener
                            // attached.
                            null
                        },
                    )
                    .let { DialogUtils.setupBuilder(it, dialogId) }
                    .create()
            }
            // This dialog has a title and no message. The first callback goes to the neutral exit
            // button and the second to the negative cancel button, so callers must pass them in
            // that order.
            DialogIds.EXIT_SETUP_DIALOG_ID -> {
                DialogUtils.createBuilder(
                    activity,
                    com.oplus.sauaar.R.style.COUIAlertDialog_BottomWarning,
                )
                    .setWindowGravity(DialogUtils.getWindowGravity(activity))
                    .setTitle(R.string.quick_start_exit_quick_setup_tips)
                    .setNeutralButton(
                        R.string.quick_start_panel_exit,
                        if (onFirstButtonClick != null) {
                            // Wraps the exit callback as the neutral button's listener.
                            DialogInterface.OnClickListener { dialog, which ->
                                onFirstButtonClick.invoke(dialog, which)
                            }
                        } else {
                            null
                        },
                    )
                    .setNegativeButton(
                        R.string.quick_start_panel_cancel,
                        if (onSecondButtonClick != null) {
                            // Wraps the cancel callback the same way, for the negative button.
                            DialogInterface.OnClickListener { dialog, which ->
                                onSecondButtonClick.invoke(dialog, which)
                            }
                        } else {
                            // With no second callback, the cancel button is added without a
                            // listener.
                            null
                        },
                    )
                    .let { DialogUtils.setupBuilder(it, dialogId) }
                    .create()
            }
            else -> null
        }
    }
}
