/*
 * Selects the plugin configuration this service loads: onLoad logs each offered ID and returns the
 * first config whose unique ID equals UID, or null when the array is null, empty or has no match.
 */
package com.ixlalor.backup.thirdPlugin;

import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginService;

public class ThirdSmsBRPluginService extends BRPluginService {
         public static final String TAG = "ThirdSmsBRPluginService";

         public static final String UID = "2";

         @Override
         public BRPluginConfig onLoad(BRPluginConfig[] descs, int forDataSize) {

             if (descs != null && descs.length > 0) {

                 for (BRPluginConfig desc : descs) {
                     Logger.d(TAG, desc.getUniqueID());
                     if (UID.equals(desc.getUniqueID())) {
                         return desc;
                     }
                 }
             }
             return null;
         }
     }
