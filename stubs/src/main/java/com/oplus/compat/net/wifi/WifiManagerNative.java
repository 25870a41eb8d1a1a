// Stand-in for the vendor OS SDK's WifiManagerNative (com.oplus.compat): Wi-Fi, saved networks and the
// hotspot configuration, handed on to android.net.wifi.WifiManager.
package com.oplus.compat.net.wifi;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiManagerNative {
    /** The generic failure reason of WifiManager.ActionListener. */
    private static final int ERROR = 0;

    private WifiManagerNative() {
    }

    /** Told the result of a connect or forget request. */
    public interface ActionListenerNative {
        void onSuccess();

        void onFailure(int reason);
    }

    private static WifiManager wifiManager() {
        return (WifiManager) ActivityThread.currentApplication().getSystemService(Context.WIFI_SERVICE);
    }

    public static void connect(WifiManager wifiManager, WifiConfiguration config, ActionListenerNative listener) {
        wifiManager.connect(config, new WifiManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int reason) {
                if (listener != null) {
                    listener.onFailure(reason);
                }
            }
        });
    }

    /** Removes the saved network [netId]; the listener hears whether it was removed. */
    public static void forget(WifiManager wifiManager, int netId, ActionListenerNative listener) {
        boolean removed = wifiManager.removeNetwork(netId);
        if (listener == null) {
            return;
        }
        if (removed) {
            listener.onSuccess();
        } else {
            listener.onFailure(ERROR);
        }
    }

    public static List<WifiConfiguration> getConfiguredNetworks() {
        return wifiManager().getConfiguredNetworks();
    }

    public static SoftApConfiguration getSoftApConfiguration() {
        return wifiManager().getSoftApConfiguration();
    }

    public static boolean setSoftApConfiguration(SoftApConfiguration config) {
        return wifiManager().setSoftApConfiguration(config);
    }

    public static int getWifiApState(WifiManager wifiManager) {
        return wifiManager.getWifiApState();
    }

    public static boolean setWifiEnabled(boolean enabled) {
        return wifiManager().setWifiEnabled(enabled);
    }
}
