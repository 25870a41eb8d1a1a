// Stand-in for the vendor framework's android.net.wifi.OplusWifiManager: which bands the hotspot can
// use, handed on to android.net.wifi.WifiManager.
package android.net.wifi;

import android.content.Context;

public class OplusWifiManager {
    private final WifiManager mWifiManager;

    public OplusWifiManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isSoftap6GHzBandSupported() {
        return mWifiManager.is6GHzBandSupported();
    }

    public boolean isSoftap5GSupported() {
        return mWifiManager.is5GHzBandSupported();
    }
}
