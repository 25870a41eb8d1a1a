package com.oplus.backuprestore.compat.statistics

import android.content.Context
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.statistics.OTrackConfig
import pb.j0_2

/**
 * Reports through the bundled statistics SDK, not through reflection.
 */
class OplusTrackCompatV113 : IOplusTrackCompat {
    companion object {
        private const val TAG = "OplusTrackCompatV113"
    }

    /**
     * Captured at construction, so the application context must already exist when this class is
     * created.
     */
    val context: Context = SdkCompatO2OSApplication.appContext

    override fun logEvent(
        logTag: String, appID: String, eventId: String, map: MutableMap<String, String>?
    ): Boolean {
        return j0_2.p0(context, appID, logTag, eventId, map)
    }

    override fun init() {
        // init must run before logEvent/logCommon for the SDK to accept events.
        j0_2.H(context, OTrackConfig.b_2().f())
    }

    override fun logCommon(logTag: String, eventId: String, map: MutableMap<String, String>?): Boolean {
        return j0_2.q0(context, logTag, eventId, map)
    }
}
