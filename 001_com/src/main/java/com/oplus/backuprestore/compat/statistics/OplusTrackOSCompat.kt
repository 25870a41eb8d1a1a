/*
 * Forwards statistics setup and event reporting to one implementation chosen on first use. That is
 * V113 when isOsVersion11_3() holds, otherwise VQ when DeviceUtils.isAtLeastQ() holds, and
 * otherwise VL. The choice is cached in a volatile field, and subclasses reach the application
 * context through getContext().
 */
package com.oplus.backuprestore.compat.statistics

import android.content.Context
import com.oplus.backuprestore.common.utils.DeviceUtils as AppUtil
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.compat.OSO2OSApplication
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Description: 提供统计事件上报的兼容能力
 */
open class OplusTrackOSCompat : OplusTrackCompat() {

    /**
     * Captured when each instance is constructed, including each delegate, since all delegates
     * extend this class.
     */
    private val appContext: Context = OSO2OSApplication.getAppContext()

    fun getContext(): Context = appContext

    @Volatile
    private var delegate: OplusTrackOSCompat? = null

    private fun resolveDelegate(): OplusTrackOSCompat {
        return delegate ?: when {
            OSVersionCompat.getInstance().isOsVersion11_3() -> {
                OplusTrackOSCompatV113()
            }
            AppUtil.isAtLeastQ() ->  OplusTrackOSCompatVQ()
            else -> OplusTrackOSCompatVL()
        }.also { delegate = it }
    }

    override fun trackEvent(logTag: String, eventId: String, map: Map<String, String>?): Boolean {
        Logger.d(TAG, "onCommon$eventId")
        return resolveDelegate().trackEvent(logTag, eventId, map)
    }

    override fun init() {
        resolveDelegate().init()
    }

    companion object {
        private const val TAG = "OplusTrackOSCompatVQ"
    }

}
