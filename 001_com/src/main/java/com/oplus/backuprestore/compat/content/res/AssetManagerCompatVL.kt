/*
 * Builds an AssetManager and adds archive paths to it purely by reflection, using the class name
 * and a method name. Creation never throws: a failure, or an instance of the wrong type, yields
 * null. Adding a path either does nothing for a null manager or wraps any reflection failure in
 * LocalUnSupportedApiVersionException.
 */
package com.oplus.backuprestore.compat.content.res

import android.annotation.TargetApi
import android.content.res.AssetManager
import android.os.Build
import com.oplus.backuprestore.common.utils.LocalUnSupportedApiVersionException
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils

/**
 * 资源管理
 * @see 参见 [Context.getAssets],[Resources.getAssets]
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AssetManagerCompatVL : IAssetManagerCompat {
    companion object {
        const val TAG = "AssetManagerCompatVL"
    }


    /**
     * 创建[android.content.res.AssetManager]对象
     * @return AssetManager
     */
    @Suppress("UNCHECKED_CAST")
    override fun getAssetManager(): AssetManager? {
        // Stays null unless reflection succeeds and returns a real AssetManager.
        var assetManager: AssetManager? = null
        try {
            val any = ReflectUtils.newInstance("android.content.res.AssetManager")
            // If the reflectively created object is not an AssetManager, the result is null rather
            // than a cast failure.
            assetManager = if (any is AssetManager) any else null
        } catch (e: java.lang.Exception) {
            // The error is only logged; execution falls through and returns the still-null
            // variable.
            LogUtils.e(TAG, "createAssetManager exception:$e")
        }
        return assetManager
    }

    /**
     * 通过压缩包添加应用的资源路径
     * @param manager 资源文件管理类
     * @param archiveFilePath 压缩包的绝对路径
     */
    @Throws(LocalUnSupportedApiVersionException::class)
    override fun addAssetPath2(manager: AssetManager?, archiveFilePath: String) {
        try {
            if (manager != null) {
                // The method is looked up by its name and a single String parameter type, so a
                // platform signature without that exact overload makes this call throw.
                ReflectUtils.invokeMethod(manager, AssetManager::class.java, "addAssetPath",
                    arrayOf<Class<*>>(String::class.java),
                    arrayOf<Any>(archiveFilePath))
            } else {
                LogUtils.e(TAG, "addAssetPath assetManager is null")
            }
        } catch (e: java.lang.Exception) {
            // Converts any reflection error into the declared exception type for callers.
            throw LocalUnSupportedApiVersionException(e)
        }
    }
}
