/*
 * Reads lists of encrypted and hidden app packages from OPlusAccessControlManager by querying the
 * "type_encrypt" and "type_hide" categories, for USER_CURRENT or, for clone apps, user id 999.
 * refreshAppLists rebuilds the inherited list fields on a background thread, and the list getters
 * only read those fields. getHidePackages and getHidePackagesByUserId query the manager directly
 * on every call. Each query is caught separately, so one failing call is logged and empties only
 * its own part.
 */
package com.oplus.backuprestore.compat.app.appencrypt

import android.annotation.SuppressLint
import android.content.Context
import com.oplus.app.OPlusAccessControlManager
import com.oplus.backuprestore.common.utils.LogUtils
import utils.merge
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 基于 OPlusAccessControlManager 的应用加密兼容实现。
 *
 * - 加密应用（type_encrypt）与隐藏应用（type_hide）合并后作为应用清单；
 *   克隆应用使用 userId 999，普通应用使用当前用户
 * - 刷新接口以新线程异步执行
 *
 * @see IAppEncryptCompat
 */
open class AppEncryptCompatV113 : AppEncryptCompatVL() {

    override fun isEncryptSupported(): Boolean = true

    override fun refreshAppLists(context: Context) {
        // Returns at once on a new thread per call; getters read whatever the fields held until
        // refreshAllLists assigns them.
        Thread {
            refreshAllLists(context)
        }.start()
    }

    /** 重新获取加密应用列表与克隆应用列表，并更新 all 列表。 */
    private fun refreshAllLists(context: Context) {
        encryptedList = collectAppLists(context, false)

        val cloneApps  = collectAppLists(context, true)
        cloneList = cloneApps

        // 重新更新 all 列表
        allList = ArrayList<String>().apply {
            cloneList?.let { addAll(it) }
            hiddenList?.let { addAll(it) }
        }
    }

    /**
     * Builds a new list on each call, starting from the empty appList and merging the encrypt
     * keys, then the hide keys, for the chosen user. If the manager returns a null map, that
     * variable becomes null before it is merged.
     */
    @SuppressLint("NewApi")
    private fun collectAppLists(context: Context, isClone: Boolean) : List<String> {
        val instance: OPlusAccessControlManager = OPlusAccessControlManager.getInstance()
        val appList = ArrayList<String>()
        var encryptApps: List<String>? = ArrayList<String>()
        var encryptCloneApps: List<String>? = ArrayList<String>()
        var hideApps: List<String>? = ArrayList<String>()
        var hideCloneApps: List<String>? = ArrayList<String>()

        if (isClone) {
            // 加密克隆应用，userId 传入 999
            try {
                val encryptCloneAppsInfo =
                    instance.getAccessControlAppsInfo(
                        "type_encrypt",
                        999
                    )
                encryptCloneApps = encryptCloneAppsInfo?.keys?.toList()
            } catch (tr: Throwable) {
                LogUtils.e(TAG, "getAccessControlAppsInfo err $tr  encryptCloneApps set to empty")
            }
            // 隐藏克隆应用，userId 传入 999
            try {
                val hideCloneAppsInfo =
                    instance.getAccessControlAppsInfo(
                        "type_hide",
                        999
                    )
                hideCloneApps = hideCloneAppsInfo?.keys?.toList()
            } catch (tr: Throwable) {
                LogUtils.e(TAG, "getAccessControlAppsInfo err $tr  hideCloneApps set to empty")
            }

            return merge(merge(appList, encryptCloneApps), hideCloneApps)
        } else {
            // 加密普通应用，userId 传入当前用户
            try {
                val encryptAppsInfo =
                    instance.getAccessControlAppsInfo(
                        "type_encrypt",
                        OPlusAccessControlManager.USER_CURRENT
                    )
                encryptApps = encryptAppsInfo?.keys?.toList()
            } catch (tr: Throwable) {
                LogUtils.e(TAG, "getAccessControlAppsInfo err $tr  encryptApps set to empty")
            }
            // 隐藏普通应用，userId 传入当前用户
            try {
                val hideAppsInfo =
                    instance.getAccessControlAppsInfo(
                        "type_hide",
                        OPlusAccessControlManager.USER_CURRENT
                    )
                hideApps = hideAppsInfo?.keys?.toList()
            } catch (tr: Throwable) {
                LogUtils.e(TAG, "getAccessControlAppsInfo err $tr  hideApps set to empty")
            }

            return merge(merge(appList, encryptApps), hideApps)
        }
    }

    /**
     * 获取加密应用列表。
     */
    override fun getEncryptedApps(): List<String>? {
        // When encryptedList is null, this returns a new empty CopyOnWriteArrayList rather than
        // null.
        return encryptedList?:CopyOnWriteArrayList()
    }

    /**
     * 按用户获取需要隐藏的包名列表，仅支持 userId 999。
     * @return Map key 为 userId，value 为该用户下的包名列表；无数据或 userId 不支持时为 null
     */
    override fun getHidePackagesByUserId(
        context: Context,
        userId: String
    ): HashMap<String, List<String>>? {
        val result = HashMap<String, List<String>>()
        try {
            // Only user 999 is accepted: "999" passes, while "0", or "abc" (for which toIntOrNull
            // gives null), returns null at once.
            val uid = userId.toIntOrNull()
            if (uid != 999) {
                LogUtils.e(TAG, "getHidePackagesByUserId: invalid userId=$userId, os 16.0 or later is not supported")
                return null
            }
            // Drops duplicate package names; a null from getHidePackages becomes an empty list,
            // which adds no map entry.
            val apps = getHidePackages(context, true)?.distinct()?.toList() ?: emptyList()
            if (apps.isNotEmpty()) {
                result[userId] = apps
            }
            LogUtils.d(TAG, "getHidePackagesByUserId: user (userId=$userId) hideApps size=${apps.size}")
        } catch (e: Throwable) {
            LogUtils.e(TAG, "getHidePackagesByUserId err for userId=$userId: $e")
        }
        // An empty map is returned as null, which covers both no hidden apps and a caught error.
        return if (result.isEmpty()) {
            null
        } else {
            result
        }
    }


    /**
     * 获取隐藏应用列表
     */
    override fun getHiddenApps(): List<String>? {
        return hiddenList?:CopyOnWriteArrayList()
    }

    /**
     * 获取需要隐藏的应用列表
     * clone 应用使用 userId 999
     */
    override fun getHidePackages(
        context: Context,
        isClone: Boolean
    ): List<String>? {
        val instance: OPlusAccessControlManager = OPlusAccessControlManager.getInstance()
        var hideApps: List<String>? = ArrayList<String>()
        try {
            val userId = if (!isClone) {
                OPlusAccessControlManager.USER_CURRENT
            } else {
                999
            }
            val hideAppsInfo =
                instance.getAccessControlAppsInfo("type_hide", userId)
            // A null map from the manager makes the result null, while a thrown error leaves the
            // initial empty list, so callers must handle both.
            hideApps = hideAppsInfo?.keys?.toList()
        } catch (tr: Throwable) {
            LogUtils.e(TAG, "getHidePackages err $tr  hideApps set to empty")
        }
        return hideApps
    }

    /**
     * 获取克隆应用列表
     */
    override fun getCloneApps(): List<String>? {
        // Returns the cloneList stored by the last refresh, or a new empty list when it is null.
        return cloneList ?:CopyOnWriteArrayList()
    }

    companion object {
        const val TAG = "AppEncryptCompatV113"
    }
}
