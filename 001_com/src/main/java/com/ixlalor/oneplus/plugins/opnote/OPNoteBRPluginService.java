/*
 * Returns the first plugin config offered on load whose unique ID equals the literal "818005",
 * logging each ID it checks along the way.
 */
package com.ixlalor.oneplus.plugins.opnote;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class OPNoteBRPluginService extends BRPluginService {
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int mode) {
        if (configs != null && configs.length > 0) {
            for (BRPluginConfig config : configs) {
                Logger.info("OPNoteBRPluginService", config.getUniqueID());
                if ("818005".equals(config.getUniqueID())) {
                    return config;
                }
            }
        }
        // Also reached for a null or empty array.
        return null;
    }
}
