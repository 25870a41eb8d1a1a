/*
 * Default proxy named by OplusTrackCompat. It takes its backend from
 * OplusTrackDefaultProxyProvider.provide() unless one is passed to the constructor, and hands each
 * of the three calls to that backend unchanged.
 */
package com.oplus.backuprestore.compat.statistics

class OplusTrackCompatProxy(private val compat: IOplusTrackCompat = OplusTrackDefaultProxyProvider.provide()) :
    IOplusTrackCompat {

    companion object {
        private const val APP_ID_KEY = "appid"
        private const val APP_ID = "YOUR_APP_ID"
    }

    override fun logEvent(
        logTag: String, appID: String, eventId: String, map: MutableMap<String, String>?
    ): Boolean {
        return compat.logEvent(logTag, appID, eventId, map)
    }

    override fun init() {
        compat.init()
    }

    override fun logCommon(logTag: String, eventId: String, map: MutableMap<String, String>?): Boolean {
        return compat.logCommon(logTag, eventId, map)
    }
}
