/*
 * Keeps the parent's reflection-based creation but adds archive paths through a wrapper type
 * around the platform AssetManager. Unlike the parent, it never propagates a failure from adding a
 * path.
 */
package com.oplus.backuprestore.compat.content.res

import android.content.res.AssetManager
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * 资源管理
 * @see 参见 [Context.getAssets],[Resources.getAssets]
 */
public class AssetManagerCompatVU : AssetManagerCompatV113() {
    companion object {
        const val TAG26 = "AssetManagerCompatVU"
    }

    /**
     * 通过压缩包添加应用的资源路径
     * @param manager 资源文件管理类
     * @param archiveFilePath 压缩包的绝对路径
     */
    override fun addAssetPath2(manager: AssetManager?, archiveFilePath: String) {
        // Every Throwable is caught here and only logged as a warning, so callers cannot tell
        // whether the path was actually added.
        runCatching {
            if (manager != null) {
                // The manager is wrapped anew on each call, and the wrapper's addAssetPath
                // receives the archive path.
                com.oplus.wrapper.res.AssetManager(manager).addAssetPath(archiveFilePath)
            } else {
                LogUtils.e(TAG26, "addAssetPath assetManager is null")
            }
        }.onFailure {
            LogUtils.w(TAG26, "addAssetPath ${it.message}")
        }
    }
}
