/*
 * Backend that reaches a tracker class by reflection. Only logCommon does work: logEvent always
 * returns false and init does nothing.
 */
package com.oplus.backuprestore.compat.statistics

import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

open class OplusTrackCompatVL : IOplusTrackCompat {
    companion object {
        private const val TAG = "OplusTrackCompatVL"
        private const val APP_TRACKER_CLASS_NAME = "net.oneplus.odm.insight.tracker.AppTracker"
    }

    val context: Context = SdkCompatO2OSApplication.appContext

    override fun logEvent(
        logTag: String, appID: String, eventId: String, map: MutableMap<String, String>?
    ): Boolean {
        return false
    }

    override fun init() {

    }

    override fun logCommon(logTag: String, eventId: String, map: MutableMap<String, String>?): Boolean {
        LogUtils.d(TAG, "onCommon$eventId")
        try {
            // A new tracker is built on every call, with the application context and a fixed app
            // ID string as its two constructor arguments.
            val instance = ReflectUtils.newInstance(
                APP_TRACKER_CLASS_NAME, arrayOf(Context::class.java, String::class.java), arrayOf(context, "YOUR_APP_ID")
            )
            // Calls onEvent(String, Map) on that tracker with the event ID and the caller's map,
            // which may be null.
            ReflectUtils.invokeMethod(
                instance,
                APP_TRACKER_CLASS_NAME,
                "onEvent",
                arrayOf(String::class.java, MutableMap::class.java),
                arrayOf(eventId, map)
            )
            // Reached only when both reflective steps finished without throwing.
            return true
        } catch (e: Exception) {
            // Any Exception thrown while building or calling the tracker is logged and turned into
            // a false result instead of propagating.
            LogUtils.e(TAG, "onCommon exception:${e.message}")
        }
        return false
    }
}
