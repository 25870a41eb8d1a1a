/*
 * Sends events by reflection to the AppTracker class named below, so this code has no compile-time
 * dependency on it. init() has nothing to set up.
 */
package com.oplus.backuprestore.compat.statistics

import android.content.Context
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils

/**
 * Description: 提供统计事件上报的兼容能力 OS L
 */
class OplusTrackOSCompatVL : OplusTrackOSCompat() {

    override fun trackEvent(logTag: String, eventId: String, map: Map<String, String>?): Boolean {
        var ret = true
        try {
            // A new tracker is built on every call from the context and the fixed app id. If the
            // reflection helper throws an Exception here or in the call below, the catch logs it
            // and returns false.
            val instance: Any? = ReflectionUtils.newInstance(
                "net.oneplus.odm.insight.tracker.AppTracker",
                arrayOf<Class<*>?>(Context::class.java, String::class.java),
                arrayOf(getContext(), "YOUR_APP_ID")
            )
            // onEvent is looked up with the parameter types String and Map. It receives the event
            // id and the caller's map exactly as given, a null map included.
            ReflectionUtils.invokeMethod(
                instance,
                "net.oneplus.odm.insight.tracker.AppTracker",
                "onEvent",
                arrayOf(String::class.java, Map::class.java),
                arrayOf(eventId, map)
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
        private const val TAG = "OplusTrackOSCompatVL"
    }
}
