/*
 * Exposes one shared IOSCompatBase that forwards every call, with its arguments unchanged, to an
 * implementation created by class name through ReflectClassNameInstance. Callers get it through
 * getInstance, and the named class is OSCompatBaseProxy.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import android.content.IntentFilter
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class OSCompatBase constructor(private val proxy: IOSCompatBase) : IOSCompatBase {

    companion object {
        @JvmStatic
        fun getInstance() = InstanceHolder.instance

        /**
         * The JVM initializes this holder object on the first access from getInstance, so the
         * reflective creation happens once and only on first use, even with concurrent callers. If
         * the created object is not an IOSCompatBase, the cast fails with ClassCastException.
         */
        private object InstanceHolder {
            val proxyInstance =
                ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.OSCompatBaseProxy")
                        as IOSCompatBase
            val instance = OSCompatBase(proxyInstance)
        }

        const val SOFT_AP_TYPE = 8
        const val componentSafePermission = "oplus.permission.OPLUS_COMPONENT_SAFE"
    }

    override fun addActions(intentFilter: IntentFilter) = proxy.addActions(intentFilter)

    override fun isWifiApFilter(action: String) = proxy.isWifiApFilter(action)

    override fun isLauncherEnabled() = proxy.isLauncherEnabled()

    override fun grantAppOpsPermissions(context: Context) = proxy.grantAppOpsPermissions(context)

    override fun isFeatureSupported(feature: String, pos: Int, isBigVersion: Boolean)
            = proxy.isFeatureSupported(feature, pos, isBigVersion)

    override fun getComponentSafePermission() = proxy.getComponentSafePermission()

}
