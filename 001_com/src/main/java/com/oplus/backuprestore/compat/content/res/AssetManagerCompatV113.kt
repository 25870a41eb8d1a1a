/*
 * Creates an AssetManager and adds archive paths to it through AssetManagerReflector. The two
 * methods handle errors differently: creation logs the failure and returns null, while adding a
 * path rethrows the failure as LocalUnSupportedApiVersionException. The class is open so a
 * subclass can replace either step.
 */
package com.oplus.backuprestore.compat.content.res

import android.annotation.TargetApi
import android.content.res.AssetManager
import android.os.Build
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * 资源管理
 * @see 参见 [Context.getAssets],[Resources.getAssets]
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public open class AssetManagerCompatV113 : IAssetManagerCompat {
    companion object {
        const val TAG = "AssetManagerCompatV113"
    }


    /**
     * 创建[android.content.res.AssetManager]对象
     * @return AssetManager
     */
    @Suppress("UNCHECKED_CAST")
    open override fun getAssetManager(): AssetManager? {
        // Any Exception from the reflector becomes a null result rather than a throw, so callers
        // must null-check before calling addAssetPath2.
        return try {
            AssetManagerReflector.create()
        } catch (e: java.lang.Exception) {
            LogUtils.e(TAG, "createAssetManager exception:$e")
            null
        }
    }

    /**
     * 通过压缩包添加应用的资源路径
     * @param manager 资源文件管理类
     * @param archiveFilePath 压缩包的绝对路径
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun addAssetPath2(manager: AssetManager?, archiveFilePath: String) {
        try {
            // A null manager is only logged; the method then returns normally without adding the
            // path.
            if (manager != null) {
                AssetManagerReflector.addAssetPath(manager, archiveFilePath)
            } else {
                LogUtils.e(TAG, "addAssetPath assetManager is null")
            }
        } catch (e: java.lang.Exception) {
            // Every reflection failure is wrapped, so callers catch one exception type whatever
            // the underlying cause.
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
