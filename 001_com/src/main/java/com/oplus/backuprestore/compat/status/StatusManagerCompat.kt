/*
 * Shared entry point for status settings. getInstance returns one instance, built in a holder
 * object, whose proxy is created by reflection from a class name. Every call goes straight to that
 * proxy. The companion also holds the status codes and setting keys that the proxy uses.
 */
package com.oplus.backuprestore.compat.status

import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * status manager compat.
 */
class StatusManagerCompat(private val proxy: IStatusManagerCompat) : IStatusManagerCompat {
    companion object {
        /**
         * String codes meant for setStatus. The proxy stores them as given in the secure setting.
         */
        const val STATUS_CODE_0 = "0"
        const val STATUS_CODE_1 = "1"
        const val STATUS_CODE_2 = "2"
        const val STATUS_CODE_3 = "3"
        const val STATUS_CODE_4 = "4"
        const val STATUS_CODE_5 = "5"

        /**
         * 换机状态的键名
         */
        const val CHANGEOVER_STATUS_KEY = "changeover_status"

        /**
         * Global setting key used for the switch mode on supported OS versions.
         */
        const val WIFI_AUTO_CHANGE_KEY = "wifi_auto_change_access_point"

        /**
         * Returned by getSwitchState when the setting is missing.
         */
        const val DEFAULT_VALUE = -1

        @JvmStatic
        fun getInstance(): StatusManagerCompat = StatusManagerCompatSingletonHolder.getInstance()
    }

    /**
     * Initialized on first access through getInstance, creating the proxy at that point.
     */
    private object StatusManagerCompatSingletonHolder {
        private val PROXY: IStatusManagerCompat =
            ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.status.StatusManagerCompatProxy") as IStatusManagerCompat

        private val STATUS_MANAGER_COMPAT: StatusManagerCompat = StatusManagerCompat(PROXY)

        fun getProxy(): IStatusManagerCompat = PROXY

        fun getInstance(): StatusManagerCompat = STATUS_MANAGER_COMPAT
    }

    override fun setStatus(status: String) = proxy.setStatus(status)

    override fun setSwitchMode(mode: Int) = proxy.setSwitchMode(mode)

    override fun getSwitchState(context: Context): Int = proxy.getSwitchState(context)
}
