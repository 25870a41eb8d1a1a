/*
 * Provides one process-wide multi-app object, and each of its methods forwards unchanged to a
 * proxy loaded by class name. The private constructor and the Holder object make getInstance the
 * only way to obtain it. The proxy is created and wrapped the first time Holder is touched, and
 * the JVM runs that initialization once even when several threads call getInstance together.
 */
package com.oplus.backuprestore.compat.multiapp

import android.app.usage.StorageStats
import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.util.HashMap
import appinfo.AppStorageInfo

/**
 * Every interface member is overridden, so none of the interface default bodies run on this object
 * and each result comes from proxy.
 */
class MultiAppManagerCompat private constructor(val proxy: IMultiAppManagerCompat) : IMultiAppManagerCompat {
    override fun getUserIds(): List<Int> {
        return proxy.getUserIds()
    }

    override fun getStorageStats(userHandle: Int, pkg: String): StorageStats? {
        return proxy.getStorageStats(userHandle, pkg)
    }

    override fun isUserAvailable(userId: Int): Boolean {
        return proxy.isUserAvailable(userId)
    }

    override fun getMultiAppName(userId: Int, pkg: String): String {
        return proxy.getMultiAppName(userId, pkg)
    }

    override fun getMultiAppSizes(multiAppMap: HashMap<String, MutableList<Int>>, context: Context): HashMap<String, MutableList<Pair<Int, Long>>> {
        return proxy.getMultiAppSizes(multiAppMap, context)
    }

    override fun getMultiAppPackages(userId: Int, flag: Int): MutableList<String> {
        return proxy.getMultiAppPackages(userId, flag)
    }

    override fun getMultiAppList2(isDe: Boolean, userId: Int): List<String>? {
        return proxy.getMultiAppList2(isDe, userId)
    }

    override fun isMultiAppInstalled(pkg: String, userId: Int, flag: Int): Boolean {
        return proxy.isMultiAppInstalled(pkg, userId, flag)
    }

    override fun listPackagesForUser(userId: Int): MutableList<String>? {
        return proxy.listPackagesForUser(userId)
    }

    override fun getMultiAppInfos(): MutableList<AppStorageInfo> {
        return proxy.getMultiAppInfos()
    }

    override fun getUserIdsForPackage(pkg: String): MutableList<Int> {
        return proxy.getUserIdsForPackage(pkg)
    }

    companion object {
        private const val TAG = "MultiAppManagerCompat"

        const val SCOPE_PRIMARY: Int = 0
        const val SCOPE_SECONDARY: Int = 1
        const val SCOPE_TERTIARY: Int = 2

        private  object Holder {
            /**
             * The class is looked up by name at run time. If the created object does not implement
             * IMultiAppManagerCompat, the cast throws during Holder initialization, which makes
             * getInstance fail.
             */
            val PROXY: IMultiAppManagerCompat = ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.multiapp.MultiAppManagerCompatProxy") as IMultiAppManagerCompat
            val COMPAT: MultiAppManagerCompat = MultiAppManagerCompat(PROXY)
        }

        @JvmStatic
        fun getInstance(): MultiAppManagerCompat {
            return Holder.COMPAT
        }
    }
}
