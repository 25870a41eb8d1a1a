/*
 * Picks, from the configs passed to onLoad, the one whose unique ID equals the subclass's service
 * ID. It logs each ID it checks and returns null when the array is null, empty or has no match.
 */
package com.ixlalor.oneplus.plugins.communication.contacts;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public abstract class BaseBRService extends BRPluginService {

    public abstract String getServiceId();
    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int reason) {
        if ((configs != null) && (configs.length > 0)) {
            for (BRPluginConfig config : configs) {
                Logger.d("BaseBRService", config.getUniqueID());
                if (getServiceId().equals(config.getUniqueID())) {
                    return config;
                }
            }
        }
        return null;
    }

}
