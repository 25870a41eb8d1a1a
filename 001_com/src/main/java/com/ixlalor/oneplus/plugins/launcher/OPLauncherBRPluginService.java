/*
 * Picks the plugin configuration for this launcher plugin by scanning the configs the host offers
 * and returning the first one whose unique ID matches a fixed value.
 */
package com.ixlalor.oneplus.plugins.launcher;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class OPLauncherBRPluginService extends BRPluginService {
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int i) {
        if (configs == null || configs.length <= 0) {
            return null;
        }
        for (BRPluginConfig config : configs) {
            Logger.d("OPLauncherBRPluginService", config.getUniqueID());
            // Returns null when no config matches, including when the array is null or empty.
            if ("818006".equals(config.getUniqueID())) {
                return config;
            }
        }
        return null;
    }
}
