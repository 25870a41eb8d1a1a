// Stand-in for the vendor OS SDK's WifiP2pManagerNative (com.oplus.compat): Wi-Fi Direct connection,
// discovery and persistent groups, handed on to android.net.wifi.p2p.WifiP2pManager.
package com.oplus.compat.net.wifi.p2p;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import java.util.Map;

import wificompat.CallRecordInfo;

public class WifiP2pManagerNative {
    private static WifiP2pManager.Channel sChannel;

    private WifiP2pManagerNative() {
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    private static WifiP2pManager p2pManager() {
        return (WifiP2pManager) context().getSystemService(Context.WIFI_P2P_SERVICE);
    }

    private static synchronized WifiP2pManager.Channel channel() {
        if (sChannel == null) {
            sChannel = p2pManager().initialize(context(), context().getMainLooper(), null);
        }
        return sChannel;
    }

    /** Adding a persistent group from its variables is a vendor framework call the platform lacks. */
    public static void addPersistentGroup(WifiP2pManager.Channel channel, Map<String, String> variables,
            CallRecordInfo listener) throws UnSupportedApiVersionException {
        throw new UnSupportedApiVersionException("addPersistentGroup is not in this system's framework");
    }

    public static void deletePersistentGroup(int netId, WifiP2pManager.ActionListener listener) {
        p2pManager().deletePersistentGroup(channel(), netId, listener);
    }

    /** Connects to the peer in [config]; [flag] is the vendor's connect option, which the platform has not. */
    public static void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, int flag,
            WifiP2pManager.ActionListener listener) {
        p2pManager().connect(channel, config, listener);
    }

    /** Starts peer discovery; [flag] is the vendor's discovery option, which the platform has not. */
    public static void discoverPeers(WifiP2pManager.Channel channel, int flag, WifiP2pManager.ActionListener listener) {
        p2pManager().discoverPeers(channel, listener);
    }
}
