/*
 * Reads the network id of a Wi-Fi P2P group through whichever path VersionUtils reports as
 * supported. The class is static-only and cannot be instantiated.
 */
package com.oplus.compat.net.wifi.p2p;

import android.net.wifi.p2p.WifiP2pGroup;

import com.oplus.compat.annotation.Grey;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.compat.utils.util.VersionUtils;
import com.oplus.inner.net.wifi.p2p.WifiP2pGroupWrapper;

public class WifiP2pGroupNative {
    private static final String TAG = "WifiP2pGroupNative";

    private WifiP2pGroupNative() {
    }

    /**
     * Tries the inner wrapper first and the compat path second. When neither is supported, it
     * throws UnSupportedApiVersionException instead of returning a value.
     */
    @Grey
    public static int getNetworkId(WifiP2pGroup wifiP2pGroup) throws UnSupportedApiVersionException {
        if (VersionUtils.supportsInnerWrapper()) {
            return WifiP2pGroupWrapper.getNetworkId(wifiP2pGroup);
        }
        if (VersionUtils.supportsCompat()) {
            return ((Integer) getNetworkIdCompat(wifiP2pGroup)).intValue();
        }
        throw new UnSupportedApiVersionException();
    }

    private static Object getNetworkIdCompat(WifiP2pGroup wifiP2pGroup) {
        return null;
    }
}
