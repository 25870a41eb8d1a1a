// Stand-in for the vendor OS SDK's com.oplus.wrapper.net.wifi.WifiManager: the hotspot state and
// configuration and network connection, handed on to android.net.wifi.WifiManager.
package com.oplus.wrapper.net.wifi;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;

public class WifiManager {
    /** Told the result of a connect request. */
    public interface ConnectCallback {
        void onSuccess();

        void onFailure(int reason);
    }

    private final android.net.wifi.WifiManager mWifiManager;

    public WifiManager(android.net.wifi.WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    public int getWifiApState() {
        return mWifiManager.getWifiApState();
    }

    private static android.net.wifi.WifiManager wifiManager() {
        return (android.net.wifi.WifiManager) ActivityThread.currentApplication()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static SoftApConfiguration getSoftApConfiguration() {
        return wifiManager().getSoftApConfiguration();
    }

    public static boolean setSoftApConfiguration(SoftApConfiguration config) {
        return wifiManager().setSoftApConfiguration(config);
    }

    /** Switches the Wi-Fi radio, which the hotspot shares, on or off. */
    public static boolean setWifiApEnabled(boolean enabled) {
        return wifiManager().setWifiEnabled(enabled);
    }

    public static void connect(WifiConfiguration config, ConnectCallback callback) {
        wifiManager().connect(config, new android.net.wifi.WifiManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int reason) {
                if (callback != null) {
                    callback.onFailure(reason);
                }
            }
        });
    }
}
