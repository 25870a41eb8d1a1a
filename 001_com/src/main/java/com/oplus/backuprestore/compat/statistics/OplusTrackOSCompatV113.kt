/*
 * init() configures ProgressConfig with a default-built OTrackConfig. trackEvent hands the fixed
 * app id, the event id and the caller's map to ProgressConfig.onCommon and returns that call's
 * result unchanged.
 */
package com.oplus.backuprestore.compat.statistics

import com.oplus.statistics.OTrackConfig
import com.oplus.statistics.ProgressConfig

/**
 * Description: 提供统计事件上报的兼容能力 OS 11.3及以上
 */
class OplusTrackOSCompatV113 : OplusTrackOSCompat() {

    override fun init() {
        ProgressConfig.init(getContext(), OTrackConfig.Builder().build())
    }

    override fun trackEvent(logTag: String, eventId: String, map: Map<String, String>?): Boolean {
        return ProgressConfig.onCommon(getContext(), "YOUR_APP_ID", "", eventId, map)
    }
}
