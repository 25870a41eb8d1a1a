/*
 * Picks this plugin's own configuration out of the set the host offers at load time, matching on
 * the fixed unique ID.
 */
package com.ixlalor.plugins.sysconfig;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;
import com.oplus.backuprestore.common.utils.LogUtils;

public class OPSysConfigBRPluginService extends BRPluginService
{
    public static final String PLUGIN_UNIQUE_ID = "818010";
    public static final String PLUGIN_TAG = "OPSysConfigBRPluginService";
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] brPluginConfigs, int i) {
        if (null != brPluginConfigs && brPluginConfigs.length > 0) {
            for (BRPluginConfig config : brPluginConfigs) {
                LogUtils.d("OPSysConfigBRPluginService",config.getUniqueID());
                if (PLUGIN_UNIQUE_ID.equals(config.getUniqueID())) {
                    return config;
                }
            }
        }
        return null;
    }
}
