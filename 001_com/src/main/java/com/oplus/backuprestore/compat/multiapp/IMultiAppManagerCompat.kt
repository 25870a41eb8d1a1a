/*
 * Declares multi-app operations covering user ids, per-user package lists, install checks, names,
 * storage stats and sizes. Most methods have default bodies that forward to MultiAppCompatDefaults
 * with this as the receiver, so an implementer only has to supply getMultiAppSizes and
 * getMultiAppList2. The nested MultiAppManagerCompatDefaults object offers the same forwards as
 * static functions that take the instance explicitly. @JvmStatic makes these callable as statics
 * from Java.
 */
package com.oplus.backuprestore.compat.multiapp

import android.app.usage.StorageStats
import android.content.Context
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.util.HashMap
import multiappcompat.MultiAppCompatDefaults
import appinfo.AppStorageInfo

/**
 * 分身应用接口
 *
 */
interface IMultiAppManagerCompat : ReflectClassNameInstance {
    fun getUserIds(): List<Int> = MultiAppCompatDefaults.getUserIds(this)

    fun getStorageStats(userHandle: Int, pkg: String): StorageStats? = MultiAppCompatDefaults.getStorageStats(this, userHandle, pkg)

    fun isUserAvailable(userId: Int): Boolean = MultiAppCompatDefaults.isUserAvailable(this, userId)

    fun getMultiAppName(userId: Int, pkg: String): String = MultiAppCompatDefaults.getMultiAppName(this, userId, pkg)

    /**
     * Has no default body, so every implementation must define it. It takes package names mapped
     * to lists of user ids and returns, per package, a list of Int and Long pairs.
     */
    fun getMultiAppSizes(multiAppMap: HashMap<String, MutableList<Int>>, context: Context): HashMap<String, MutableList<Pair<Int, Long>>>

    fun getMultiAppPackages(userId: Int, flag: Int): MutableList<String> = MultiAppCompatDefaults.getMultiAppPackages(this, userId, flag)

    /**
     * Default argument values declared here carry over to every override, which may not restate
     * them. A call without arguments therefore passes isDe true and MULTI_APP_USER_ID, whichever
     * implementation runs.
     */
    fun getMultiAppList2(isDe: Boolean = true, userId: Int = MultiAppCompatDefaults.MULTI_APP_USER_ID): List<String>?

    fun isMultiAppInstalled(pkg: String, userId: Int, flag: Int): Boolean = MultiAppCompatDefaults.isMultiAppInstalled(this, pkg, userId, flag)

    fun listPackagesForUser(userId: Int): MutableList<String>? = MultiAppCompatDefaults.listPackagesForUser(this, userId)

    fun getMultiAppInfos(): MutableList<AppStorageInfo> = MultiAppCompatDefaults.getMultiAppInfos(this)

    fun getUserIdsForPackage(pkg: String): MutableList<Int> = MultiAppCompatDefaults.getUserIdsForPackage(this, pkg)

    /**
     * Each function hands the given instance as self to the same MultiAppCompatDefaults call that
     * the interface defaults use. So it computes what the default body would, not what an override
     * of that method returns.
     */
    object MultiAppManagerCompatDefaults {
        @Deprecated("")
        @JvmStatic
        fun getMultiAppName(self: IMultiAppManagerCompat, userId: Int, pkg: String): String {
            return MultiAppCompatDefaults.getMultiAppName(self, userId, pkg)
        }

        @Deprecated("")
        @JvmStatic
        fun getMultiAppList(self: IMultiAppManagerCompat, userId: Int): MutableList<String>? {
            return MultiAppCompatDefaults.listPackagesForUser(self, userId)
        }

        @Deprecated("")
        @JvmStatic
        fun getMultiAppPackages(self: IMultiAppManagerCompat, userId: Int, flag: Int): MutableList<String> {
            return MultiAppCompatDefaults.getMultiAppPackages(self, userId, flag)
        }

        @JvmStatic
        fun getMultiAppPackagesDefault(self: IMultiAppManagerCompat, userId: Int, versionSpaceId: Int, args: Any?): MutableList<String?> {
            return MultiAppCompatDefaults.getMultiAppPackagesWithDefaults(self, userId, versionSpaceId, args)
        }

        @JvmStatic
        fun getMultiAppList2Default(self: IMultiAppManagerCompat, clarify: Boolean, userId: Int, versionSpaceId: Int, args: Any?): MutableList<String?>? {
            return MultiAppCompatDefaults.getMultiAppList2WithDefaults(self, clarify, userId, versionSpaceId, args)
        }

        @Deprecated("")
        @JvmStatic
        fun getUserIdsForPackage(self: IMultiAppManagerCompat, pkg: String): MutableList<Int> {
            return MultiAppCompatDefaults.getUserIdsForPackage(self, pkg)
        }

        @Deprecated("")
        @JvmStatic
        fun getMultiAppInfos(self: IMultiAppManagerCompat): MutableList<AppStorageInfo> {
            return MultiAppCompatDefaults.getMultiAppInfos(self)
        }

        @Deprecated("")
        @JvmStatic
        fun getUserIds(self: IMultiAppManagerCompat): List<Int> {
            return MultiAppCompatDefaults.getUserIds(self)
        }

        @Deprecated("")
        @JvmStatic
        fun isUserAvailable(self: IMultiAppManagerCompat, userId: Int): Boolean {
            return MultiAppCompatDefaults.isUserAvailable(self, userId)
        }

        @Deprecated("")
        @JvmStatic
        fun getStorageStats(self: IMultiAppManagerCompat, userHandle: Int, pkg: String): StorageStats? {
            return MultiAppCompatDefaults.getStorageStats(self, userHandle, pkg)
        }

        @Deprecated("")
        @JvmStatic
        fun isMultiAppInstalled(self: IMultiAppManagerCompat, pkg: String, userId: Int, flag: Int): Boolean {
            return MultiAppCompatDefaults.isMultiAppInstalled(self, pkg, userId, flag)
        }
    }
}
