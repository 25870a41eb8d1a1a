/*
 * Declares the tracking calls that each statistics backend provides: logEvent takes an app ID,
 * logCommon does not, and init prepares the backend.
 */
package com.oplus.backuprestore.compat.statistics

import com.oplus.backuprestore.common.base.ReflectClassNameInstance

interface IOplusTrackCompat : ReflectClassNameInstance {
    fun logEvent(logTag: String, appID: String, eventId: String, map: MutableMap<String, String>?): Boolean
    fun init()
    fun logCommon(logTag: String, eventId: String, map: MutableMap<String, String>?): Boolean
}
