/*
 * Declares what the app asks of the cloud backup app: whether it is supported, enabled or running,
 * its state and info, opening its backup and restore entries with the caller's entry tag,
 * switching auto backup, and starting, cancelling, cleaning and shutting down its service.
 */
package com.oplus.backuprestore.compat.utils

import android.content.Context
import android.os.Bundle

/**
 * 云备份接口：云备份应用的开关、状态与入口
 */
interface ICloudBackupCompat {
    fun cancelCloudBackup()

    fun setAutoBackupEnabled(enable: Boolean)

    fun isCloudBackupSupported(context: Context): Boolean

    fun isCloudBackupRunning(context: Context): Boolean

    fun startCloudBackupService()

    fun openCloudBackup(context: Context, entryFrom: String, autoOpen: Boolean)

    fun openCloudBackupEntry(context: Context, entryFrom: String)

    fun cleanCloudBackup(context: Context)

    fun startCloudRestore(context: Context, entryFrom: String, autoRestore: Boolean)

    fun isCloudBackupEnabled(context: Context): Boolean

    /**
     * Null when no cloud backup information is available.
     */
    fun getCloudBackupInfo(context: Context): Bundle?

    fun shutDown()

    /**
     * -1 when the state is unknown.
     */
    fun getCloudBackupState(context: Context): Int
}
