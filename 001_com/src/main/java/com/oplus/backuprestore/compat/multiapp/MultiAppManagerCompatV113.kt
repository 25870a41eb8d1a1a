/*
 * Implements the multi-app operations with a few fixed answers and otherwise calls the shared
 * MultiAppCompatDefaults logic with this instance. getUserIds always returns one fixed id and
 * getMultiAppSizes always returns an empty map. getMultiAppList2 queries the multi-app manager
 * only when isDe is true. The class is open, so subclasses can replace any of these answers.
 */
package com.oplus.backuprestore.compat.multiapp

import android.app.usage.StorageStats
import android.content.Context
import com.oplus.multiapp.OplusMultiAppManager
import java.util.HashMap
import multiappcompat.MultiAppCompatDefaults
import appinfo.AppStorageInfo

/**
 * 分身应用固定实现类
 *
 */
open class MultiAppManagerCompatV113 : IMultiAppManagerCompat {
        /**
         * Builds a new single-element list on every call, without asking the system which users
         * exist.
         */
        override fun getUserIds(): List<Int> {
            // 返回分身应用存储用户id
            return listOf(999)
        }

        override fun getStorageStats(userHandle: Int, pkg: String): StorageStats? {
            return MultiAppCompatDefaults.getStorageStats(this, userHandle, pkg)
        }

        override fun isUserAvailable(userId: Int): Boolean {
            return MultiAppCompatDefaults.isUserAvailable(this, userId)
        }

        override fun getMultiAppName(userId: Int, pkg: String): String {
            return MultiAppCompatDefaults.getMultiAppName(this, userId, pkg)
        }

        override fun getMultiAppSizes(multiAppMap: HashMap<String, MutableList<Int>>, context: Context):
                HashMap<String, MutableList<Pair<Int, Long>>> {
            // Neither the map nor the context is read, so callers get no size entries for any
            // package.
            return HashMap()
        }

        override fun getMultiAppPackages(userId: Int, flag: Int): MutableList<String> {
            return MultiAppCompatDefaults.getMultiAppPackages(this, userId, flag)
        }

        override fun getMultiAppList2(isDe: Boolean, userId: Int): List<String>? {
            // When isDe is false the manager is not called and an empty list is returned. When it
            // is true, the manager's getMultiAppList result for userId is passed back as it is.
            return if (isDe) {
                OplusMultiAppManager.getInstance().getMultiAppList(userId)
            } else {
                emptyList()
            }
        }

        override fun isMultiAppInstalled(pkg: String, userId: Int, flag: Int): Boolean {
            return MultiAppCompatDefaults.isMultiAppInstalled(this, pkg, userId, flag)
        }

        override fun listPackagesForUser(userId: Int): MutableList<String>? {
            return MultiAppCompatDefaults.listPackagesForUser(this, userId)
        }

        override fun getMultiAppInfos(): MutableList<AppStorageInfo> {
            return MultiAppCompatDefaults.getMultiAppInfos(this)
        }

        override fun getUserIdsForPackage(pkg: String): MutableList<Int> {
            return MultiAppCompatDefaults.getUserIdsForPackage(this, pkg)
        }
    }
