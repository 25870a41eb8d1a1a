/*
 * Declares the device-dependent operations that OSCompatBase exposes. It extends
 * ReflectClassNameInstance so that an implementation such as OSCompatBaseProxy can be created from
 * its class name.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import android.content.IntentFilter
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IOSCompatBase : ReflectClassNameInstance {
    fun addActions(intentFilter: IntentFilter)
    fun isWifiApFilter(action: String): Boolean
    fun isLauncherEnabled(): Boolean
    fun grantAppOpsPermissions(context: Context)
    fun isFeatureSupported(feature: String, pos: Int, isBigVersion: Boolean): Boolean
    fun getComponentSafePermission(): String
}
