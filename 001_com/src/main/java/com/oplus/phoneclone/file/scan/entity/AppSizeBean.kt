package com.oplus.phoneclone.file.scan.entity

/**
 * Sizes in bytes of one application of a user, as the scan of the old phone measured them: its
 * apk, its private data (data/data), its folder under Android/data and its other folders on the
 * shared storage.
 */
class AppSizeBean(
    val packageName: String?,
    val userId: Int,
    val apkSize: Long,
    private val dataDataSize: Long,
    private val androidDataSize: Long,
    private val sdcardExtendDataSize: Long
) {
    /**
     * Bytes under data/data of this package for userId.
     */
    fun getDataDataSize(): Long = dataDataSize

    fun getAndroidDataSize(): Long = androidDataSize

    fun getSdcardExtendDataSize(): Long = sdcardExtendDataSize
}
