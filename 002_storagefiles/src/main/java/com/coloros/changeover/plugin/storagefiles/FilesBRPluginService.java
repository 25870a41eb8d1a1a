/*
 * Picks the plugin configuration for the backup host: onLoad returns the first config it is given,
 * or null when the array is null or empty.
 */
package com.coloros.changeover.plugin.storagefiles;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class FilesBRPluginService extends BRPluginService {
	
	public BRPluginConfig onLoad(BRPluginConfig[] configs, int id) {
		if (configs != null && configs.length > 0) {
			return configs[0];
		}
		return null;
	}

}
