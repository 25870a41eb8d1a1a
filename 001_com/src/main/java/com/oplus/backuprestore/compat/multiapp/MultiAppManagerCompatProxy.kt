/*
 * Forwards every IMultiAppManagerCompat call to compat, which defaults to the object returned by
 * MultiAppCompatFactory.create(). Because its only constructor parameter has a default, Kotlin
 * also generates a no-argument constructor, so the class can be built without arguments. All
 * members are overridden, so the interface defaults never apply here and compat decides each
 * result.
 */
package com.oplus.backuprestore.compat.multiapp

import android.app.usage.StorageStats
import android.content.Context
import java.util.HashMap
import multiappcompat.MultiAppCompatFactory
import appinfo.AppStorageInfo

/**
 * 分身应用代理类
 *
 */
class MultiAppManagerCompatProxy(val compat: IMultiAppManagerCompat = MultiAppCompatFactory.create()) : IMultiAppManagerCompat {
        override fun getUserIds(): List<Int> {
            return compat.getUserIds()
        }

        override fun getStorageStats(userHandle: Int, pkg: String): StorageStats? {
            return compat.getStorageStats(userHandle, pkg)
        }

        override fun isUserAvailable(userId: Int): Boolean {
            return compat.isUserAvailable(userId)
        }

        override fun getMultiAppName(userId: Int, pkg: String): String {
            return compat.getMultiAppName(userId, pkg)
        }

        /**
         * getMultiAppSizes and getMultiAppList2 have no interface default, so these two forwards
         * are required. The other forwards replace defaults that would call MultiAppCompatDefaults
         * with this proxy instead of with compat.
         */
        override fun getMultiAppSizes(multiAppMap: HashMap<String, MutableList<Int>>, context: Context): HashMap<String, MutableList<Pair<Int, Long>>> {
            return compat.getMultiAppSizes(multiAppMap, context)
        }

        override fun getMultiAppPackages(userId: Int, flag: Int): MutableList<String> {
            return compat.getMultiAppPackages(userId, flag)
        }

        override fun getMultiAppList2(isDe: Boolean, userId: Int): List<String>? {
            return compat.getMultiAppList2(isDe, userId)
        }

        override fun isMultiAppInstalled(pkg: String, userId: Int, flag: Int): Boolean {
            return compat.isMultiAppInstalled(pkg, userId, flag)
        }

        override fun listPackagesForUser(userId: Int): MutableList<String>? {
            return compat.listPackagesForUser(userId)
        }

        override fun getMultiAppInfos(): MutableList<AppStorageInfo> {
            return compat.getMultiAppInfos()
        }

        override fun getUserIdsForPackage(pkg: String): MutableList<Int> {
            return compat.getUserIdsForPackage(pkg)
        }
    }
