/*
 * Looks up string resources of a given context, by id or by resource name, and handles null input
 * without throwing.
 */
package com.oplus.phoneclone.utils

import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils

object StringResourceUtils {
    const val TAG = "StringResourceUtils"
    const val STRING_RESOURCE_TYPE = "string"
    
    @JvmStatic
    fun getStringById(context: Context?, resId: Int): String {
        if (context == null || resId == 0) {
            return ""
        }
        
        return runCatching {
            context.getString(resId)
        }.onFailure { throwable ->
            LogUtils.e(TAG, "getStringById failed: ${throwable.message}")
        }.getOrDefault("")
    }
    
    @JvmStatic
    fun getStringByName(context: Context?, resourceName: String?): String {
        if (context == null || resourceName == null) {
            return resourceName ?: ""
        }

        val resId = getResourceId(context, resourceName)
        return if (resId != 0) {
            context.getString(resId)
        } else {
            LogUtils.w(TAG, "getStringByName: resource not found for $resourceName")
            resourceName
        }
    }
    
    @JvmStatic
    fun getResourceId(context: Context?, resourceName: String?): Int {
        if (context == null || resourceName.isNullOrEmpty()) {
            return 0
        }
        
        return runCatching {
            val resources = context.resources
            val packageName = context.packageName
            resources.getIdentifier(resourceName, STRING_RESOURCE_TYPE, packageName)
        }.onFailure { throwable ->
            LogUtils.e(TAG, "getResourceId failed: ${throwable.message}")
        }.getOrDefault(0)
    }
}
