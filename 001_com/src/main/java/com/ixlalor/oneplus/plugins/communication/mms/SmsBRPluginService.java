/*
 * Picks the plugin configuration this service loads from the candidates it is offered: it logs
 * each candidate's unique ID and returns the first whose ID equals the fixed string "818003", or
 * null when none match or the array is null or empty.
 */
package com.ixlalor.oneplus.plugins.communication.mms;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class SmsBRPluginService extends BRPluginService {

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] other, int type) {

        if ((other != null) && (other.length > 0)) {
            for (BRPluginConfig brPluginConfig : other) {
                Logger.d("SmsBRPluginService",brPluginConfig.getUniqueID());
                if ("818003".equals(brPluginConfig.getUniqueID())) {
                    return brPluginConfig;
                }
            }
        }
        return null;
    }

}
