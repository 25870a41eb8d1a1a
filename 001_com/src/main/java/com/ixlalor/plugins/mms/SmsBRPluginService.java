/*
 * Picks this plugin's config out of the configs the host offers at load time. It scans in array
 * order and returns the first entry whose unique ID is PLUGIN_UNIQUE_ID. A null or empty array, or
 * no match, yields null.
 */
package com.ixlalor.plugins.mms;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;
import com.oplus.backuprestore.common.utils.LogUtils;

public class SmsBRPluginService extends BRPluginService {
    public static final String TAG = "SmsBRPluginService";

    public static final String PLUGIN_UNIQUE_ID = "2";

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int source) {
        if (configs != null && configs.length > 0) {
            for (BRPluginConfig c : configs) {
                LogUtils.d(TAG, c.getUniqueID());
                if (PLUGIN_UNIQUE_ID.equals(c.getUniqueID())) {
                    return c;
                }
            }
        }
        return null;
    }
}
