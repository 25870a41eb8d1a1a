/*
 * Chooses the app market package for the device, checks whether either known market is installed,
 * and turns a comma-separated list of permission names into title and description items for
 * display.
 */
package app.util

import android.content.Context
import com.oplus.backuprestore.common.utils.DeviceUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import appinfo.AppPermissionInfo

object MarketAppUtil {
    const val TAG = "MarketAppUtil"

    const val OPPO_MARKET_PACKAGE = "com.oppo.market"
    const val HEYTAP_MARKET_PACKAGE = "com.heytap.market"
    const val SEPARATOR = ","

    const val EXTRA_NORMAL_PERMISSION: String = "extra_normal_permission"
    const val EXTRA_SENSITIVE_PERMISSION: String = "extra_sensitive_permission"

    /**
     * Depends only on the device type, not on what is installed.
     */
    @JvmStatic
    fun getMarketPackageName(): String {
        return if (DeviceUtils.isHeyTap()) HEYTAP_MARKET_PACKAGE else OPPO_MARKET_PACKAGE
    }

    /**
     * True if either market package is present, regardless of which one getMarketPackageName
     * picks.
     */
    @JvmStatic
    fun isAnyMarketInstalled(): Boolean {
        val packageManager = PackageManagerCompat.getInstance()
        return packageManager.hasAnyInstalledPackage(OPPO_MARKET_PACKAGE, HEYTAP_MARKET_PACKAGE)
    }

    @JvmStatic
    fun buildPermissionItems(
        context: Context,
        permissions: String?,
        withSerialNumber: Boolean = false
    ): List<AppPermissionInfo> {
        // Null, empty or whitespace-only input gives an empty list.
        if (permissions.isNullOrBlank()) {
            return emptyList()
        }
        // Parts are not trimmed, so a name with surrounding spaces fails the lookup and is
        // dropped.
        val permissionList = permissions.split(SEPARATOR)
        if (permissionList.isEmpty()) {
            return emptyList()
        }
        val permissionInfoList = mutableListOf<AppPermissionInfo>()
        // Advances only for kept items, so numbering stays consecutive: for "a,b,c" where b lacks
        // a description the titles are "1. A" and "2. C".
        var index = 1
        val pm = context.packageManager
        permissionList.forEach continuing@{ permissionStr ->
            try {
                val permissionInfo = pm.getPermissionInfo(permissionStr, 0)
                val title = permissionInfo?.loadLabel(pm)
                val description = permissionInfo?.loadDescription(pm)
                // Permissions missing a label or a description are left out entirely.
                if (title.isNullOrBlank() || description.isNullOrBlank()) {
                    return@continuing
                }
                permissionInfoList += AppPermissionInfo().apply {
                    if (withSerialNumber) {
                        this.title = "${index++}. $title"
                    } else {
                        this.title = title.toString()
                    }
                    this.subtitle = description.toString()
                }
            } catch (e: Throwable) {
                // 无法获取信息的权限直接跳过
            }
        }
        return permissionInfoList
    }
}
