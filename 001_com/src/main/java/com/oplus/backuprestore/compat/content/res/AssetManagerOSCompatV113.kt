/*
 * Creates and extends an AssetManager on OS 11.3 through the com.oplus.compat calls, turning a
 * creation failure into a logged null and an add-path failure into
 * LocalUnSupportedApiVersionException.
 */
package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.common.utils.Logger

/**
 * 资源管理OSCompatV113
 *
 */
class AssetManagerOSCompatV113 : AssetManagerOSCompat() {
    override fun getAssetManager(): AssetManager? {
        var assetManager: AssetManager? = null
        try {
            // Any exception from this call is only logged, so the caller receives null rather than
            // a throw.
            assetManager = com.oplus.compat.a.b.a.a()
        } catch (e: Exception) {
            Logger.w(TAG, "createAssetManager exception:$e")
        }
        return assetManager
    }

    @Throws(LocalUnSupportedApiVersionException::class)
    override fun addAssetPath(assetManager: AssetManager?, archiveFilePath: String) {
        // A null manager is logged and skipped without throwing; only an exception from the call
        // itself is rethrown, wrapped.
        try {
            if (assetManager != null) {
                com.oplus.compat.a.b.a.a(assetManager, archiveFilePath)
            } else {
                Logger.w(TAG, "addAssetPath assetManager is null")
            }
        } catch (e: Exception) {
            throw LocalUnSupportedApiVersionException(e)
        }
    }

    companion object {
        private const val TAG = "AssetManagerOSCompatV113"
    }
}
