/*
 * Reports events by reflection through the device-manager injector named below, reaching it
 * through its getInstance method. init() does nothing.
 */
package com.oplus.backuprestore.compat.statistics

import android.content.Context
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import java.util.HashMap

/**
 * Description: 提供统计事件上报的兼容能力 OSQ
 */
class OplusTrackOSCompatVQ : OplusTrackOSCompat() {

    override fun trackEvent(logTag: String, eventId: String, map: Map<String, String>?): Boolean {
        var ret = true
        // Extra fields sent alongside the caller's map. It is rebuilt on every call and holds only
        // the fixed app id under the key appid.
        val extraMap = HashMap<String, String>()//自定义字段
        extraMap["appid"] = "YOUR_APP_ID"

        try {
            // getInstance is invoked with a null receiver, as for a static method. The result
            // becomes the target of the next call.
            val instance: Any? = ReflectionUtils.invokeMethod(
                null,
                "net.oneplus.odm.OpDeviceManagerInjector",
                "getInstance"
            )
            // preserveAppData receives the context, the event id, the caller's map and the extra
            // map, in that order. An Exception in either reflective step makes trackEvent log it
            // and return false.
            ReflectionUtils.invokeMethod(
                instance,
                "net.oneplus.odm.OpDeviceManagerInjector",
                "preserveAppData",
                arrayOf(Context::class.java, String::class.java, Map::class.java, Map::class.java),
                arrayOf(getContext(), eventId, map, extraMap)
            )
        } catch (e: Exception) {
            Logger.error(TAG, "onCommon exception:" + e.message)
            ret = false
        }
        return ret

    }

    override fun init() {

    }

    companion object {
        private const val TAG = "OplusTrackOSCompatVQ"
    }
}
