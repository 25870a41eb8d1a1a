/*
 * Switches a package's enabled setting between enabled and disabled through the platform wrapper
 * around the package manager from the parent class. It skips the write when the current setting
 * already matches.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * [IPackageManagerCompat] -> [PackageManagerCompatVV]
 * 此版本使用 [getPackageManagerWrapper] 处理 setApplicationEnable()
 */
open class PackageManagerCompatVV(context: Context) : PackageManagerCompatVS(context){
    companion object {
        const val TAG = "PackageManagerCompatVV"
    }

    override fun setPackageSuspended(packageName: String?, enable: Boolean) {
        // A null package name returns at once, with no log.
        packageName ?: return
        kotlin.runCatching {
            val pmApi = packageManager
            val oldState = pmApi.getApplicationEnabledSetting(packageName)
            val newState = if (enable) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            } else {
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            }
            // This return inside runCatching leaves the whole method, so an unchanged setting
            // makes no call. Any exception from reading or writing is only logged as a warning.
            if (oldState == newState) {
                return
            }
            com.oplus.wrapper.content.pm.PackageManager(packageManager).setApplicationEnabledSetting(
                packageName,
                newState,
                0
            )
        }.onFailure { exception ->
            LogUtils.w(TAG, "setApplicationEnable exception:$exception")
        }
    }
}
