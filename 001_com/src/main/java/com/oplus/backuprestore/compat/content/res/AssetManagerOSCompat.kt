/*
 * Picks one AssetManager helper on first use, the V113 variant when OSVersionCompat reports OS
 * 11.3 and the VL variant otherwise, caches it in mCompat and forwards getAssetManager and
 * addAssetPath to it, so callers never check the OS version themselves.
 */
package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * 资源管理OSCompat
 *
 */
open class AssetManagerOSCompat : AssetManagerCompat() {
    // volatile
    @Volatile
    private var mCompat: AssetManagerOSCompat? = null

    /**
     * 解析OSCompat
     */
    private fun resolveCompat(): AssetManagerOSCompat? {
        if (mCompat == null) {
            mCompat = if (OSVersionCompat.getInstance().isOsVersion11_3()) {
                AssetManagerOSCompatV113()
            } else {
                AssetManagerOSCompatVL()
            }
        }
        return mCompat
    }

    override fun getAssetManager(): AssetManager? {
        return resolveCompat()?.getAssetManager()
    }

    override fun addAssetPath(assetManager: AssetManager?, archiveFilePath: String) {
        resolveCompat()?.addAssetPath(assetManager, archiveFilePath)
    }
}
