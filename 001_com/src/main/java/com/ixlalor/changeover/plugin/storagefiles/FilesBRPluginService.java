/*
 * Supplies the plugin service whose load step returns the installed configuration whose unique ID
 * equals this plugin's ID.
 */
package com.ixlalor.changeover.plugin.storagefiles;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

/**
 * Service to create a simple plugin
 */
public class FilesBRPluginService extends BRPluginService {

    public static final String pluginUniqueId = String.valueOf(560);

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] installedPluginConfig, int brType) {
        if (installedPluginConfig != null && installedPluginConfig.length > 0) {
            for (BRPluginConfig config : installedPluginConfig) {
                if (pluginUniqueId.equals(config.getUniqueID())) {
                    return config;
                }
            }
        }
        // Reached for a null or empty array, or when no entry matches, so the host gets no config.
        return null;
    }
}
