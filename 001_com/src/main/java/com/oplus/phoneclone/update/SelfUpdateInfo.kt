package com.oplus.phoneclone.update

/**
 * What the app's own update reports while it downloads.
 */
object SelfUpdateInfo {

    /**
     * One step of a download: its [status], the percentage while in progress, and why it failed.
     */
    data class DownloadState(
        val status: SelfUpdateManagerCompat.DownloadStatus?,
        val progress: Int? = null,
        val failedReason: SelfUpdateManagerCompat.DownloadFailedReason? = null
    )
}
