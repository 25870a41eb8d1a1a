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
    fun getUserIds(): List<Int>

    fun getStorageStats(userHandle: Int, pkg: String): StorageStats?

    fun isUserAvailable(userId: Int): Boolean

    fun getMultiAppName(userId: Int, pkg: String): String

    /**
     * Maps each package to (userId, size) pairs for the user ids it was given.
     */
    fun getMultiAppSizes(multiAppMap: HashMap<String, MutableList<Int>>, context: Context): HashMap<String, MutableList<Pair<Int, Long>>>

    fun getMultiAppPackages(userId: Int, flag: Int): MutableList<String>

    /**
     * isDe selects the device-encrypted list; implementations may return null or an empty list.
     */
    fun getMultiAppList2(isDe: Boolean, userId: Int): List<String>?

    fun isMultiAppInstalled(pkg: String, userId: Int, flag: Int): Boolean

    fun listPackagesForUser(userId: Int): MutableList<String>?

    fun getMultiAppInfos(): MutableList<AppStorageInfo>

    fun getUserIdsForPackage(pkg: String): MutableList<Int>

    /**
     * Static default bodies for each interface method. Each one forwards to MultiAppCompatDefaults
     * with the receiver passed in explicitly as self.
     */
    object MultiAppManagerCompatDefaults {
        @Deprecated("")
        @JvmStatic
        fun getMultiAppName(self: IMultiAppManagerCompat, userId: Int, pkg: String): String {
            return MultiAppCompatDefaults.getMultiAppNameBridge(self, userId, pkg)
        }

        @Deprecated("")
        @JvmStatic
        fun getMultiAppList(self: IMultiAppManagerCompat, userId: Int): MutableList<String>? {
            return MultiAppCompatDefaults.listPackagesForUserBridge(self, userId)
        }

        @Deprecated("")
        @JvmStatic
        fun getMultiAppPackages(self: IMultiAppManagerCompat, userId: Int, flag: Int): MutableList<String> {
            return MultiAppCompatDefaults.getMultiAppPackagesBridge(self, userId, flag)
        }

        // Takes a bitmask and arguments in the style of a synthetic default-argument stub, which
        // the defaults helper expands.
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
            return MultiAppCompatDefaults.getUserIdsForPackageBridge(self, pkg)
        }

        @Deprecated("")
        @JvmStatic
        fun getMultiAppInfos(self: IMultiAppManagerCompat): MutableList<AppStorageInfo> {
            return MultiAppCompatDefaults.getMultiAppInfosBridge(self)
        }

        @Deprecated("")
        @JvmStatic
        fun getUserIds(self: IMultiAppManagerCompat): List<Int> {
            return MultiAppCompatDefaults.getUserIdsBridge(self)
        }

        @Deprecated("")
        @JvmStatic
        fun isUserAvailable(self: IMultiAppManagerCompat, userId: Int): Boolean {
            return MultiAppCompatDefaults.isUserAvailableBridge(self, userId)
        }

        @Deprecated("")
        @JvmStatic
        fun getStorageStats(self: IMultiAppManagerCompat, userHandle: Int, pkg: String): StorageStats? {
            return MultiAppCompatDefaults.getStorageStatsBridge(self, userHandle, pkg)
        }

        @Deprecated("")
        @JvmStatic
        fun isMultiAppInstalled(self: IMultiAppManagerCompat, pkg: String, userId: Int, flag: Int): Boolean {
            return MultiAppCompatDefaults.isMultiAppInstalledBridge(self, pkg, userId, flag)
        }
    }
}
