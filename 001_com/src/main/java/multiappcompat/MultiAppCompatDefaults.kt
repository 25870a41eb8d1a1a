package multiappcompat

import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import android.os.storage.StorageManager
import appinfo.AppStorageInfo
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.multiapp.IMultiAppManagerCompat

/**
 * The default bodies of [IMultiAppManagerCompat]: cloned apps on the platform, where each clone
 * profile of the current user holds the clones.
 */
object MultiAppCompatDefaults {
    private const val TAG = "MultiAppCompatDefaults"

    /** The user id the vendor OS keeps cloned apps under. */
    const val MULTI_APP_USER_ID = 999

    /**
     * Read on each use, so the object keeps no context of its own.
     */
    private val context: Context
        get() = BackupRestoreApplication.getAppContext()

    /**
     * Each user id appears once, in the order of the profiles, even if several entries share a
     * user.
     */
    @JvmStatic
    fun getUserIds(self: IMultiAppManagerCompat): List<Int> = self.getMultiAppInfos().map { it.userId }.distinct()

    /** The other profiles of the current user. */
    @JvmStatic
    fun getMultiAppInfos(self: IMultiAppManagerCompat): MutableList<AppStorageInfo> = runCatching {
        // Every profile of this user except the running one. Any exception, from the service or
        // the lookup, gives an empty list, so callers then see no clones.
        context.getSystemService(UserManager::class.java).userProfiles
            .filter { it != Process.myUserHandle() }
            .map { AppStorageInfo(it.identifier, it) }
            .toMutableList()
    }.onFailure { LogUtils.w(TAG, "getMultiAppInfos: $it") }.getOrDefault(mutableListOf())

    /**
     * Known only through getUserIds, so a user without a profile entry counts as unavailable.
     */
    @JvmStatic
    fun isUserAvailable(self: IMultiAppManagerCompat, userId: Int): Boolean = userId in self.getUserIds()

    @JvmStatic
    fun getStorageStats(self: IMultiAppManagerCompat, userId: Int, pkg: String): StorageStats? = runCatching {
        // Stats on internal storage for that user. It is null when the query throws, e.g. for a
        // package not installed under that user.
        context.getSystemService(StorageStatsManager::class.java)
            .queryStatsForPackage(StorageManager.UUID_DEFAULT, pkg, UserHandle.of(userId))
    }.onFailure { LogUtils.w(TAG, "getStorageStats $pkg userId:$userId: $it") }.getOrNull()

    /** The clone shows the app's own label; empty for an unknown package. */
    @JvmStatic
    fun getMultiAppName(self: IMultiAppManagerCompat, userId: Int, pkg: String): String = try {
        val pm = context.packageManager
        // Only NameNotFoundException is caught; any other exception reaches the caller.
        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /** The packages with a launcher entry in user [userId], or null when they cannot be listed. */
    @JvmStatic
    fun listPackagesForUser(self: IMultiAppManagerCompat, userId: Int): MutableList<String>? = runCatching {
        // A null package asks for the launcher activities of every package. An app with several
        // entries is listed once, and apps with no launcher entry are not listed.
        context.getSystemService(LauncherApps::class.java).getActivityList(null, UserHandle.of(userId))
            .map { it.componentName.packageName }
            .distinct()
            .toMutableList()
    }.onFailure { LogUtils.w(TAG, "listPackagesForUser $userId: $it") }.getOrNull()

    /**
     * A user whose packages cannot be listed yields an empty list, not null.
     */
    @JvmStatic
    fun getMultiAppPackages(self: IMultiAppManagerCompat, userId: Int, flag: Int): MutableList<String> =
        self.listPackagesForUser(userId) ?: mutableListOf()

    /**
     * A failed listing reads as not installed.
     */
    @JvmStatic
    fun isMultiAppInstalled(self: IMultiAppManagerCompat, pkg: String, userId: Int, flag: Int): Boolean =
        pkg in self.getMultiAppPackages(userId, flag)

    /**
     * One launcher query per clone user, each with flag 0.
     */
    @JvmStatic
    fun getUserIdsForPackage(self: IMultiAppManagerCompat, pkg: String): MutableList<Int> =
        self.getUserIds().filter { self.isMultiAppInstalled(pkg, it, 0) }.toMutableList()

    /**
     * Bit test on the mask. With mask 3, both isDefault(mask, 1) and isDefault(mask, 2) hold. A
     * null or non-Int mask reads as 0, so no argument counts as left out.
     */
    private fun isDefault(mask: Any?, bit: Int): Boolean = ((mask as? Int) ?: 0) and bit != 0

    /**
     * A call that left out arguments: bit 1 of [mask] marks [flag] as left out, which then takes
     * the default 0.
     */
    @JvmStatic
    fun getMultiAppPackagesWithDefaults(self: IMultiAppManagerCompat, userId: Int, flag: Int, mask: Any?): MutableList<String?> =
        self.getMultiAppPackages(userId, if (isDefault(mask, 2)) 0 else flag).toMutableList()

    /**
     * A call that left out arguments: bit 0 of [mask] marks [isDe] and bit 1 [userId] as left out,
     * which then take the interface's defaults.
     */
    @JvmStatic
    fun getMultiAppList2WithDefaults(self: IMultiAppManagerCompat, isDe: Boolean, userId: Int, mask: Int, args: Any?): MutableList<String?>? =
        self.getMultiAppList2(
            if (isDefault(mask, 1)) true else isDe,
            if (isDefault(mask, 2)) MULTI_APP_USER_ID else userId
        )?.toMutableList()
}
