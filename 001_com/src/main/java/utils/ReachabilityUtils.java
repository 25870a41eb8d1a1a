/*
 * Each check reads the active network anew and treats a network that is present but not connected
 * as none, so the three answers can change between calls.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Which network the import would run on: any connected one, Wi-Fi, or mobile data (WWAN).
 */
public class ReachabilityUtils {
    /**
     * Null when the connectivity service is missing, there is no active network, or that network
     * is not connected.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isReachable(Context context) {
        return activeNetwork(context) != null;
    }

    public static boolean isWiFi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWWAN(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
