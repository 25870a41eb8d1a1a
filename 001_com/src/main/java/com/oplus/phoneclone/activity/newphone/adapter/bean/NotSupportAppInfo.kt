package com.oplus.phoneclone.activity.newphone.adapter.bean

/**
 * An application that came over but cannot run on this phone (e.g. a 32-bit only one).
 */
data class NotSupportAppInfo(val packageName: String, val appName: String)
