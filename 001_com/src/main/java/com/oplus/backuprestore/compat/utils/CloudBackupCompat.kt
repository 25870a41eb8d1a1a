/*
 * A process-wide singleton that forwards every cloud-backup call, unchanged, to the one
 * CloudBackupProxy created when the object initialises. No state or checks are added on this side,
 * so each result is whatever the proxy returns.
 */
package com.oplus.backuprestore.compat.utils

import android.content.Context

/**
 * 云备份工具类
 */
object CloudBackupCompat : ICloudBackupCompat {
    /**
     * 代理实例
     */
    private val proxy: CloudBackupProxy = CloudBackupProxy()

    override fun cancelCloudBackup() = proxy.cancelCloudBackup()

    override fun setAutoBackupEnabled(enable: Boolean) = proxy.setAutoBackupEnabled(enable)

    /**
     * CloudBackupProxy answers false here, so callers see cloud backup as unsupported.
     */
    override fun isCloudBackupSupported(context: Context) = proxy.isCloudBackupSupported(context)

    override fun isCloudBackupRunning(context: Context) = proxy.isCloudBackupRunning(context)

    override fun startCloudBackupService() = proxy.startCloudBackupService()

    override fun openCloudBackup(context: Context, entryFrom: String, autoOpen: Boolean) = proxy.openCloudBackup(context, entryFrom, autoOpen)

    override fun openCloudBackupEntry(context: Context, entryFrom: String) = proxy.openCloudBackupEntry(context, entryFrom)

    override fun cleanCloudBackup(context: Context) = proxy.cleanCloudBackup(context)

    override fun startCloudRestore(context: Context, entryFrom: String, autoRestore: Boolean) = proxy.startCloudRestore(context, entryFrom, autoRestore)

    override fun isCloudBackupEnabled(context: Context) = proxy.isCloudBackupEnabled(context)

    /**
     * CloudBackupProxy returns null here, and -1 for getCloudBackupState below, so callers must
     * handle both.
     */
    override fun getCloudBackupInfo(context: Context) = proxy.getCloudBackupInfo(context)

    override fun shutDown() = proxy.shutDown()

    override fun getCloudBackupState(context: Context) = proxy.getCloudBackupState(context)
}
