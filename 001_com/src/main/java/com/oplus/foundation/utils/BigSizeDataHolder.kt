/*
 * Keeps process-wide data in one singleton: a cache of objects held through SoftReference, which
 * also stores the lock screen credential and a wallet card list, plus three CopyOnWriteArrayList
 * app lists. Any cache getter may return null after a put, because the garbage collector can clear
 * the reference, so callers must be ready to rebuild the value. refreshMarketDistData fills the
 * necessary-app list on a background thread and then preloads its icons. clearCache and
 * clearAppLists reset the two kinds of state separately.
 */
package com.oplus.foundation.utils

import android.annotation.SuppressLint
import androidx.annotation.VisibleForTesting
import coil.Coil
import coil.request.ImageRequest
import com.android.internal.widget.LockscreenCredential
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat
import com.oplus.backuprestore.compat.market.MarketAppDistCompat
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.util.WalletCardInfo
import java.lang.ref.SoftReference
import java.util.concurrent.CopyOnWriteArrayList
import market.AppSizeInfo

object BigSizeDataHolder {
    const val DEFAULT_VERSION = 1
    const val MAX_NECESSARY_APPS = 8
    private const val LOG_TAG = "BigSizeDataHolder"
    private const val LOCK_CREDENTIAL_KEY = "lock_credential_save_key"
    /**
     * Each value is wrapped in a SoftReference. When its referent has been collected, the key
     * stays in the map until it is removed or overwritten, and reads through it yield null.
     */
    private val cache = mutableMapOf<String, SoftReference<Any>>()

    // 默认空列表
    private val filteredAppList by lazy { CopyOnWriteArrayList<List<String>>() }
    private val resultAppList by lazy { CopyOnWriteArrayList<List<String>>() }
    private val necessaryAppList by lazy { CopyOnWriteArrayList<AppSizeInfo>() }
    private const val WALLET_CARD_LIST_KEY = "wallet_card_list"


    @JvmStatic
    fun getFilteredAppLists(): MutableList<List<String>> {
        // Returns a new list built from the current contents, so callers can change it without
        // touching the holder.
        return filteredAppList.toMutableList()
    }

    @JvmStatic
    fun getResultAppLists(): MutableList<List<String>> {
        return resultAppList.toMutableList()
    }

    @JvmStatic
    @SuppressLint("NewApi")
    fun updateFilteredAppLists(resultList: List<List<String>>) {
        // Keeps only entries with at least two elements whose second element is reported as not
        // installed. For example, ["a", "pkg.x"] stays when pkg.x is absent, while a one-element
        // list is always dropped.
        val iterator = resultList.iterator()
        // The list is cleared before it is refilled, so a concurrent reader can briefly see it
        // empty or only partly filled.
        filteredAppList.clear()
        while (iterator.hasNext()) {
            val pkgName = iterator.next()
            if (pkgName.size > 1 && !PackageManagerCompat.getInstance().hasAnyInstalledPackage(pkgName[1])) {
                filteredAppList.add(pkgName)
            }
        }
    }

    @JvmStatic
    fun setResultAppLists(resultList: List<List<String>>) {
        resultAppList.clear()
        resultAppList.addAll(resultList)
    }

    fun clearCache() {
        cache.clear()
    }

    fun clearAppLists() {
        filteredAppList.clear()
        resultAppList.clear()
        necessaryAppList.clear()
    }


    fun getCachedData(key: String): Any? = cache[key]?.get()

    fun removeCachedData(key: String): SoftReference<Any>? {
        return cache.remove(key)
    }

    fun putCachedData(key: String, data: Any) {
        cache[key] = SoftReference(data)
    }


    fun getLockScreenCredential(): LockscreenCredential? {
        return cache[LOCK_CREDENTIAL_KEY]?.get() as? LockscreenCredential
    }

    fun saveLockScreenCredential(lockscreenCredential: LockscreenCredential) {
        cache[LOCK_CREDENTIAL_KEY] = SoftReference(lockscreenCredential)
        LogUtils.d(LOG_TAG, "saveLockScreenCredential")
    }

    fun getNecessaryApps(): List<AppSizeInfo> {
        // Returns the backing list itself rather than a copy. Iterating over it works on a
        // snapshot because it is a CopyOnWriteArrayList.
        return necessaryAppList
    }

    fun getWalletCardList(): List<WalletCardInfo>? {
        return cache[WALLET_CARD_LIST_KEY]?.get() as? List<WalletCardInfo>
    }

    fun saveWalletCardList(cardList: List<WalletCardInfo>) {
        cache[WALLET_CARD_LIST_KEY] = SoftReference(cardList)
    }

    @SuppressLint("NewApi")
    fun refreshMarketDistData() {
        if (!MarketAppDistCompat.getInstance().isSupportMarketDist2()) {
            LogUtils.d(LOG_TAG, "not Support MarketDist")
            return
        }


        TaskExecutorManager.runOnBackgroundThread {
            val list = MarketAppDistCompat.getInstance().loadAppDistList()
            LogUtils.d(LOG_TAG, "setMarketDistData() list.size= ${list.size}")
            // Keeps at most the first MAX_NECESSARY_APPS entries: a list of 12 yields its first 8,
            // while a list of 5 stays whole.
            val necessaryApps = if (list.size > MAX_NECESSARY_APPS) {
                list.subList(0, MAX_NECESSARY_APPS)
            } else {
                list
            }
            LogUtils.d(LOG_TAG, "necessaryApps MarketDist complete")
            // The list is published before icon loading starts, so readers may see apps whose
            // icons are still being fetched.
            setNecessaryAppList(necessaryApps)
            val context = BackupRestoreApplication.getAppContext()
            necessaryApps.forEach { appInfo ->
                // 调用图片加载到内存中
                val request = ImageRequest.Builder(context!!)
                    .data(appInfo.iconUrl)
                    .build()
                Coil.imageLoader(context).enqueue(request)
            }
        }
    }

    @VisibleForTesting
    fun setNecessaryAppList(data: List<AppSizeInfo>) {
        necessaryAppList.clear()
        necessaryAppList.addAll(data)
    }
}
