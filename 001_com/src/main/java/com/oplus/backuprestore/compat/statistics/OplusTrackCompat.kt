/*
 * Wraps a tracking backend behind one shared instance. getInstance returns the holder's object,
 * whose proxy is created by reflection from a class name. Each of the three calls is passed
 * straight to that proxy, and its result is returned unchanged.
 */
package com.oplus.backuprestore.compat.statistics

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

class OplusTrackCompat(private val proxy: IOplusTrackCompat) : IOplusTrackCompat {
    companion object {
        @JvmStatic
        fun getInstance(): OplusTrackCompat = OplusTrackCompatSingletonHolder.getInstance()
    }

    /**
     * Kotlin initializes this nested object, and so creates the proxy, on first access through
     * getInstance, not when the outer class loads.
     */
    private object OplusTrackCompatSingletonHolder {
        private val PROXY: IOplusTrackCompat =
            ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.statistics.OplusTrackCompatProxy") as IOplusTrackCompat
        private val TRACK_COMPAT = OplusTrackCompat(
            PROXY)

        fun getProxy() = PROXY
        fun getInstance() = TRACK_COMPAT
    }

    override fun logEvent(
        logTag: String, appID: String, eventId: String, map: MutableMap<String, String>?
    ): Boolean {
        return proxy.logEvent(logTag, appID, eventId, map)
    }

    override fun init() {
        proxy.init()
    }

    override fun logCommon(logTag: String, eventId: String, map: MutableMap<String, String>?): Boolean {
        return proxy.logCommon(logTag, eventId, map)
    }
}
