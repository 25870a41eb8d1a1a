/*
 * Contract for the remote app-service operations; AppServiceCompat creates its implementation
 * reflectively by class name.
 */
package com.oplus.backuprestore.compat.appservice

import android.os.Bundle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 *
 * @Description IAppServiceCompat
 */
interface IAppServiceCompat : ReflectClassNameInstance {

    /**
     * 如果远程服务没有连接上会在此等待连接
     */
    fun waitForService()

    /**
     * The shown proxy returns false when no connection is reached or the remote call fails.
     */
    fun disableApp(pkgName : String) : Boolean
    fun setKeepAlive(keepAlive: Boolean)
    fun sendExtras(extras: Bundle?)
    fun enableApp(pkgName : String) : Boolean
    fun unbindService()
    fun release()

    /**
     * Restore settings
     */
    fun restoreSettings(map: Map<String?, String?>)

    /**
     * 设置setting值
     * @param bundle 需要设置值的Bundle
     */
    fun setSettingsValues(bundle: Bundle)
}
