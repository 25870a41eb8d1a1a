/*
 * Offers the host a plugin config for the calendar plugin: onLoad scans the configs it is given
 * and returns the first whose unique ID equals UID, or null when the array is null, empty or has
 * no match.
 */
package com.ixlalor.backup.thirdPlugin;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class ThirdCalendarBRPluginService extends BRPluginService {
    public static final String TAG = "ThirdCallRecordBRPluginService";

    public static final String UID = "818004";

    public ThirdCalendarBRPluginService() {

    }

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] brPluginConfigs, int mode) {

        if (brPluginConfigs != null && brPluginConfigs.length > 0) {
            for (BRPluginConfig c : brPluginConfigs) {
                // Every scanned ID is logged, so the log shows all candidates up to and including
                // the match.
                Logger.info(TAG, c.getUniqueID());
                if (UID.equals(c.getUniqueID())) {
                    return c;
                }
            }
        }
        return null;
    }
}
