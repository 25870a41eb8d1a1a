package com.oplus.foundation.activity.viewmodel

/**
 * What the user chose on a data screen and hands to the progress screen.
 *
 * @param folderName the backup folder (under the backup path) the data comes from
 */
data class SharedSelectedData(
    val folderName: String = "",
)
