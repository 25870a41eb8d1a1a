/*
 * Picks, from the plugin configs offered at load, the one whose unique ID equals "818008", logging
 * each ID it checks on the way; it returns null when the array is null, empty or holds no match.
 */
package com.ixlalor.oneplus.plugins.audios;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class AudioBRPluginService extends BRPluginService {
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] brPluginConfigs, int loadState) {
        BRPluginConfig  brPluginConfig ;
        if (brPluginConfigs != null && brPluginConfigs.length>0){
            for (int i = 0; i < brPluginConfigs.length; i++) {
                brPluginConfig = brPluginConfigs[i];
                Logger.d("AudioBRPluginService",brPluginConfig.getUniqueID());
                // The first match wins, so a later config with the same ID is never looked at.
                if ("818008".equals(brPluginConfig.getUniqueID())){
                    return brPluginConfig;
                }
            }
        }
        return null;
    }
}
