/*
 * Defines the backup/restore plugin service, whose load step selects this plugin's own
 * configuration, by its fixed unique ID, from the configurations offered by the source.
 */
package com.ixlalor.backuprestore.app;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class ApplicaitonBRPluginService extends BRPluginService {

    public static final String PLUGIN_UNIQUE_ID = String.valueOf(768);

    public ApplicaitonBRPluginService() {
    }

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] srcPlugins, int brType) {
        // Returns the first config whose unique ID matches; brType is not consulted, and a null or
        // empty array yields null.
        if (srcPlugins != null && srcPlugins.length > 0) {
            for (BRPluginConfig config : srcPlugins) {
                if (PLUGIN_UNIQUE_ID.equals(config.getUniqueID())) {
                    return config;
                }
            }
        }
        return null;
    }
}
