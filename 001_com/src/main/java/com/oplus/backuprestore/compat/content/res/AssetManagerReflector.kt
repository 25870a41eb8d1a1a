package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager

/**
 * The platform's hidden AssetManager calls that load resources from another apk.
 */
object AssetManagerReflector {

    /**
     * A new, empty AssetManager from its non-public no-argument constructor; apk paths are added
     * with addAssetPath.
     */
    @JvmStatic
    fun create(): AssetManager = AssetManager::class.java.getDeclaredConstructor().newInstance()

    /**
     * Adds the apk at [path] to [manager]; the cookie of the added path, 0 on failure.
     */
    @JvmStatic
    fun addAssetPath(manager: AssetManager, path: String): Int = manager.addAssetPath(path)
}
