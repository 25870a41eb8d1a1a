/*
 * Picks the configuration this plugin service answers for: onLoad walks the configs offered by the
 * host, logs each unique ID, and returns the first whose ID equals PLUGIN_UNIQUE_ID, or null when
 * the array is null, empty or has no match.
 */
package com.ixlalor.plugins.opnote;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;
import com.oplus.backuprestore.common.utils.LogUtils;

public class OPNoteBRPluginService extends BRPluginService {
    public static final String LOG_TAG = "OPNoteBRPluginService";
    public static final String PLUGIN_UNIQUE_ID = "818005";

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int apiVersion) {
        if (configs != null && configs.length > 0) {
            for (BRPluginConfig config : configs) {
                LogUtils.i(LOG_TAG, config.getUniqueID());
                if (PLUGIN_UNIQUE_ID.equals(config.getUniqueID())) {
                    return config;
                }
            }
        }
        return null;
    }
}
