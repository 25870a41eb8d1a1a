/*
 * Selects from the configs passed to onLoad the first whose unique ID is "818010", logging each ID
 * scanned up to that match; it returns null for a null or empty array or when nothing matches.
 */
package com.ixlalor.oneplus.plugins.sysconfig;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class OPSysConfigBRPluginService extends BRPluginService {

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] pluginConfigs, int type) {

        BRPluginConfig pluginConfig = null;
        if (pluginConfigs != null && pluginConfigs.length > 0) {

            for (BRPluginConfig pluginConfig1 : pluginConfigs) {
                Logger.info("OPSysConfigBRPluginService", pluginConfig1.getUniqueID());
                // The first match wins if IDs repeat.
                if ("818010".equals(pluginConfig1.getUniqueID())) {
                    pluginConfig = pluginConfig1;
                    break;
                }
            }
        }
        return pluginConfig;
    }
}
