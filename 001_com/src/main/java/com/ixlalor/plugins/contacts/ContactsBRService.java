/*
 * Picks the plugin configuration this service runs: onLoad logs each offered config's unique id
 * and returns the first one whose id equals "1". It returns null when the array is null, empty or
 * has no match.
 */
package com.ixlalor.plugins.contacts;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;
import com.oplus.backuprestore.common.utils.LogUtils;

public class ContactsBRService extends BRPluginService {
    public static final String TAG = "ContactsBRService";
    public static final String PLUGIN_UNIQUE_ID = "1";

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int mainProcess) {
        if (configs != null && configs.length > 0) {
            for (BRPluginConfig config : configs) {
                LogUtils.i(TAG, config.getUniqueID());
                if (PLUGIN_UNIQUE_ID.equals(config.getUniqueID())) {
                    return config;
                }
            }
        }
        return null;
    }
}
