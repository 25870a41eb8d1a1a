/*
 * Exposes the app-service operations as a singleton that forwards each call unchanged to a proxy.
 * The proxy is created by reflection from a fixed class name. Holder is initialized on the first
 * getInstance call, which creates the proxy and then the single instance wrapping it.
 */
package com.oplus.backuprestore.compat.appservice

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *
 * @Description AppServiceCompat
 */
class AppServiceCompat(private val proxy: IAppServiceCompat) : IAppServiceCompat{

    companion object {
        @JvmStatic
        fun getInstance(): AppServiceCompat{
            return Holder.getInstance()
        }
    }

    /**
     * Class initialization of this object makes creation lazy and run once, without explicit
     * locking.
     */
    private object Holder {
        // 静态变量proxy，Holder第一次被访问时才被初始化
        private val proxy = ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.appservice.AppServiceCompatProxy") as IAppServiceCompat
        // INSTANCE对象在Holder第一次被访问时才会被创建
        private val INSTANCE = AppServiceCompat(proxy)
        fun getInstance(): AppServiceCompat{
            return INSTANCE
        }
        /**
         * Returns the same proxy that INSTANCE wraps.
         */
        fun getProxy(): IAppServiceCompat{
            return proxy
        }
    }

    /**
     * Blocks until the proxy's service is ready or the proxy stops waiting.
     */
    override fun waitForService() {
        proxy.waitForService()
    }

    override fun disableApp(pkgName: String): Boolean {
        return proxy.disableApp(pkgName)
    }

    override fun setKeepAlive(keepAlive: Boolean) {
        proxy.setKeepAlive(keepAlive)
    }

    override fun sendExtras(extras: Bundle?) {
        proxy.sendExtras(extras)
    }

    override fun enableApp(pkgName: String): Boolean {
        return proxy.enableApp(pkgName)
    }

    override fun unbindService() {
        proxy.unbindService()
    }

    /**
     * Behavior, including whether anything is unbound, is decided by the proxy.
     */
    override fun release() {
        proxy.release()
    }

    override fun restoreSettings(map: Map<String?, String?>) {
        proxy.restoreSettings(map)
    }

    override fun setSettingsValues(bundle: Bundle) {
        proxy.setSettingsValues(bundle)
    }

}
