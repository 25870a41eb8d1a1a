/*
 * Android R-level implementation. It inherits everything from the 5.0-level class and overrides
 * only setAppEnabled, keeping the same read-before-write check and platform call.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.backuprestore.common.utils.Logger

open class PackageManagerOSCompatVR(context: Context) : PackageManagerOSCompatVL(context) {

    companion object {
        private const val TAG = "PackageManagerOSCompatVR"
    }

    /**
     * 设置应用的 是否启用， 同用户才有效
     *
     * @param pkgName 包名
     * @param enabled true 设置为启用, false 设置为 禁用
     */
    override fun setAppEnabled(pkgName: String, enabled: Boolean) {
        try {
            val current = packageManager.getApplicationEnabledSetting(pkgName)
            val newState = if (enabled) {
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            } else {
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            }
            // Returning here skips the write when the app is already ENABLED or DISABLED as asked.
            // A DEFAULT state always differs and is written.
            if (current == newState) {
                return
            }
            packageManager.setApplicationEnabledSetting(pkgName, newState, 0)
        } catch (e: Exception) {
            Logger.error(TAG, "setApplicationEnable exception:$e")
        }
    }
}
