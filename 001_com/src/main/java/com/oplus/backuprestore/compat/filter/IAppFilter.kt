/*
 * Contract for the app filter, with the tag strings callers pass as backupRestoreTag and shared
 * package and path constants.
 */
package com.oplus.backuprestore.compat.filter

import android.annotation.SuppressLint
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IAppFilter : ReflectClassNameInstance {
    companion object {
        const val PROXY_CLASS_NAME = "AppFilterProxy"

        /**
         * Only this tag lets note packages through in AppFilterProxy.shouldFilter; every other
         * tag, including the three below, filters them.
         */
        const val PHONE_CLONE_TAG = "PhoneClone"

        const val BACKUP_RESTORE_TAG = "BackupRestore"

        const val CLOUD_BACKUP_RESTORE_TAG = "CloudBackupRestore"

        const val PC_BACKUP_RESTORE_TAG = "PCBackupRestore"

        const val SYSTEM_UID_NAME = "android.uid.system"

        /**
         * Empty list; the default isExcludedPkg below also returns false for every package, so
         * nothing is excluded unless an implementation overrides it.
         */
        val EXCLUDED_PACKAGES = emptyList<String>()

        val DEFAULT_SYSTEM_PATH_PREFIXES = listOf("/system/app/", "/system/priv-app/", "/system/framework/security-device-credential-sdk")
    }

    /**
     * 是否过滤此App
     *
     * @param packageName App包名
     * @param backupRestoreTag App备份还原常量
     *
     * @return true为应该被过滤，false为不应该过滤
     * */
    fun shouldFilter(packageName: String?, backupRestoreTag: String): Boolean

    /**
     * 返回此App是否在黑名单内，在黑名单内的App禁止备份还原。
     *
     * @param packageName App包名
     *
     * @return true为在黑名单内，false为不在黑名单内
     * */
    fun isBlacklisted(packageName: String?) : Boolean

    /**
     * 是否为永不备份的包名
     */
    @SuppressLint("NewApi")
    fun isExcludedPkg(packageName: String) = false
}
