/*
 * Chooses one asset-manager implementation from the OS version and forwards both calls to it. The
 * choice is made once per proxy, on first use, and then reused, so the version checks do not run
 * again for that instance.
 */
package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * 资源管理
 * @see 参见 [Context.getAssets], [Resources.getAssets]
 */
public class AssetManagerCompatProxy : IAssetManagerCompat {
    public companion object {
        /**
         * 创建资源控制类
         */
        private fun createCompat(): IAssetManagerCompat {
            // The checks run in order, so a version that is U or later gets AssetManagerCompatVU
            // even if the 11.3 check would also match; all other versions fall back to
            // AssetManagerCompatVL.
            return when {
                OSVersionCompat.getInstance().isOsVersionUOrLater() -> AssetManagerCompatVU()
                OSVersionCompat.getInstance().isOsVersion11_3() -> AssetManagerCompatV113()
                else -> AssetManagerCompatVL()
            }
        }
    }

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
     * implementation.
     */
    private val compatLazy: Lazy<IAssetManagerCompat> = lazy { createCompat() }

    private val compat: IAssetManagerCompat
        get() = compatLazy.value


    /**
     * 创建[android.content.res.AssetManager]对象
     * @return AssetManager
     */
    @Suppress("UNCHECKED_CAST")
    override fun getAssetManager(): AssetManager? = compat.getAssetManager()

    /**
     * 通过压缩包添加应用的资源路径
     * @param manager 资源文件管理类
     * @param archiveFilePath 压缩包的绝对路径
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun addAssetPath2(manager: AssetManager?, archiveFilePath: String) {
        // Whatever the chosen implementation throws or swallows reaches the caller unchanged.
        compat.addAssetPath2(manager, archiveFilePath)
    }
}
