/*
 * Drives a settings screen's self-update flow by turning results from SelfUpdateManagerCompat into
 * LiveData that the UI observes: update state, which dialog to show, and download progress. A
 * check starts with checkUpdate: one coroutine runs the check on the IO dispatcher while a
 * main-thread collector maps the first result to a state and a dialog, then stops. A download
 * starts with requestUpdate, which checks the network and then calls startDownload; that launches
 * the download and a collector that turns each download status into progress, toasts or a dialog.
 * Both check results are reported to statistics with device details.
 */
package com.oplus.phoneclone.activity.setting

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.oplus.backuprestore.R
import com.ixlalor.backuprestore.BackupRestoreApplication as BaseApplication
import com.oplus.backuprestore.common.extension.showToast
import com.oplus.backuprestore.common.utils.ClickUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.net.ConnectivityManagerCompat
import com.oplus.backuprestore.utils.StatisticsUtils
import com.oplus.foundation.utils.VersionUtils
import com.oplus.phoneclone.activity.fragment.UpdateInfoPanel
import com.oplus.phoneclone.connect.manager.WifiApUtils
import com.oplus.phoneclone.update.SelfUpdateInfo
import com.oplus.phoneclone.update.SelfUpdateManagerCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class MainSettingViewModel : ViewModel() {

    companion object {
        const val TAG = "MainSettingViewModel"

        /**
         * Used by trimVersionName to mark where the version suffix begins.
         */
        const val SEPARATOR = '_'

        /**
         * Reported as the "check_result" statistics value by uploadUpdateCheckResult.
         */
        const val CHECK_RESULT_NO_NEW_VERSION = 1
        const val CHECK_RESULT_NEW_VERSION = 2
    }

    /**
     * Tells the observing UI which dialog to show; NO_DIALOG means none, and dismissDialog sets
     * it.
     */
    enum class DialogTypeOfUpdate {
        NO_DIALOG,
        NEW_VERSION_PANEL,
        MOBILE_NETWORK_WARNING,
        SIGN_CONFLICT
    }

    /**
     * Only supplies the starting value of updateStateLiveData; later changes go to the LiveData,
     * not to this field.
     */
    var updateState = SelfUpdateManagerCompat.UpdateState.INIT

    var panelState: MutableLiveData<UpdateInfoPanel.UpdatePanelState> =
        MutableLiveData(UpdateInfoPanel.UpdatePanelState.INIT)

    val updateStateLiveData: MutableLiveData<SelfUpdateManagerCompat.UpdateState> =
        MutableLiveData(updateState)

    /**
     * Starts with no value, so until a dialog is first set or dismissed it holds null rather than
     * NO_DIALOG.
     */
    val dialogType = MutableLiveData<DialogTypeOfUpdate>()

    /**
     * Holds -1 until startDownload resets it to 0; PROGRESS statuses then update it.
     */
    val downloadProgress = MutableLiveData(-1)

    val downloadState: LiveData<SelfUpdateInfo.DownloadState> by lazy {
        // Lazy, so the flow is turned into LiveData on first access; distinctUntilChanged drops
        // repeats of an equal state.
        SelfUpdateManagerCompat.downloadStateFlow().asLiveData().distinctUntilChanged()
    }

    fun checkUpdate() {
        LogUtils.d(TAG, "checkUpdate")
        // postValue, so the checking state reaches observers on the main thread even when this is
        // called from another thread.
        updateStateLiveData.postValue(SelfUpdateManagerCompat.UpdateState.IS_CHECKING)
        viewModelScope.launch {
            // The collector gets this coroutine's own scope, so cancelling it ends only this
            // collection and leaves the view model's other work running.
            SelfUpdateManagerCompat.checkUpdateResultFlow().collect(CheckUpdateCollector(this@MainSettingViewModel, this))
        }
        viewModelScope.launch(Dispatchers.IO) {
            SelfUpdateManagerCompat.getInstance().checkUpdate()
        }
    }

    /**
     * Handles the first check result, then cancels the collecting scope.
     */
    class CheckUpdateCollector(
        private val model: MainSettingViewModel,
        private val scope: CoroutineScope
    ) :
        FlowCollector<SelfUpdateManagerCompat.CheckUpdateResult> {

        override suspend fun emit(value: SelfUpdateManagerCompat.CheckUpdateResult) {
            handleCheckResult(value)
        }

        private fun handleCheckResult(result: SelfUpdateManagerCompat.CheckUpdateResult) {
            when (result) {
                SelfUpdateManagerCompat.CheckUpdateResult.HAVE_NEW_VERSION -> {
                    model.updateStateLiveData.value =
                        SelfUpdateManagerCompat.UpdateState.NEW_VERSION_DETECTED
                    model.dialogType.value = DialogTypeOfUpdate.NEW_VERSION_PANEL
                    model.uploadUpdateCheckResult(CHECK_RESULT_NEW_VERSION)
                }

                SelfUpdateManagerCompat.CheckUpdateResult.NO_NEW_VERSION -> {
                    model.updateStateLiveData.value =
                        SelfUpdateManagerCompat.UpdateState.NO_UPDATE
                    model.uploadUpdateCheckResult(CHECK_RESULT_NO_NEW_VERSION)
                }

                else -> Unit
            }
            // Runs after every emission, including results outside the two handled cases, so no
            // later result is collected.
            scope.cancel()
        }
    }

    fun dismissDialog() {
        dialogType.value = DialogTypeOfUpdate.NO_DIALOG
    }


    /**
     * Returns the version name cut before the first [SEPARATOR], if any.
     */
    fun trimVersionName(versionName: String): String {
        var index = -1
        for (i in versionName.indices) {
            if (versionName[i] == SEPARATOR) {
                index = i
                break
            }
        }
        val name = when {
            // Example: "12.1.0_beta" has its separator at 6 and gives "12.1.0"; a separator at 0
            // fails index > 0, so "_beta" comes back whole.
            index > 0 && index < versionName.length -> versionName.substring(0, index)
            else -> versionName
        }
        return name
    }

    fun requestUpdate(context: Context?, needCheckMobileWork: Boolean = true) {
        // Ignores the request while a download is running or when the tap comes too soon after the
        // previous one.
        if (updateStateLiveData.value ==
            SelfUpdateManagerCompat.UpdateState.IS_UPDATING ||
            ClickUtils.isFastDoubleClick()
        ) {
            LogUtils.w(
                TAG,
                "requestUpdate, is in updating or frequently click, return"
            )
            return
        }
        if (!ConnectivityManagerCompat.getInstance().isNetworkConnected()) {
            LogUtils.w(TAG, "requestUpdate, no network")
            showNetworkUnavailableToast(context)
            // Closes any open update dialog so the user is not left on a panel that cannot
            // proceed.
            dismissDialog()
        } else {
            // On mobile data the warning dialog is shown first; calling again with
            // needCheckMobileWork = false skips this check and starts the download.
            if (needCheckMobileWork &&
                WifiApUtils.getInstance().isMobileConnected()
            ) {
                showMobileNetworkWarning()
                LogUtils.d(TAG, "requestUpdate, isMobileConnected return")
                return
            }

            startDownload(context)
        }
    }

    private fun showDownloadFailedToast(
        context: Context?,
        failedReason: SelfUpdateManagerCompat.DownloadFailedReason?
    ) {
        when (failedReason) {
            SelfUpdateManagerCompat.DownloadFailedReason.NETWORK_REASON -> {
                // The same network failure gives a different toast depending on whether the device
                // is still connected.
                if (!ConnectivityManagerCompat.getInstance().isNetworkConnected()) {
                    context?.showToast(R.string.self_update_download_failed)
                } else {
                    context?.showToast(R.string.self_update_connect_over_time_tips)
                }
            }

            SelfUpdateManagerCompat.DownloadFailedReason.FILE_REASON -> {
                context?.showToast(R.string.self_update_is_low_rom)
            }

            SelfUpdateManagerCompat.DownloadFailedReason.UNKNOWN_REASON -> {
                context?.showToast(R.string.self_update_connect_over_time_tips)
            }

            else -> {
            }
        }
    }

    fun showMobileNetworkWarning() {
        dialogType.value = DialogTypeOfUpdate.MOBILE_NETWORK_WARNING
    }

    fun showNetworkUnavailableToast(context: Context?) {
        context?.showToast(R.string.network_unavailable)
    }

    private fun showSignConflict() {
        dialogType.value = DialogTypeOfUpdate.SIGN_CONFLICT
    }

    private fun showInstallingToast(context: Context?) {
        // The toast appears only while a dialog is set or while the value is still unset;
        // otherwise a successful download shows nothing here.
        if (dialogType.value != DialogTypeOfUpdate.NO_DIALOG) {
            dismissDialog()
            context?.showToast(R.string.self_update_is_installing)
        }
    }

    fun showNewVersionPanel() {
        dialogType.value = DialogTypeOfUpdate.NEW_VERSION_PANEL
    }

    fun onCheckUpdateClicked(context: Context?) {
        when (updateStateLiveData.value) {
            // Only the INIT state starts a check, and only when a network is connected.
            SelfUpdateManagerCompat.UpdateState.INIT -> {
                if (!ConnectivityManagerCompat.getInstance().isNetworkConnected()) {
                    LogUtils.d(TAG, "check no network!")
                    showNetworkUnavailableToast(context)
                } else {
                    checkUpdate()
                }
            }

            // Reopens the panel for a version found earlier without checking again.
            SelfUpdateManagerCompat.UpdateState.NEW_VERSION_DETECTED -> {
                showNewVersionPanel()
            }

            else -> {
                // Any other state, including null, is only logged.
                LogUtils.d(TAG, "state is ${updateStateLiveData.value}")
            }
        }
    }

    fun startDownload(context: Context?) {
        LogUtils.d(TAG, "startDownload")
        downloadProgress.value = 0
        // Set before any coroutine starts, so requestUpdate rejects a second request right away.
        updateStateLiveData.value = SelfUpdateManagerCompat.UpdateState.IS_UPDATING
        viewModelScope.launch(Dispatchers.IO) {
            // The download gets the view model's scope, so it is tied to this view model's
            // lifetime.
            SelfUpdateManagerCompat.getInstance().startDownload(
                viewModelScope,
                R.string.phone_clone_head,
                R.string.self_update_is_downloading
            )
        }
        viewModelScope.launch {
            // Unlike the check collector, this one is never cancelled here; it keeps collecting
            // until viewModelScope ends.
            SelfUpdateManagerCompat.downloadStateFlow().collect(
                DownloadStateCollector(this@MainSettingViewModel, context)
            )
        }
    }

    private class DownloadStateCollector(
        private val model: MainSettingViewModel,
        private val context: Context?
    ) : FlowCollector<SelfUpdateInfo.DownloadState> {
        override suspend fun emit(value: SelfUpdateInfo.DownloadState) {
            handleDownloadState(value)
        }

        private fun handleDownloadState(state: SelfUpdateInfo.DownloadState) {
            LogUtils.d(TAG, "startDownload downloadState = $state")
            when (state.status) {
                SelfUpdateManagerCompat.DownloadStatus.SUCCESSFUL -> {
                    model.showInstallingToast(context)
                }

                SelfUpdateManagerCompat.DownloadStatus.FAILED -> {
                    // Going back to NEW_VERSION_DETECTED lets onCheckUpdateClicked reopen the
                    // panel so the user can retry.
                    model.updateStateLiveData.value =
                        SelfUpdateManagerCompat.UpdateState.NEW_VERSION_DETECTED
                    model.showDownloadFailedToast(
                        context,
                        state.failedReason
                    )
                }

                SelfUpdateManagerCompat.DownloadStatus.INVALID -> {
                    // Closes the current dialog first, so the sign conflict dialog replaces it.
                    if (model.dialogType.value != DialogTypeOfUpdate.NO_DIALOG) {
                        model.dismissDialog()
                    }
                    model.showSignConflict()
                    model.updateStateLiveData.value = SelfUpdateManagerCompat.UpdateState.NO_UPDATE
                }

                SelfUpdateManagerCompat.DownloadStatus.PROGRESS -> {
                    // A PROGRESS state with no progress value leaves the last shown progress as it
                    // is.
                    state.progress?.let { progress ->
                        model.downloadProgress.value = progress.toInt()
                    }
                }

                null -> Unit

                else -> LogUtils.d(TAG, "downloadStatus is invalid")
            }
        }
    }

    private fun uploadUpdateCheckResult(checkResult: Int) {
        // Runs on the Default dispatcher, and any Throwable is caught and logged, so a failed
        // report does not affect the update flow.
        viewModelScope.launch(Dispatchers.Default) {
            try {
                val params = HashMap<String, String>()
                params["check_result"] = checkResult.toString()
                // Stays empty for a no-new-version result; if no update info is available,
                // Kotlin's null toString writes "null".
                params["can_update_version"] = ""
                if (checkResult == CHECK_RESULT_NEW_VERSION) {
                    val updateInfo = SelfUpdateManagerCompat.getInstance().getUpdateInfo()
                    params["can_update_version"] = updateInfo?.versionCode.toString()
                }
                params["model"] = VersionUtils.getVersion().model
                params["device_name"] = VersionUtils.getVersion().deviceName
                params["android"] = VersionUtils.getVersion().androidVersion.toString()
                params["osVersion"] = VersionUtils.getVersion().osVersionStr
                StatisticsUtils.reportEvent(
                    BaseApplication.getAppContext(),
                    "user_click_check_update",
                    params
                )
            } catch (e: Throwable) {
                LogUtils.w(TAG, "uploadUpdateCheckResult $e")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // asLiveData fills the value only while the LiveData has been observed, so if it was never
        // observed the value is null and no cancel is sent.
        if (downloadState.value?.status == SelfUpdateManagerCompat.DownloadStatus.PROGRESS) {
            LogUtils.d(TAG, "cancelDownload")
            // viewModelScope is already cancelled by the time onCleared runs, so cancelling needs
            // a new scope of its own.
            CoroutineScope(Dispatchers.IO).launch {
                SelfUpdateManagerCompat.getInstance().cancelDownload()
            }
        }
    }

    fun cancelDownload() {
        LogUtils.d(TAG, "cancelDownload")
        viewModelScope.launch(Dispatchers.IO) {
            SelfUpdateManagerCompat.getInstance().cancelDownload()
        }
    }
}
