/*
 * Decides whether the phone clone app-store card and usage tips may be shown, and opens deep links
 * into other apps. Two values are computed once, on first access, through lazy delegates: the
 * installed app store package, and whether the operation manual app declares deeplink support in
 * its metadata. Later calls reuse these cached values for the life of the process, even if
 * packages are installed or removed afterwards. Launch failures are logged rather than thrown.
 */
package com.oplus.phoneclone.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.ixlalor.backuprestore.BackupRestoreApplication as BaseApplication
import com.oplus.backuprestore.common.utils.ActivityUtils as BootRegUtils
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.TipsUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.utils.DeviceBrandHelper
import com.oplus.backuprestore.utils.StatisticsUtils as CallRecordXmlWriter

object PhoneCloneCardUtils {

    private const val TAG = "PhoneCloneCardUtils"
    private const val OPERATION_MANUAL_PKG = "com.coloros.operationManual"
    private const val SUPPORT_DEEPLINK_VERSION_KEY = "support_deeplink_version"
    private const val DEEPLINK_URL_PREFIX = "fat://fb/home?target=backuprestore&brand="

    const val TRANSFER_DATA_LIST_KEY = "transfer_data_list"
    private val appStorePkgNameLazy by lazy { findAppStorePkgName() }
    private val deeplinkSupportLazy by lazy { checkDeeplinkSupport() }

    /**
     * Checks the two store packages in order, so the first one wins when both are installed;
     * returns null when neither is present.
     */
    private fun findAppStorePkgName(): String? {
        return when {
            PackageManagerCompat.getInstance().hasAnyInstalledPackage("com.heytap.market") ->
                "com.heytap.market"

            PackageManagerCompat.getInstance().hasAnyInstalledPackage("com.oppo.market") ->
                "com.oppo.market"

            else -> null
        }
    }

    fun getAppStorePkgName(): String? {
        return appStorePkgNameLazy
    }

    /**
     * Wrapped in Result so that a missing package, absent metadata or any other throw becomes a
     * failure instead of a crash; a missing key reads as 0 and gives false.
     */
    private fun checkDeeplinkSupport(): Result<Boolean> {
        return runCatching {
            val info = BackupRestoreApplication.getAppContext().packageManager.getApplicationInfo(
                OPERATION_MANUAL_PKG, PackageManager.GET_META_DATA
            )
            val result = info.metaData.getInt(SUPPORT_DEEPLINK_VERSION_KEY) > 0
            LogUtils.d(TAG, "isSupportTipsDeeplink, result:$result")
            result
        }.onFailure {
            LogUtils.e(TAG, "isSupportTipsDeeplink, error: ${it.message}")
        }
    }

    /**
     * A failed check is cached too, so installing the manual app later is not noticed in this
     * process.
     */
    fun getDeeplinkSupportResult(): Result<Boolean> {
        return deeplinkSupportLazy
    }

    @JvmStatic
    fun jumpToDeeplink(context: Context?, linkUrl: String, packageName: String?) {
        // Any throw while building or starting the intent is logged; a null context builds the
        // intent but starts nothing.
        runCatching {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(linkUrl)
            intent.setPackage(packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            LogUtils.i(TAG, "jumpToDp $linkUrl")
            context?.apply {
                startActivity(intent)
            }
        }.onFailure {
            LogUtils.e(TAG, "jumpToDp, error: ${it.message}")
        }
    }

    @JvmStatic
    fun jumpToUseTips(activity: Activity?) {
        // The brand string is appended unencoded after the query prefix.
        val url = "$DEEPLINK_URL_PREFIX${DeviceBrandHelper.getInstance().getBrand()}"
        // The click is reported before any launch, so it is counted even when the manual app is
        // missing or the activity is null.
        CallRecordXmlWriter.reportEvent(BackupRestoreApplication.getAppContext(), "phone_clone_use_tips_click")
        runCatching {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            intent.setPackage(OPERATION_MANUAL_PKG)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            LogUtils.i(TAG, "jumpToDp $url")
            activity?.apply {
                // This inner catch logs exceptions from startActivity together with the intent;
                // the outer onFailure then only sees throws raised while building the intent.
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    LogUtils.w("ACTIVITY_EXTS", "startActivity intent :$intent")
                }
            }
        }.onFailure {
            LogUtils.e(TAG, "jumpToDp, error: ${it.message}")
        }
    }

    @JvmStatic
    fun shouldShowCard(context: Context): Boolean {
        // The oversea flag is read only for the log; the result depends only on the boot guide
        // state and on a store package being found.
        val isInBootReg = BootRegUtils.isInBootGuide(context)
        val overseaVersion = DeviceUtilCompat.getInstance().isSupportedOsVersion
        val appStore = getAppStorePkgName()
        LogUtils.d(TAG, "isOverseaVersion: $overseaVersion, appStorePkgName: $appStore, isInBootReg: $isInBootReg")
        return (!isInBootReg && getAppStorePkgName() != null)
    }

    @JvmStatic
    fun isSupportPhoneCloneTips(hasError: Boolean): Boolean {
        // All four conditions must hold, and the && chain stops at the first false one; a true
        // hasError alone makes the result false.
        return !DeviceUtilCompat.getInstance().isSupportedOsVersion
            && !DeviceUtilCompat.isTablet
            && TipsUtils.isTipsSupported()
            && !hasError
    }

    @JvmStatic
    fun shouldShowTips(): Boolean {
        // Same checks as isSupportPhoneCloneTips without hasError, plus the cached deeplink result
        // (a failed check counts as false) and not being in the boot guide.
        return getDeeplinkSupportResult().getOrDefault(false)
            && !DeviceUtilCompat.getInstance().isSupportedOsVersion
            && !DeviceUtilCompat.isTablet
            && TipsUtils.isTipsSupported()
            && !BootRegUtils.isInBootGuide(BaseApplication.getInstance())
    }
}
