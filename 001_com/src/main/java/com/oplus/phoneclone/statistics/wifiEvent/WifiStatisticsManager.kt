package com.oplus.phoneclone.statistics.wifiEvent

import com.ixlalor.backuprestore.BackupRestoreApplication
import com.oplus.backuprestore.utils.StatisticsUtils

/**
 * Records the Wi-Fi events of a transfer's connection (e.g. 391, connecting failed) as
 * statistics events.
 */
class WifiStatisticsManager private constructor() {

    companion object {
        /**
         * Created on first use. Kotlin's lazy is synchronized, so every caller shares one
         * instance.
         */
        private val sInstance by lazy { WifiStatisticsManager() }

        @JvmStatic
        fun getInstance(): WifiStatisticsManager = sInstance
    }

    fun recordEvent(eventId: Int) {
        // Reported as "wifi_event" with the id as a string, for example 391 becomes "391".
        StatisticsUtils.reportEvent(BackupRestoreApplication.getAppContext(), "wifi_event", mapOf("id" to eventId.toString()))
    }
}
