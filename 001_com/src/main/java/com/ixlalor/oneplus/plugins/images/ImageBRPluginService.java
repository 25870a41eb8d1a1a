/*
 * Picks, from the plugin configs the host offers, the first whose unique ID equals "818007",
 * logging each ID it checks; null or empty input, or no match, yields null.
 */
package com.ixlalor.oneplus.plugins.images;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class ImageBRPluginService extends BRPluginService {
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int params) {
        if (configs == null || configs.length <= 0) {
            return null;
        }
        for (BRPluginConfig config : configs) {
            Logger.d("ImageBRPluginService", config.getUniqueID());
            if ("818007".equals(config.getUniqueID())) {
                return config;
            }
        }
        return null;
    }
}
