/*
 * Demo plugin service whose onLoad chooses the first plugin config it is offered, returning null
 * when the array is null or empty.
 */
package com.ixlalor.backup.sdk.v2.demo;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class ClockBRPluginService extends BRPluginService{
    public int index = 0;
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] brPluginConfigs, int maxVersion) {
        if (brPluginConfigs != null && brPluginConfigs.length > 0) {
            return brPluginConfigs[0];
        }
        return null;
    }
}
