/*
 * Backend that hands events to a device-manager injector class found by reflection. As in the VL
 * backend, only logCommon does work: logEvent returns false and init does nothing.
 */
package com.oplus.backuprestore.compat.statistics

import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

class OplusTrackCompatVQ : IOplusTrackCompat {
    companion object {
        private const val TAG = "OplusTrackCompatVQ"
        private const val INJECTOR_CLASS_NAME = "net.oneplus.odm.OpDeviceManagerInjector"
    }

    private val context = SdkCompatO2OSApplication.appContext

    override fun logEvent(
        logTag: String, appID: String, eventId: String, map: MutableMap<String, String>?
    ): Boolean {
        return false
    }

    override fun init() {

    }

    override fun logCommon(logTag: String, eventId: String, map: MutableMap<String, String>?): Boolean {
        LogUtils.d(TAG, "onCommon$eventId")
        // A fresh map is built on each call, holding the fixed app ID under the "appid" key, and
        // is passed as the last argument below.
        val appIdMap = HashMap<String, String>().apply { put("appid", "YOUR_APP_ID") }
        try {
            // getInstance is invoked with a null receiver, as a static method, to obtain the
            // injector object.
            val instance = ReflectUtils.invokeMethod(
                null, INJECTOR_CLASS_NAME, "getInstance"
            )
            // preserveAppData receives the context, the event ID, the caller's map (possibly null)
            // and the app ID map, in the order of the four parameter types listed.
            ReflectUtils.invokeMethod(
                instance,
                INJECTOR_CLASS_NAME,
                "preserveAppData",
                arrayOf(Context::class.java, String::class.java, MutableMap::class.java, MutableMap::class.java),
                arrayOf(context, eventId, map, appIdMap as MutableMap<String, String>)
            )
            return true
        } catch (e: java.lang.Exception) {
            // Failures are logged and reported as false.
            LogUtils.e(TAG, "onCommon exception:${e.message}")
        }
        return false
    }
}
