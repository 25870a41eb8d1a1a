// Stand-in for the vendor network library's NetworkMonitor (com.oplus.networklib): tells registered
// callbacks the type of the default network whenever it changes, handed on to
// android.net.ConnectivityManager's default network callback.
package com.oplus.networklib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.HashMap;
import java.util.Map;

public class NetworkMonitor {
    /** The kind of the default network. */
    public enum NetworkType {
        NO_NETWORK,
        WIFI,
        MOBILE,
        OTHER
    }

    /** Told the new network type after each change. */
    public interface NetworkChangeCallback {
        void onNetworkChanged(NetworkType state);
    }

    private static final Map<NetworkChangeCallback, ConnectivityManager.NetworkCallback> CALLBACKS = new HashMap<>();

    private NetworkMonitor() {
    }

    public static synchronized void register(Context context, NetworkChangeCallback callback) {
        if (CALLBACKS.containsKey(callback)) {
            return;
        }
        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                callback.onNetworkChanged(typeOf(capabilities));
            }

            @Override
            public void onLost(Network network) {
                callback.onNetworkChanged(NetworkType.NO_NETWORK);
            }
        };
        CALLBACKS.put(callback, networkCallback);
        manager(context).registerDefaultNetworkCallback(networkCallback);
    }

    public static synchronized void unregister(Context context, NetworkChangeCallback callback) {
        ConnectivityManager.NetworkCallback networkCallback = CALLBACKS.remove(callback);
        if (networkCallback != null) {
            manager(context).unregisterNetworkCallback(networkCallback);
        }
    }

    private static NetworkType typeOf(NetworkCapabilities capabilities) {
        if (capabilities == null) {
            return NetworkType.NO_NETWORK;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkType.WIFI;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return NetworkType.MOBILE;
        }
        return NetworkType.OTHER;
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
