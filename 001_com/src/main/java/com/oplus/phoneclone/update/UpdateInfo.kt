package com.oplus.phoneclone.update

/**
 * A newer version of the app that the update service offers: its version, download size in bytes
 * and what is new in it.
 */
data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val fileSize: Long,
    val description: String
)
