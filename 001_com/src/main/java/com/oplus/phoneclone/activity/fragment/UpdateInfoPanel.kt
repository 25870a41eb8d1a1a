/*
 * Builds, shows and updates a bottom alert dialog that offers an app update and whose main button
 * doubles as a download progress bar. Two builders fill the same layout. One uses VersionUtils'
 * update version name and fixed strings, and the other uses SelfUpdateManagerCompat's update info.
 * Both keep their button in progressBar, so that updateProgressState and updateProgress can later
 * change its state, percentage and clickability on the live dialog. The caller's btnClick and
 * cancelClick lambdas are reached through the button, the exit text and the dialog's cancel
 * listener. replaceDialog and dismissDialog act only while dialog is showing.
 */
package com.oplus.phoneclone.activity.fragment

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import androidx.annotation.VisibleForTesting

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress
import com.garberex.appcompat.statement.COUIMaxHeightScrollView
import com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil
import com.oplus.backuprestore.R
import com.oplus.backuprestore.common.utils.FormatUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.utils.VersionUtils
import com.oplus.phoneclone.update.SelfUpdateManagerCompat

class UpdateInfoPanel {

    /**
     * Helpers that route view and dialog events to the caller's lambdas; each one passes its event
     * straight through.
     */
    companion object {
        /**
         * 最大进度值
         */
        const val MAX_PROGRESS = 100

        private fun onDialogCancelled(cancelClick: Function0<Unit>, di: DialogInterface) {
            cancelClick.invoke()
        }

        private fun onProgressButtonClick(
            progressBar: COUIInstallLoadProgress,
            btnClick: Function0<Unit>,
            v: View
        ) {
            // updateProgress clears isClickable while it reports an in-range value, so taps during
            // a download are dropped here instead of reaching btnClick.
            if (progressBar.isClickable) {
                btnClick.invoke()
            }
        }

        private fun onExitTextClick(cancelClick: Function0<Unit>, v: View) {
            cancelClick.invoke()
        }

        private fun onUpdateButtonClick(btnClick: Function0<Unit>, v: View) {
            btnClick.invoke()
        }

        private fun onExitTextClickUpdate(cancelClick: Function0<Unit>, v: View) {
            cancelClick.invoke()
        }

        private fun onDialogCancelledUpdate(cancelClick: Function0<Unit>, di: DialogInterface) {
            cancelClick.invoke()
        }
    }

    @VisibleForTesting
    var dialog: Dialog? = null
    var builder: COUIAlertDialogBuilder? = null
    @VisibleForTesting
    var progressBar: COUIInstallLoadProgress? = null

    /**
     * Changes only the state, to the same value the builders use for PROGRESSING; the progress
     * value and text are left as they are.
     */
    fun setProgressingState() {
        progressBar?.setState(1)
    }

    /**
     * INIT shows the update label, PROGRESSING shows a percentage, and RETRY shows the retry
     * label.
     */
    enum class UpdatePanelState { INIT, PROGRESSING, RETRY }

    fun showDialog(
        activity: Activity,
        btnClick: () -> Unit,
        cancelClick: () -> Unit,
        panelState: UpdatePanelState = UpdatePanelState.INIT,
        progress: Int = 0
    ) {
        dialog = createDialogBuilder(activity, btnClick, cancelClick, panelState, progress)
            .show()
        dialog?.show()
    }

    fun showSelfUpdateDialog(
        activity: Activity,
        btnClick: () -> Unit,
        cancelClick: () -> Unit,
        panelState: UpdatePanelState = UpdatePanelState.INIT,
        progress: Int = 0
    ) {
        dialog = createSelfUpdateDialogBuilder(
            activity,
            btnClick,
            cancelClick,
            panelState,
            progress
        )
            .show()
        dialog?.show()
    }

    fun replaceDialog(
        activity: Activity,
        btnClick: () -> Unit,
        cancelClick: () -> Unit,
        panelState: UpdatePanelState,
        progress: Int = 0
    ) {
        // Works only while a dialog is showing, otherwise the request is dropped. The new dialog
        // always comes from the self-update builder, even if the old one came from showDialog.
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            showSelfUpdateDialog(activity, btnClick, cancelClick, panelState, progress)
        }
    }

    fun dismissDialog() {
        // progressBar is cleared only when a showing dialog is dismissed; if the dialog is already
        // gone, both fields keep their values.
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
            progressBar = null
        }
    }

    private fun createDialogBuilder(
        activity: Activity,
        btnClick: () -> Unit,
        cancelClick: () -> Unit,
        panelState: UpdatePanelState,
        progressNum: Int
    ): COUIAlertDialogBuilder {
        val builder: COUIAlertDialogBuilder =
            COUIAlertDialogBuilder(activity, com.oplus.sauaar.R.style.COUIAlertDialog_Bottom)
        val view =
            activity.layoutInflater.inflate(R.layout.update_dialog_layout, null)
        (view.findViewById(R.id.update_dialog_title) as TextView).text =
            activity.getString(
                R.string.phone_clone_apk_update_dialog_title,
                activity.getString(com.oplus.epona.R.string.app_name)
            )
        (view.findViewById(R.id.update_dialog_app_name) as TextView).text =
            if (!DeviceUtilCompat.getInstance().useNewAppName()) {
                // The old app name is used unless the device reports that the new name applies.
                activity.getString(com.oplus.epona.R.string.app_name)
            } else {
                activity.getString(R.string.app_name_new)
            }
        (view.findViewById(R.id.about_update_desc) as TextView).text =
            activity.getString(R.string.phone_clone_apk_update_dialog_desc_title)
        (view.findViewById(R.id.update_dialog_app_summary) as TextView).text =
            activity.getString(
                R.string.phone_clone_apk_update_version,
                VersionUtils.getInstance().updateVersionName
            )
        (view.findViewById(R.id.update_dialog_version_description_content) as TextView).text =
            activity.getString(R.string.phone_clone_apk_update_desc_title)
        (view.findViewById(R.id.update_dialog_version_description_sub_content) as TextView).visibility =
            View.VISIBLE

        val progress = view.findViewById<COUIInstallLoadProgress>(R.id.update_dialog_btn)
        // Clicks pass through onProgressButtonClick, so they are subject to its clickability
        // check.
        progress.setOnClickListener { onProgressButtonClick(progress, btnClick, it) }
        // Unlike updateProgress, this does not check the range; for example, progressNum 40 sets
        // state 1 and progress 40, and the text is formatPercent applied to "40".
        when (panelState) {
            UpdatePanelState.INIT -> {
                progress.setTextId(R.string.phone_clone_apk_update_button_text)
            }

            UpdatePanelState.RETRY -> {
                progress.setTextId(R.string.phone_clone_retry_btn)
            }

            UpdatePanelState.PROGRESSING -> {
                progress.setState(1)
                progress.setProgress(progressNum)
                progress.setText(
                    FormatUtils.formatPercent(activity, String.format("%d", progressNum)).toString()
                )
            }
        }
        // Stored so that later calls to updateProgressState and updateProgress reach this button.
        progressBar = progress

        (view.findViewById(
            R.id.exit_dialog_text
        ) as TextView?)?.let { textView: TextView ->
            COUITextViewCompatUtil.setPressRippleDrawable(textView)
            // The exit text is looked up as nullable, so a layout without it simply gets no exit
            // handler.
            textView.setOnClickListener {
                onExitTextClick(cancelClick, it)
            }
        }

        (view.findViewById(R.id.update_dialog_content_scroll_view) as COUIMaxHeightScrollView).isNestedScrollingEnabled =
            true
        builder.setView(view)
        // Back and outside taps do not cancel this dialog, so the user leaves it through the exit
        // text, which calls cancelClick directly.
        builder.setCancelable(false)
        builder.setOnCancelListener { onDialogCancelled(cancelClick, it) }
        return builder
    }

    @VisibleForTesting
    fun createSelfUpdateDialogBuilder(
        activity: Activity,
        btnClick: () -> Unit,
        cancelClick: () -> Unit,
        panelState: UpdatePanelState,
        progressNum: Int
    ): COUIAlertDialogBuilder {
        val builder: COUIAlertDialogBuilder =
            COUIAlertDialogBuilder(activity, com.oplus.sauaar.R.style.COUIAlertDialog_Bottom)
        val view =
            activity.layoutInflater.inflate(R.layout.update_dialog_layout, null)
        // Provides the version name, file size and description shown below; for example, the
        // summary is version_summary filled with versionName and the formatted fileSize.
        val versionInfo = SelfUpdateManagerCompat.getInstance().getUpdateInfo()
        // With no update info, the layout is still shown but nothing is filled in and no click
        // listeners or progressBar are set, so the button and exit text do nothing and progressBar
        // keeps its earlier value; the dialog can then be left with back, which cancels.
        versionInfo?.let {
            (view.findViewById(R.id.update_dialog_app_name) as TextView).text =
                if (!DeviceUtilCompat.getInstance().useNewAppName()) {
                    activity.getString(com.oplus.epona.R.string.app_name)
                } else {
                    activity.getString(R.string.app_name_new)
                }
            (view.findViewById(R.id.update_dialog_app_summary) as TextView).text =
                activity.getString(
                    R.string.version_summary,
                    versionInfo.versionName, FormatUtils.formatFileSize(activity, versionInfo.fileSize)
                )
            (view.findViewById(R.id.update_dialog_version_description_content) as TextView).text =
                versionInfo.description

            val progress = view.findViewById<COUIInstallLoadProgress>(R.id.update_dialog_btn)
            // There is no clickability check here, so btnClick is reached even while progress is
            // being shown.
            progress.setOnClickListener { onUpdateButtonClick(btnClick, it) }
            when (panelState) {
                UpdatePanelState.INIT -> {
                    // The INIT label differs from the one in createDialogBuilder, and it matches
                    // the label that updateProgressState restores for INIT.
                    progress.setTextId(R.string.uncompat_app_update_download_net_alert_btn)
                }

                UpdatePanelState.RETRY -> {
                    progress.setTextId(R.string.phone_clone_retry_btn)
                }

                UpdatePanelState.PROGRESSING -> {
                    progress.setState(1)
                    progress.setProgress(progressNum)
                    progress.setText(
                        FormatUtils.formatPercent(activity, String.format("%d", progressNum)).toString()
                    )
                }
            }
            progressBar = progress

            (view.findViewById(
                R.id.exit_dialog_text
            ) as TextView?)?.let { textView: TextView ->
                COUITextViewCompatUtil.setPressRippleDrawable(textView)
                textView.setOnClickListener {
                    onExitTextClickUpdate(cancelClick, it)
                }
            }

            (view.findViewById(R.id.update_dialog_content_scroll_view) as COUIMaxHeightScrollView).isNestedScrollingEnabled =
                true
        }
        builder.setView(view)
        builder.setCancelable(versionInfo == null)
        // Runs cancelClick when the dialog is cancelled, which by the line above happens only when
        // versionInfo is null.
        builder.setOnCancelListener { onDialogCancelledUpdate(cancelClick, it) }
        return builder
    }

    fun isDialogShowing(): Boolean {
        // Both update paths rely on this check; a dismissed or never-shown dialog counts as not
        // showing.
        return dialog != null && dialog!!.isShowing
    }

    /**
     * INIT and RETRY set state 0 and a label but leave the progress value alone. PROGRESSING sets
     * state 1 even when updateProgress then skips because the dialog is not showing.
     */
    fun updateProgressState(activity: Activity, panelState: UpdatePanelState, progress: Int) {
        when (panelState) {
            UpdatePanelState.INIT -> {
                progressBar?.setState(0)
                progressBar?.setTextId(R.string.uncompat_app_update_download_net_alert_btn)
            }

            UpdatePanelState.PROGRESSING -> {
                progressBar?.setState(1)
                updateProgress(activity, progress)
            }

            UpdatePanelState.RETRY -> {
                progressBar?.setState(0)
                progressBar?.setTextId(R.string.phone_clone_retry_btn)
            }
        }
    }

    fun updateProgress(activity: Activity, progress: Int) {
        if (isDialogShowing() && progressBar != null) {
            // The range is 0 until 101, that is 0 to 100. For example, 100 sets the bar and its
            // text to 100 percent. An out-of-range value such as 101 or -1 leaves the bar and text
            // unchanged and only makes the button clickable again.
            if (progress in 0..<MAX_PROGRESS + 1) {
                progressBar?.setProgress(progress)
                progressBar?.setText(
                    FormatUtils.formatPercent(activity, String.format("%d", progress)).toString()
                )
                // This keeps onProgressButtonClick from firing btnClick while a valid progress
                // value is on screen.
                progressBar?.isClickable = false
            } else {
                progressBar?.isClickable = true
            }
        }
    }
}
