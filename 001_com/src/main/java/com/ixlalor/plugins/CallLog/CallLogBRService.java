/*
 * Picks this plugin's own configuration for the host. onLoad logs the unique ID of each config it
 * receives and returns the first whose unique ID equals PLUGIN_ID. It returns null when the array
 * is null, empty or has no match.
 */
package com.ixlalor.plugins.CallLog;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;
import com.oplus.backuprestore.common.utils.LogUtils;

public class CallLogBRService extends BRPluginService {
    // 此处定义的tag仅用于打印log
    public static final String TAG = "CallLogBRService";
    // 插件唯一ID
    public static final String PLUGIN_ID = "272";

    @Override
    public BRPluginConfig onLoad(final BRPluginConfig[] configs, final int isExternal) {
        BRPluginConfig pluginConfig = null;
        if (configs != null && configs.length > 0) {
            for (BRPluginConfig brPluginConfig : configs) {
                LogUtils.d(TAG, brPluginConfig.getUniqueID());
                // 判断UniqueID,获取自己的插件实体pluginConfig
                if (PLUGIN_ID.equals(brPluginConfig.getUniqueID())) {
                    pluginConfig = brPluginConfig;
                    // Stops at the first match, so any later config with the same ID is ignored.
                    break;
                }
            }
        }
        return pluginConfig;
    }
}
