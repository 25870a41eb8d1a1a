/*
 * Declares a contract for getting an AssetManager and adding a plugin resource path to one; the
 * add call can throw LocalUnSupportedApiVersionException.
 */
package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException

/**
 * addAssetPath2 takes a nullable AssetManager, so the possibly null result of getAssetManager can
 * be passed straight in.
 */
interface IAssetManagerCompat : ReflectClassNameInstance {
    /**
     * android.content.res.AssetManager
     */
    fun getAssetManager(): AssetManager?

    /**
     * 向AssetManager添加资源路径
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    fun addAssetPath2(assetManager: AssetManager?, pluginPath: String)
}
