/*
 * From the plugin configs the host already has, picks the first one whose unique ID is "818020"
 * and returns it as this service's plugin. A null or empty array, or no match, gives null.
 */
package com.ixlalor.plugins.file

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig
import com.ixlalor.backup.sdk.v2.component.BRPluginService

class MediaFilePluginService : BRPluginService() {
    companion object {}

    override fun onLoad(existPlugins: Array<BRPluginConfig>?, type: Int): BRPluginConfig? {
        var mediaFilePlugin: BRPluginConfig? = null
        if (existPlugins != null && existPlugins.isNotEmpty()) {
            for (i in existPlugins.indices) {
                if ("818020" == existPlugins[i].getUniqueID()) {
                    mediaFilePlugin = existPlugins[i]
                    break
                }
            }
        }
        return mediaFilePlugin
    }
}
