/*
 * Reads and writes the paired phone's OS version in an engine config Bundle, and both methods
 * share one key string.
 */
package com.oplus.backuprestore.compat.backupsdk

import android.os.Bundle

class BREngineConfigOSCompat: BREngineConfigCompat() {

    override fun getOsVersion(engineConfig: Bundle): Int {
        // Bundle.getInt returns 0 when the key is absent.
        return engineConfig.getInt("paired_phone_os_version")
    }

    override fun setOsVersion(engineConfig: Bundle, osVersion: Int) {
        engineConfig.putInt("paired_phone_os_version", osVersion)
    }
}
