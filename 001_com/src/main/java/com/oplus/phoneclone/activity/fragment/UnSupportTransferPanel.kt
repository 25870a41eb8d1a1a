/*
 * Builds and shows a bottom-sheet panel that lists what a phone transfer will not carry over, and
 * asks the user to confirm before the transfer starts. The init block fills the row list once from
 * three parallel static tables, filtered by device flow, NFC, transfer state and the constructor
 * flags. showPanel then adds or removes the cover row and the multi-app row, and builds a fresh
 * sheet every time. The start button either goes ahead at once or opens a lazily created
 * confirmation alert. Both paths report back through PanelCallback. checkDialogAndReshow rebuilds
 * whichever dialogs are showing.
 */
package com.oplus.phoneclone.activity.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import transfer.TransferStateHelper
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.DeviceStateUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.backuprestore.utils.StatisticsUtils as AnalyticsUtils
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.activity.view.DividerView
import com.oplus.foundation.activity.view.ClickSpan as FaqClickableSpan
import com.oplus.foundation.activity.view.TransferRecyclerView
import com.oplus.phoneclone.activity.oldphone.adapter.UnSupportPanelAdapter
import com.ixlalor.changeover.QuestionAndAnswer as QuestionActivity

class UnSupportTransferPanel(
    private val activity: Activity,
    private val callBack: PanelCallback,
    appPerDataEnabled: Boolean,
    private val notMigratedEnabled: Boolean
) {
    /**
     * One row of the panel, given as resource ids. checkable marks the cover row, and header marks
     * the not-migrated heading row.
     */
    class PanelItem(
        val iconRes: Int,
        val titleRes: Int,
        val subtitleRes: Int,
        val checkable: Boolean,
        val header: Boolean
    )

    /**
     * Row order matters: showPanel inserts the cover row at index 0 and later removes whatever is
     * at index 0.
     */
    private val items = ArrayList<PanelItem>()

    init {
        if (notMigratedEnabled) {
            items.add(PanelItem(0, R.string.backup_not_migrated_title, R.string.backup_not_migrated_des, false, true))
        }

        /**
         * This writes into the shared companion lists, so the swap also affects every later
         * instance and stays in place afterwards.
         */
        if (DeviceUtilCompat.Companion.getInstance().isNewDeviceFlow) {
            SUB_TITLE_IDS[SYSTEM_APP_INDEX] = R.string.unsupport_system_app_data
            TITLE_IDS[SYSTEM_APP_INDEX] = R.string.unsupport_system_app_data_title
        }
        for (i in ICON_IDS.indices) {
            if (ICON_IDS[i] == R.drawable.unsupport_hardware_icon) {
                // The hardware row is skipped only when an NFC check is required and the device
                // lacks NFC.
                if (DeviceUtilCompat.Companion.isNfcCheckRequired() && !activity.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                    continue
                }
            } else if (APP_DATA_INDEX == i) {
                // The app-data row shows only in the new-device flow, and is hidden when the
                // transfer state is 0 while per-app data is enabled. For example: new flow, state
                // 0, appPerDataEnabled true gives no row; state 1 with the same flags shows it.
                if (!DeviceUtilCompat.Companion.getInstance().isNewDeviceFlow ||
                    (TransferStateHelper.getInstance().getState() == 0 && appPerDataEnabled)
                ) {
                    continue
                }
            } else if (APP_PER_DATA_INDEX == i) {
                if (!appPerDataEnabled) {
                    continue
                }
            }

            // Rows built from the static tables are never checkable and never headers.
            items.add(PanelItem(ICON_IDS[i], TITLE_IDS[i], SUB_TITLE_IDS[i], false, false))
        }
    }

    /**
     * Remembers the argument of the last showPanel call, which tells whether the cover row
     * currently sits at index 0.
     */
    private var coverSelected: Boolean = false
    private var coverItemAdded: Boolean = false
    private var bottomSheetDialog: COUIBottomSheetDialog? = null
    private var alertDialog: AlertDialog? = null
    private var alertDialogBuilder: COUIAlertDialogBuilder? = null
    /**
     * Must be set before showPanel for the multi-app row to appear. Once that row has been added,
     * it is never removed.
     */
    private var multiAppEnabled: Boolean = false
    private var multiAppItemAdded = false

    /**
     * A new dialog and adapter are built on every call from the current items. coverItemAdded is
     * read here, so showPanel must update it before calling this.
     */
    private fun createBottomSheetDialog(): COUIBottomSheetDialog {
        val dialog = COUIBottomSheetDialog(activity, com.oplus.sauaar.R.style.DefaultBottomSheetDialog)
        val contentView = activity.layoutInflater.inflate(R.layout.panel_unspport_phone_clone, null)
        val upFeatureRecyclerView = contentView.findViewById<TransferRecyclerView>(R.id.unSupportRecyclerView)

        // adapt default orientation to LINEAR
        upFeatureRecyclerView.layoutManager = LinearLayoutManager(upFeatureRecyclerView.context)

        val unSupportPanelAdapter = UnSupportPanelAdapter(activity, items, coverItemAdded, notMigratedEnabled)
        upFeatureRecyclerView.adapter = unSupportPanelAdapter
        // If the check box is ticked, the transfer starts directly. Otherwise the confirmation
        // alert is shown. The message is set again after createAlertDialog because a cached alert
        // may still hold the text chosen for an earlier coverSelected value.
        contentView.findViewById<View>(R.id.btn_start).setOnClickListener { v ->
            if (contentView.findViewById<COUICheckBox>(R.id.check_box).isChecked) {
                dismissPanel()
                callBack.onStartTransfer()
            } else {
                val messageRes = if (coverSelected) {
                    R.string.not_support_panel_dialog_subtitle1
                } else {
                    R.string.not_support_panel_dialog_subtitle2
                }
                createAlertDialog()
                alertDialog?.setMessage(activity.getString(messageRes))
                showAlertDialog()
            }
        }
        val tipsView = contentView.findViewById<TextView>(R.id.bottom_tips)
        setupFaqLink(tipsView)

        val cancel = contentView.findViewById<TextView>(R.id.cancel)
        cancel.setOnClickListener {
            AnalyticsUtils.reportEvent(BackupRestoreApplication.getAppContext(), "click_not_support_panel_cancel")
            dismissPanel()
            callBack.cancel()
        }
        COUITextViewCompatUtil.setPressRippleDrawable(cancel)
        dialog.setContentView(contentView)

        val view = dialog.contentView.findViewById<DividerView>(R.id.top_divider)
        val upFeatureView = dialog.contentView.findViewById<TransferRecyclerView>(R.id.unSupportRecyclerView)
        upFeatureView.setScrollDividerView(view)
        // The drag handle is hidden, and the sheet is neither draggable nor cancelable, so it
        // closes only through the cancel or start paths.
        dialog.dragableLinearLayout.dragView.visibility = View.INVISIBLE
        dialog.setPanelBackgroundTintColor(
            COUIContextUtil.getAttrColor(
                activity, com.oplus.sauaar.R.attr.couiColorBackgroundWithCard
            )
        )
        dialog.setIsShowInMaxHeight(true)
        dialog.setDraggable(false)
        dialog.setCancelable(false)
        return dialog
    }

    private fun showAlertDialog() {
        alertDialog?.let { dialog ->
            dialog.show()
            // The builder update and the bold title are applied after show(), once the alert's
            // views exist. A missing title view is skipped.
            alertDialogBuilder?.updateViewAfterShown()
            val textView = dialog.findViewById<TextView>(com.oplus.anim.R.id.alertTitle)
            textView?.paint?.isFakeBoldText = true
        }
    }

    /**
     * The span covers the last linkText.length characters of text. For example, a 30-character
     * text with an 8-character link spans indices 22 to 30.
     */
    private fun buildLinkText(text: String, linkText: String, clickableSpan: FaqClickableSpan): SpannableStringBuilder {
        val length = text.length
        val lengthLink = linkText.length
        val spannable = SpannableStringBuilder(text)
        spannable.setSpan(clickableSpan, length - lengthLink, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun setupFaqLink(textView: TextView) {
        val span = FaqClickableSpan(activity, R.color.span_text_color)
        span.setClickAction { openFaqPage() }

        // tips2 is formatted into tips1, and buildLinkText links only the tail. The link therefore
        // lands correctly only when tips2 ends the formatted string.
        val libraryName = activity.getString(R.string.not_support_panel_bottom_tips1, activity.getString(R.string.not_support_panel_bottom_tips2))
        val linkText = activity.getString(R.string.not_support_panel_bottom_tips2)

        val builder: SpannableStringBuilder = buildLinkText(libraryName, linkText, span)
        textView.text = builder
        // A transparent highlight hides the tap highlight colour on the link. LinkMovementMethod
        // is needed for the span to receive clicks.
        textView.highlightColor = ContextCompat.getColor(activity, R.color.transparent)
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun openFaqPage() {
        // Nothing opens while DeviceStateUtils reports the device as blocked. A failed launch is
        // logged rather than propagated.
        if (!DeviceStateUtils.isBlocked()) {
            try {
                val intent = Intent(activity, QuestionActivity::class.java)
                intent.putExtra("isStartByFAQ", true)
                activity.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.d(
                    "ACTIVITY_EXTS",
                    "startActivity Target :" + QuestionActivity::class.java + ", error: " + e.message
                )
            }
        }
    }

    private fun createAlertDialog() {
        // An existing alert is reused. Callers clear alertDialog and alertDialogBuilder to force a
        // rebuild.
        if (alertDialog == null) {
            val messageRes = if (coverSelected) {
                R.string.not_support_panel_dialog_subtitle1
            } else {
                R.string.not_support_panel_dialog_subtitle2
            }
            alertDialogBuilder = COUIAlertDialogBuilder(activity)
                .setWindowGravity(Gravity.BOTTOM)
                .setTitle(R.string.not_support_panel_dialog_title)
                .setMessage(messageRes)
                .setNegativeButton(R.string.bt_cancel) { dialog, _ -> dialog?.dismiss() }
                .setPositiveButton(R.string.phone_clone_backup_start) { dialog, _ ->
                    bottomSheetDialog?.dismiss()
                    callBack.onStartTransfer()
                }
            alertDialog = alertDialogBuilder?.create()
        }
    }

    fun showPanel(coverSelected: Boolean) {
        bottomSheetDialog?.let { dialog ->
            if (dialog.isShowing) {
                // Any sheet still on screen is closed before a replacement is built below.
                dialog.dismiss(false)
            }
        }
        // The cover row changes only when the selection flips. Calling showPanel(true) twice
        // inserts the row once, and a following showPanel(false) removes index 0.
        if (coverSelected && !this.coverSelected) {
            items.add(
                0, PanelItem(
                    R.drawable.ic_data_cover, R.string.not_support_panel_first_item_title,
                    R.string.not_support_panel_first_item_subtitle, true, false
                )
            )
            coverItemAdded = true
        } else if (!coverSelected && this.coverSelected) {
            items.removeAt(0)
            coverItemAdded = false
        }
        this.coverSelected = coverSelected
        if (multiAppEnabled && !multiAppItemAdded) {
            items.add(
                PanelItem(
                    R.drawable.unsupport_multiapp_icon,
                    R.string.phone_clone_not_support_item_multi_app_title,
                    R.string.phone_clone_not_support_item_multi_app_tips,
                    false,
                    false
                )
            )
            multiAppItemAdded = true
        }
        // The navigation bar colour is set after show() so it matches the sheet's card background.
        bottomSheetDialog = createBottomSheetDialog().apply {
            show()
            window?.navigationBarColor =
                COUIContextUtil.getAttrColor(activity, com.oplus.sauaar.R.attr.couiColorBackgroundWithCard)
        }
    }

    fun dismissPanel() {
        bottomSheetDialog?.dismiss()
    }

    /**
     * When the sheet and the alert are both showing, the alert is discarded, rebuilt and shown
     * again on top of a freshly built sheet. When only the sheet is showing, the alert references
     * are cleared and the sheet is rebuilt. In every other case only the alert references are
     * cleared, so the next start click builds a new alert.
     */
    fun checkDialogAndReshow() {
        bottomSheetDialog?.let { dialog ->
            if (dialog.isShowing) {
                alertDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                        alertDialogBuilder = null
                        alertDialog = null
                        createAlertDialog()
                        dismissPanel()
                        showPanel(coverSelected)
                        showAlertDialog()
                        return
                    }
                }
            }
        }

        bottomSheetDialog?.let {
            if (it.isShowing) {
                alertDialogBuilder = null
                alertDialog = null
                dismissPanel()
                showPanel(coverSelected)
            } else {
                alertDialogBuilder = null
                alertDialog = null
            }

        } ?: kotlin.run {
            alertDialogBuilder = null
            alertDialog = null
        }
    }

    fun setMultiAppEnabled(enabled: Boolean) {
        this.multiAppEnabled = enabled
    }

    interface PanelCallback {
        fun onStartTransfer()
        fun cancel()
    }

    companion object {
        /**
         * Parallel tables read by the same index in init. ICON_IDS has six entries and sets the
         * loop range. TITLE_IDS and SUB_TITLE_IDS are mutable lists so init can replace entries.
         */
        val ICON_IDS = listOf(
            R.drawable.unsupport_hardware_icon,
            R.drawable.unsupport_safe_icon,
            R.drawable.unsupport_app_data_icon,
            R.drawable.unsupport_other_app_data_icon,
            R.drawable.unsupport_app_per_data_icon,
            R.drawable.unsupport_clone_system_icon
        )

        /**
         * Positions in the three parallel tables above.
         */
        private const val SYSTEM_APP_INDEX = 2
        private const val APP_DATA_INDEX = 3
        private const val APP_PER_DATA_INDEX = 4

        val TITLE_IDS = arrayListOf(
            R.string.phone_clone_not_support_item_hardware_title,
            R.string.phone_clone_not_support_item_security_title,
            R.string.phone_clone_not_support_item_appdata_title,
            R.string.backup_item_app_data_title,
            R.string.app_per_data_title,
            R.string.system_clone_data
        )
        val SUB_TITLE_IDS = arrayListOf(
            R.string.phone_clone_not_support_item_hardware_tips,
            R.string.phone_clone_not_support_item_security_tips,
            R.string.phone_clone_not_support_item_appdata_tips,
            R.string.backup_item_app_data_des,
            R.string.app_per_data_desc,
            R.string.unsupported_item_tip_4_detail
        )
    }
}
