/*
 * Opens the device's app store and sends it app lists. launchAppStore fires a view intent at the
 * configured market package, and isLaunchAppSupported checks whether the installed store is new
 * enough to handle such launches. The two sync methods split their list into batches of BATCH_SIZE
 * and make one content provider call on MK_EX_URI per batch. Each batch's call is wrapped, so an
 * exception is logged and later batches are still sent. The object keeps no mutable state; both
 * checks and sync calls use the application context.
 */
package com.oplus.phoneclone.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import json.AppListJsonUtil
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.constant.ConstantCompat
import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.foundation.app.MarketAppInfo

/**
 * 应用市场联动工具类
 */
object AppStoreLinkUtil {

    private const val TAG = "AppStoreLinkUtil"

    // 支持应用市场联动启动界面的版本号
    private const val MIN_VERSION_CODE = 81000

    /**
     * Upper bound on entries per provider call; for example, 120 apps are sent as batches of 50,
     * 50 and 20.
     */
    private const val BATCH_SIZE = 50

    private const val MK_EX_URI = "content://mk_ex"

    private const val SYNC_PHONE_CLONE_APP_LIST_METHOD = "syncPhoneCloneAppList"

    private const val SYNC_CLONED_APP_LIST_METHOD = "syncClonedAppList"

    private const val APP_LIST_KEY = "appList"

    private const val SUCCESS_KEY = "success"

    @JvmStatic
    fun launchAppStore(uri: Uri, context: Context, intent: Intent = Intent()): Boolean {
        // Any exception from building or starting the intent, such as no activity matching the
        // market package, is returned as false instead of being thrown.
        return try {
            intent.action = Intent.ACTION_VIEW
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // while an Activity context lets the store open in the caller's task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The caller's intent is changed in place, so extras put on it beforehand travel with
            // it, and only the market package may resolve it.
            intent.setPackage(ConstantCompat.getInstance().marketPackage)
            intent.data = uri
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun isLaunchAppSupported(): Boolean {
        val packageName = ConstantCompat.getInstance().marketPackage
        return try {
            val packageManager = BackupRestoreApplication.getAppContext().packageManager
            // If the market package is not installed, getPackageInfo throws and the catch returns
            // false; from Android P the long version code is read, before that the int field.
            val versionCode = packageManager.getPackageInfo(packageName, 128).run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    longVersionCode
                } else {
                    @Suppress("DEPRECATION") this.versionCode.toLong()
                }
            }
            LogUtils.i(TAG, "supportLaunchApp versionCode: $versionCode")
            // For example, a store version of 80900 gives false and 81000 gives true.
            versionCode >= MIN_VERSION_CODE
        } catch (e: Exception) {
            false
        }
    }

    @JvmStatic
    fun syncClonedAppList(appList: List<MarketAppInfo>?, bundle: Map<String, String>?) {
        // A null or empty list returns before any provider call is made.
        if (appList.isNullOrEmpty()) {
            LogUtils.i(TAG, "syncClonedAppList, no data")
            return
        }
        appList.chunked(BATCH_SIZE) { batch ->
            val result = runCatching {
                val contentResolver = BackupRestoreApplication.getAppContext().contentResolver
                val mkExUri = Uri.parse(MK_EX_URI)
                // A null reply Bundle yields a successful result holding null, so the log line
                // then shows null rather than false.
                contentResolver.call(mkExUri, SYNC_CLONED_APP_LIST_METHOD, null, Bundle().apply {
                    // randomID and clientTime are always sent, as empty strings when missing from
                    // the map, while the three old-device keys are sent only when present.
                    putString("randomID", bundle?.get("randomID") ?: "")
                    putString("clientTime", bundle?.get("clientTime") ?: "")
                    bundle?.get("oldModel")?.let {
                        putString("oldModel", it)
                    }
                    bundle?.get("oldOsVersion")?.let {
                        putString("oldOsVersion", it)
                    }
                    bundle?.get("oldAndroidVersion")?.let {
                        putString("oldAndroidVersion", it)
                    }
                    // Each batch is serialised to JSON on its own, so the store receives several
                    // independent lists.
                    putString(APP_LIST_KEY, AppListJsonUtil.toJson(batch))
                })?.getBoolean(SUCCESS_KEY)
            }
            // Failures are only logged, so the loop goes on with the next batch.
            result.exceptionOrNull()?.let {
                LogUtils.e(TAG, "syncClonedAppList failed, $it")
            }
            LogUtils.i(TAG, "syncClonedAppList result=${result.getOrDefault(false)}, size=${batch.size}")
        }
    }

    @JvmStatic
    fun syncPhoneCloneAppList(appList: List<String>?) {
        if (appList.isNullOrEmpty()) {
            LogUtils.i(TAG, "syncPhoneCloneAppList, no data")
            return
        }
        appList.chunked(BATCH_SIZE) { batch ->
            val bundle = Bundle().apply {
                // Package names go as a string array list here, not as JSON as in
                // syncClonedAppList.
                putStringArrayList(APP_LIST_KEY, ArrayList(batch))
            }
            val result = runCatching {
                val contentResolver = BackupRestoreApplication.getAppContext().contentResolver
                val mkExUri = Uri.parse(MK_EX_URI)
                contentResolver.call(mkExUri, SYNC_PHONE_CLONE_APP_LIST_METHOD, null, bundle)?.getBoolean(SUCCESS_KEY)
            }
            result.exceptionOrNull()?.let {
                LogUtils.e(TAG, "syncPhoneCloneAppList failed, $it")
            }
            LogUtils.i(TAG, "syncPhoneCloneAppList result=${result.getOrDefault(false)}, size=${batch.size}")
        }
    }
}
