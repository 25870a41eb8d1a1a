/*
 * Builds an AssetManager and adds an archive path to it purely by reflection through ReflectUtils,
 * for systems that do not report OS 11.3; creation failures yield null and path failures surface
 * as LocalUnSupportedApiVersionException.
 */
package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils

/**
 * 资源管理OSCompatVL
 *
 */
class AssetManagerOSCompatVL : AssetManagerOSCompat() {


    override fun getAssetManager(): AssetManager? {
        var assetManager: AssetManager? = null
        try {
            // The as? cast turns any instance that is not an AssetManager into null instead of
            // throwing ClassCastException.
            assetManager = ReflectionUtils.newInstance("android.content.res.AssetManager") as? AssetManager
        } catch (e: Exception) {
            Logger.w(TAG, "createAssetManager exception:$e")
        }
        return assetManager
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun addAssetPath(assetManager: AssetManager?, archiveFilePath: String) {
        try {
            // Invokes AssetManager.addAssetPath(String) reflectively; a null manager is only
            // logged, while any reflection or invocation exception is wrapped and rethrown below.
            if (assetManager != null) {
                ReflectionUtils.invokeMethod(
                    assetManager,
                    AssetManager::class.java,
                    "addAssetPath",
                    arrayOf(String::class.java),
                    arrayOf(archiveFilePath)
                )
            } else {
                Logger.w(TAG, "addAssetPath assetManager is null")
            }
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    companion object {
        private const val TAG = "AssetManagerOSCompatVL"
    }
}
