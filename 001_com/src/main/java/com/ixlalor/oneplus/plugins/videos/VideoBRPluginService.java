/*
 * Returns the first config whose unique ID equals "818009", logging each ID it checks. It returns
 * null when the array is null, empty or holds no match, so only that one config is ever loaded.
 */
package com.ixlalor.oneplus.plugins.videos;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class VideoBRPluginService extends BRPluginService {

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] brPluginConfigs, int i) {
        if(brPluginConfigs != null && brPluginConfigs.length > 0) {
            for(BRPluginConfig brPluginConfig : brPluginConfigs) {
                Logger.info("VideoBRPluginService", brPluginConfig.getUniqueID());
                if("818009".equals(brPluginConfig.getUniqueID())) {
                    return brPluginConfig;
                }
            }
        }
        return null;
    }
}
