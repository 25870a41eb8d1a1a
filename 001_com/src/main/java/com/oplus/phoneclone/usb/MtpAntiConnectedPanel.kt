/*
 * Builds the bottom-sheet panel that shows the mtp_anti_connected tips, and drives the tips and
 * dialogs that follow each MTP state change. showMtpStateUi is the entry point. It logs the
 * transition, then acts on the new state: it dismisses the dialog registered under the given id,
 * shows a tip, or asks DialogManager to show a dialog. For that last case it passes a factory that
 * picks the old-phone or new-phone panel by id. Both panels come from createDialog, which inflates
 * one shared layout and swaps only the tip text and the illustration by type.
 */
package com.oplus.phoneclone.usb

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.dialog.DialogManager
import com.oplus.backuprestore.common.extension.showTip
import com.oplus.backuprestore.common.utils.LogUtils as AppLogger
import com.oplus.backuprestore.common.dialog.DialogManager as DialogUtils
import kotlin.jvm.JvmStatic

class MtpAntiConnectedPanel {
    companion object {

        /**
         * Type codes for createDialog; any value other than OLD_PHONE_TYPE gets the new-phone text
         * and image.
         */
        const val OLD_PHONE_TYPE = 0
        const val NEW_PHONE_TYPE = 1

        const val TAG = "MtpAntiConnectedPanel"

        @JvmStatic
        fun createOldPhoneDialog(activity: Activity): COUIBottomSheetDialog {
            return createDialog(activity, OLD_PHONE_TYPE)
        }

        @JvmStatic
        fun createNewPhoneDialog(activity: Activity): COUIBottomSheetDialog {
            return createDialog(activity, NEW_PHONE_TYPE)
        }

        /**
         * Returns a dialog that is built but not shown here; the caller decides when it appears.
         */
        fun createDialog(
            activity: Activity,
            type: Int
        ): COUIBottomSheetDialog {
            val dialog = COUIBottomSheetDialog(
                activity,
                com.ixlalor.backuprestore.R.style.DefaultBottomSheetDialog
            )
            val view =
                activity.layoutInflater.inflate(
                    R.layout.panel_anti_connected_tip,
                    null
                )
            // The content view must be set before the findViewById lookups below, because they
            // search dialog.contentView.
            dialog.setContentView(view)

            if (type == OLD_PHONE_TYPE) {
                dialog.contentView.findViewById<TextView>(R.id.tv_anti_connected_tip)
                    .setText(R.string.mtp_anti_connected_old_phone_tip)
                val drawable =
                    VectorDrawableCompat.create(
                        activity.resources,
                        R.drawable.ic_anti_connected_old_phone,
                        activity.theme
                    )
                dialog.contentView.findViewById<ImageView>(R.id.iv_mtp_anti_connected)
                    .setImageDrawable(drawable)
            } else {
                dialog.contentView.findViewById<TextView>(R.id.tv_anti_connected_tip)
                    .setText(R.string.mtp_anti_connected_new_phone_tip)
                val drawable =
                    VectorDrawableCompat.create(
                        activity.resources,
                        R.drawable.ic_anti_connected_new_phone,
                        activity.theme
                    )
                dialog.contentView.findViewById<ImageView>(R.id.iv_mtp_anti_connected)
                    .setImageDrawable(drawable)
            }
            // The acknowledge button closes the panel through dismissDialog.
            dialog.contentView.findViewById<View>(R.id.btn_antiy_connected_i_know)
                .setOnClickListener {
                    dismissDialog(dialog, it)
                }
            // INVISIBLE rather than GONE hides the drag handle but keeps its space in the layout.
            dialog.dragableLinearLayout.dragView.visibility = View.INVISIBLE
            return dialog
        }

        fun dismissDialog(colorBottomSheetDialog: COUIBottomSheetDialog, view: View) {
            colorBottomSheetDialog.dismiss(true)
        }

        /**
         * MTPDialogID is the key DialogManager tracks the panel under. When it is null, every
         * dismiss and show step is skipped and only the tips remain. progressType is read only
         * when newState is 4.
         */
        fun showMtpStateUi(
            activity: ComponentActivity, oldState: Int, newState: Int,
            MTPDialogID: Int?, progressType: Int
        ) {
            AppLogger.i(
                TAG,
                "showUIForMtpState, oldState:$oldState newState:$newState progressType:$progressType"
            )
            when (newState) {
                1 -> {
                    //disconnected
                    if (MTPDialogID != null) {
                        DialogUtils.dismissDialog(activity, MTPDialogID)
                    }
                    // The disconnect tip appears only when the previous state was 0 (connected);
                    // other earlier states dismiss the dialog without a tip.
                    if (oldState == 0) {
                        activity.showTip(R.string.mtp_disconnected_tip)
                    }
                }

                0 -> {
                    //connected
                    activity.showTip(R.string.mtp_connected_tip)
                    if (MTPDialogID != null) {
                        DialogUtils.dismissDialog(activity, MTPDialogID)
                    }
                }

                2 -> {
                    //show anti dialog
                    if (MTPDialogID != null) {
                        val dialogId = MTPDialogID
                        DialogManager.showDialog(activity, dialogId) {
                            // Id 2062 yields the old-phone panel and 2063 the new-phone panel; any
                            // other id makes the factory return null, so no panel is built.
                            return@showDialog when (dialogId) {
                                2062 -> {
                                    createOldPhoneDialog(activity)
                                }

                                2063 -> {
                                    createNewPhoneDialog(activity)
                                }

                                else -> {
                                    null
                                }
                            }
                        }
                    }
                }

                4 -> {
                    //show tool tip
                    if (MTPDialogID != null) {
                        DialogUtils.dismissDialog(activity, MTPDialogID)
                    }
                    // Example: oldState 0 with progressType 3 shows
                    // battery_low_new_phone_transfer_tip, while oldState 1 with progressType 4
                    // shows battery_low_old_phone_enter_tip. Any other progressType shows no tip,
                    // though the dialog above is still dismissed.
                    when (progressType) {
                        3 -> {
                            activity.showTip(
                                if (oldState == 0) R.string.battery_low_new_phone_transfer_tip else R.string.battery_low_new_phone_enter_tip
                            )
                        }

                        4 -> {
                            activity.showTip(
                                if (oldState == 0) R.string.battery_low_old_phone_transfer_tip else R.string.battery_low_old_phone_enter_tip
                            )
                        }
                    }
                }

                else -> {
                    // State 3 and any value outside 0, 1, 2 and 4 land here and only log.
                    AppLogger.e(TAG, "showUIForMtpState unknown oldState:$oldState,newState:$newState")
                }
            }
        }

    }
}
