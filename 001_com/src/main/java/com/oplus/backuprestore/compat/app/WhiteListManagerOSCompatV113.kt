/*
 * Adds and removes stage-protect entries through the platform white-list manager on the 11.3 OS
 * variant. The manager is created on first use and then reused. If construction throws, the
 * failure is logged, nothing is stored, the current call does nothing, and the next call tries
 * again.
 */
package com.oplus.backuprestore.compat.app

import android.app.OplusWhiteListManager
import android.content.Context
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication

class WhiteListManagerOSCompatV113 : WhiteListManagerOSCompat() {
    @Volatile
    private var manager: OplusWhiteListManager? = null
    private val context: Context = OSO2OSApplication.getAppContext()

    private fun resolveManager(): OplusWhiteListManager? {
        if (this.manager == null) {
            try {
                this.manager = OplusWhiteListManager(this.context)
            } catch (th: Throwable) {
                Logger.w(TAG, "Throwable e:$th")
            }
        }
        return this.manager
    }

    override fun addStageProtectInfo(pkgName: String, time: Long) {
        try {
            resolveManager()?.addStageProtectInfo(pkgName, time)
        } catch (e: Exception) {
            Logger.w(TAG, "addStageProtectInfo exception:$e")
        } catch (e2: NoSuchMethodError) {
            Logger.w(TAG, "addStageProtectInfo exception:$e2")
        }
    }

    override fun removeStageProtectInfo(pkgName: String) {
        try {
            resolveManager()?.removeStageProtectInfo(pkgName)
        } catch (e: Exception) {
            Logger.w(TAG, "removeStageProtectInfo exception:$e")
        } catch (e2: NoSuchMethodError) {
            Logger.w(TAG, "removeStageProtectInfo exception:$e2")
        }
    }

    companion object {
        private const val TAG = "WhiteListManagerOSCompatV113"
    }
}
