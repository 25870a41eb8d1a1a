package com.oplus.backuprestore.utils

import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * Usage statistics of the app's pages. No statistics service can be reached here, so an event is
 * only written to the log with its parameters.
 */
object StatisticsUtils {

    private const val TAG = "StatisticsUtils"

    /**
     * Reports [eventId] with its [params]; a null context (a detached page) is allowed.
     */
    @JvmStatic
    @JvmOverloads
    fun reportEvent(context: Context?, eventId: String, params: Map<String, String> = emptyMap()) {
        LogUtils.d(TAG, "reportEvent $eventId $params")
    }

    /** Values of the running session (counts, sizes, start time) that go with each step reported. */
    private val sessionValues = java.util.concurrent.ConcurrentHashMap<String, String>()

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) = reportEvent(context, eventId)

    @JvmStatic
    fun onEventWithParams(context: Context?, eventId: String, params: Map<String, String>) =
        reportEvent(context, eventId, params)

    @JvmStatic
    fun putValue(key: String, value: Any) {
        sessionValues[key] = value.toString()
    }

    @JvmStatic
    fun putList(key: String, list: List<*>) {
        // For example, [1, 2, 3] is stored as "1,2,3", and an empty list as "".
        sessionValues[key] = list.joinToString(",")
    }

    /** Reports that the session reached [step], with the session's values. */
    @JvmStatic
    fun recordStep(context: Context?, step: String) =
        reportEvent(context, "step", sessionValues + ("step" to step))
}
