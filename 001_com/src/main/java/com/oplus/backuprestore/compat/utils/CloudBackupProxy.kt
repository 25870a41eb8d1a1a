/*
 * Implements the cloud-backup interface as a no-op: each command returns without doing anything,
 * and each query reports the feature as absent, with false for the yes/no checks, null for the
 * info bundle and -1 for the state.
 */
package com.oplus.backuprestore.compat.utils

import android.content.Context
import android.os.Bundle

/**
 * 云备份工具代理类
 */
class CloudBackupProxy : ICloudBackupCompat {
    override fun cancelCloudBackup() {
    }

    override fun setAutoBackupEnabled(enable: Boolean) {
    }

    override fun isCloudBackupSupported(context: Context): Boolean {
        return false
    }

    override fun isCloudBackupRunning(context: Context): Boolean {
        return false
    }

    override fun startCloudBackupService() {
    }

    override fun openCloudBackup(context: Context, entryFrom: String, autoOpen: Boolean) {
    }

    override fun openCloudBackupEntry(context: Context, entryFrom: String) {
    }

    override fun cleanCloudBackup(context: Context) {
    }

    override fun startCloudRestore(context: Context, entryFrom: String, autoRestore: Boolean) {
    }

    override fun isCloudBackupEnabled(context: Context): Boolean {
        return false
    }

    override fun getCloudBackupInfo(context: Context): Bundle? {
        return null
    }

    override fun shutDown() {
    }

    override fun getCloudBackupState(context: Context): Int {
        // -1 is returned unconditionally, without reading context, so it is the only state value
        // callers receive from this class.
        return -1
    }
}
