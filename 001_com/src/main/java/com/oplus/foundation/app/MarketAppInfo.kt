package com.oplus.foundation.app

/**
 * An application the new phone got from the old one, as the app market is told about it.
 */
data class MarketAppInfo(val packageName: String, val appName: String)
