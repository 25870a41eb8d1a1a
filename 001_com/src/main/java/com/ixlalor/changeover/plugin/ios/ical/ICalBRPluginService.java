/*
 * Plugin service that, on load, picks out this plugin's own config. It returns the first config
 * whose unique ID equals UNIQUE_ID, or null when none match or the array is null or empty; state
 * is not read.
 */
package com.ixlalor.changeover.plugin.ios.ical;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class ICalBRPluginService extends BRPluginService {
    public static final String UNIQUE_ID = String.valueOf(784);

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int state) {
        BRPluginConfig config = null;

        // find the config of this plugin
        if (configs != null && configs.length > 0) {
            for (BRPluginConfig c : configs) {
                if (UNIQUE_ID.equals(c.getUniqueID())) {
                    config = c;
                    break;
                }
            }
        }

        return config;
    }

}
