/*
 * Picks, from the plugin configs the host passes to onLoad, the one whose uniqueID equals
 * PLUGIN_UNIQUE_ID, logging each ID it checks; a null or empty array, or no match, yields null.
 */
package com.ixlalor.plugins.launcher

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig
import com.ixlalor.backup.sdk.v2.component.BRPluginService
import com.oplus.backuprestore.common.utils.LogUtils

class OPLauncherBRPluginService : BRPluginService() {
    companion object {
        const val TAG = "OPLauncherBRPluginService"
        const val PLUGIN_UNIQUE_ID = "818006"
    }

    override fun onLoad(
        plugins: Array<out BRPluginConfig>?,
        type: Int
    ): BRPluginConfig? {
        plugins?.takeIf { it.isNotEmpty() }?.forEach {
            LogUtils.d(TAG, it.uniqueID)
            if (PLUGIN_UNIQUE_ID == it.uniqueID) {
                return it
            }
        }
        return null
    }
}
