package com.oplus.phoneclone.update

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The settings' way to the app's own update: it asks the [ISelfUpdateManager] of this build
 * (named by class, like the compat facades) and tells the screens what came of it through
 * [checkUpdateResultFlow] and [downloadStateFlow].
 */
class SelfUpdateManagerCompat private constructor(private val manager: ISelfUpdateManager) {

    enum class UpdateState { INIT, IS_CHECKING, NEW_VERSION_DETECTED, NO_UPDATE, IS_UPDATING }

    enum class CheckUpdateResult { HAVE_NEW_VERSION, NO_NEW_VERSION }

    enum class DownloadStatus { PROGRESS, SUCCESSFUL, FAILED, INVALID }

    enum class DownloadFailedReason { NETWORK_REASON, FILE_REASON, UNKNOWN_REASON }

    /** Asks for a newer version, then tells [checkUpdateResultFlow] whether there is one. */
    suspend fun checkUpdate() {
        manager.checkUpdate()
        // The result depends only on whether update info exists after the check.
        val result = if (manager.getUpdateInfo() != null) {
            CheckUpdateResult.HAVE_NEW_VERSION
        } else {
            CheckUpdateResult.NO_NEW_VERSION
        }
        LogUtils.d(TAG, "checkUpdate $result")
        checkResults.emit(result)
    }

    /** The newer version found by the last check; null when there is none. */
    fun getUpdateInfo(): UpdateInfo? = manager.getUpdateInfo()

    /**
     * Downloads and installs the newer version ([titleRes] and [textRes] name it in the download
     * notification), then tells [downloadStateFlow] how it ended: failed when there was none.
     */
    suspend fun startDownload(scope: CoroutineScope, titleRes: Int, textRes: Int) {
        LogUtils.d(TAG, "startDownload $titleRes $textRes")
        // Read before installUpdate, and the state sent afterwards rests on it. An update found
        // before installing is reported as SUCCESSFUL.
        val found = manager.getUpdateInfo() != null
        manager.installUpdate()
        downloadStates.emit(
            if (found) {
                SelfUpdateInfo.DownloadState(DownloadStatus.SUCCESSFUL)
            } else {
                SelfUpdateInfo.DownloadState(DownloadStatus.FAILED, failedReason = DownloadFailedReason.UNKNOWN_REASON)
            }
        )
    }

    /** Stops a running download and forgets the check. */
    fun cancelDownload() {
        // Afterwards getUpdateInfo depends on what reset leaves in the manager.
        manager.reset()
    }

    companion object {
        private const val TAG = "SelfUpdateManagerCompat"
        private const val MANAGER_CLASS = "com.oplus.phoneclone.update.SelfUpdateManagerProxy"

        /**
         * No replay and a buffer of one: a screen sees only the checks made after it starts
         * collecting.
         */
        private val checkResults = MutableSharedFlow<CheckUpdateResult>(extraBufferCapacity = 1)
        /**
         * Replay of one, so a screen that starts collecting later still gets the last download
         * state.
         */
        private val downloadStates = MutableSharedFlow<SelfUpdateInfo.DownloadState>(replay = 1)

        /**
         * Created by class name on the first getInstance. The flows live in the companion, so
         * every caller shares them.
         */
        private val sInstance by lazy {
            SelfUpdateManagerCompat(ReflectClassNameInstance.newInstance<ISelfUpdateManager>(MANAGER_CLASS))
        }

        @JvmStatic
        fun getInstance(): SelfUpdateManagerCompat = sInstance

        /** The result of each check. */
        @JvmStatic
        fun checkUpdateResultFlow(): Flow<CheckUpdateResult> = checkResults

        /** The steps of the download. */
        @JvmStatic
        fun downloadStateFlow(): Flow<SelfUpdateInfo.DownloadState> = downloadStates
    }
}
