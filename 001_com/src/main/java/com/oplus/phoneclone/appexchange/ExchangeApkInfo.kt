package com.oplus.phoneclone.appexchange

/**
 * The application the new phone offers to the old one (this app in a version the old phone can
 * run): its package, version and apk size, as JSON in the exchange command.
 */
class ExchangeApkInfo {
    var packageName: String? = null
    /**
     * Long so the full version code fits; 0 until the JSON sets it.
     */
    var versionCode: Long = 0
    var apkSize: Long = 0
}
