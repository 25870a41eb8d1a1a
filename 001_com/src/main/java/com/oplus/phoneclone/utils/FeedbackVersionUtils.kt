/*
 * Records the paired device's brand, model, Android version and OS version in a content provider,
 * together with the time of the write. reportPairedVersion reads these values from
 * DeviceBrandHelper and passes them to insertVersionInfo. insertVersionInfo builds one
 * ContentValues row and inserts it at BACKUP_URI.
 */
package com.oplus.phoneclone.utils

import android.content.ContentValues
import android.net.Uri
import com.ixlalor.backuprestore.BackupRestoreApplication as BaseApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.oplus.foundation.utils.DeviceBrandHelper
import com.oplus.foundation.utils.Version

object FeedbackVersionUtils {
    const val TAG = "FeedbackUtils"

    // Provider of the feedback and tips app that receives the paired device's version info
    const val PROVIDER_AUTHORITY = "com.coloros.operationManual.feedbackandtips.provider.TipsProvider"
    /**
     * Every insert goes to the backup path under PROVIDER_AUTHORITY.
     */
    const val BACKUP_URI = "content://$PROVIDER_AUTHORITY/backup"

    /**
     * Column names written into each inserted row.
     */
    const val brandKey = "last_brand"
    const val modelKey = "last_model"
    const val androidVersionKey = "last_android_version"
    const val osVersionKey = "last_os_version"
    const val backupTimeKey = "backup_time"

    /**
     * 保存配对设备的版本信息到FeedbackAndTips
     */
    @JvmStatic
    fun reportPairedVersion() {
        // Nothing is reported when the local OS version is not supported; only supported devices
        // write the paired device's version into the tips provider.
        if (!DeviceUtilCompat.getInstance().isSupportedOsVersion) {
            return
        }
        val version: Version = DeviceBrandHelper.getPairedVersion()
        insertVersionInfo(
            title = DeviceBrandHelper.getPairedBrand(),
            dataName = version.model,
            displaySize = DeviceBrandHelper.formatAndroidVersion(version.systemVersion),
            typeName = version.osVersionStr
        )
    }

    /**
     * The parameter names are generic, but the log line shows their meaning: title is the brand,
     * dataName is the model, displaySize is the Android version and typeName is the OS version.
     */
    @JvmStatic
    fun insertVersionInfo(
        title: String?,
        dataName: String?,
        displaySize: String?,
        typeName: String?
    ) {
        LogUtils.d(
            TAG,
            "brand=$title, model=$dataName, androidVersion=$displaySize, osVersion=$typeName"
        )
        // Each null argument becomes an empty string, so every row carries all five columns.
        // backup_time is epoch milliseconds stored as text, for example "1700000000000".
        val values = ContentValues().apply {
            put(brandKey, title ?: "")
            put(modelKey, dataName ?: "")
            put(androidVersionKey, displaySize ?: "")
            put(osVersionKey, typeName ?: "")
            put(backupTimeKey, System.currentTimeMillis().toString())
        }
        // Any exception thrown by the insert is logged as a warning and does not reach the caller,
        // for example when no provider answers the authority. The returned Uri is discarded.
        runCatching {
            BaseApplication.appContext.contentResolver.insert(Uri.parse(BACKUP_URI), values)
        }.onFailure {
            LogUtils.w(TAG, "insert version to Feedback failed, ${it.message}")
        }
    }
}
