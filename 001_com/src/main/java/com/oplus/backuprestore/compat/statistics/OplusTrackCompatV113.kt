/*
 * Backend that calls ProgressConfig from the com.oplus.statistics library with the application
 * context. logEvent passes the caller's app ID to onCommon, while logCommon uses the overload
 * without one.
 */
package com.oplus.backuprestore.compat.statistics

import android.content.Context
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.statistics.OTrackConfig
import com.oplus.statistics.ProgressConfig

class OplusTrackCompatV113 : IOplusTrackCompat {
    companion object {
        private const val TAG = "OplusTrackCompatV113"
    }

    /**
     * Taken from SdkCompatO2OSApplication once, when this object is built.
     */
    val context: Context = SdkCompatO2OSApplication.appContext

    override fun logEvent(
        logTag: String, appID: String, eventId: String, map: MutableMap<String, String>?
    ): Boolean {
        return ProgressConfig.onCommon(context, appID, logTag, eventId, map)
    }

    override fun init() {
        // Configures the library with an OTrackConfig from an unmodified builder.
        ProgressConfig.init(context, OTrackConfig.Builder().build())
    }

    override fun logCommon(logTag: String, eventId: String, map: MutableMap<String, String>?): Boolean {
        return ProgressConfig.onCommon(context, logTag, eventId, map)
    }
}
