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
}
