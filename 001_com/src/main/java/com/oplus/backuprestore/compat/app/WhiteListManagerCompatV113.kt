/*
 * Forwards stage-protect add and remove requests for a package to an OplusWhiteListManager that is
 * created on first use. Both operations log and swallow any Exception and NoSuchMethodError, so
 * callers get no result or error back. If the manager cannot be built, both operations are skipped
 * through the null-safe call.
 */
package com.oplus.backuprestore.compat.app

import android.app.OplusWhiteListManager
import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

/**
 * 基于 OplusWhiteListManager 的阶段白名单保护兼容实现。
 *
 * @see IWhiteListManagerCompat
 */
class WhiteListManagerCompatV113 : IWhiteListManagerCompat {

    @Volatile
    private var manager: OplusWhiteListManager? = null

    private val context: Context = SdkCompatO2OSApplication.appContext

    override fun addStageProtectInfo(pkgName: String, duration: Long) {
        try {
            getManager()?.addStageProtectInfo(pkgName, duration)
        } catch (e: Exception) {
            LogUtils.e(TAG, "addStageProtectInfo exception:$e")
        } catch (e: NoSuchMethodError) {
            LogUtils.e(TAG, "addStageProtectInfo exception:$e")
        }
    }

    override fun removeStageProtectInfo(pkgName: String) {
        try {
            getManager()?.removeStageProtectInfo(pkgName)
        } catch (e: Exception) {
            LogUtils.e(TAG, "removeStageProtectInfo exception:$e")
        } catch (e: NoSuchMethodError) {
            LogUtils.e(TAG, "removeStageProtectInfo exception:$e")
        }
    }

    /** 首次使用时创建 OplusWhiteListManager，创建失败时返回 null。 */
    private fun getManager(): OplusWhiteListManager? {
        // After a failed construction the field stays null, so the next call tries again, and this
        // call's ?. skips the operation.
        if (manager != null) return manager
        try {
            manager = OplusWhiteListManager(context)
        } catch (e: Throwable) {
            LogUtils.e(TAG, "Throwable e:$e")
        }
        return manager
    }

    companion object {
        const val TAG = "WhiteListManagerCompatV113"
    }
}
