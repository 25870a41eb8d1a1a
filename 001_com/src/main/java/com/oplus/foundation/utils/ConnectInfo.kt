package com.oplus.foundation.utils

/**
 * What one phone tells the other about itself when they connect.
 *
 * @param versionCode version code of the phone's clone app
 */
data class ConnectInfo(val versionCode: Int)
