// Stand-in for the vendor OS SDK's com.oplus.wrapper.net.ConnectivityManager: wraps
// android.net.ConnectivityManager for starting and stopping tethering.
package com.oplus.wrapper.net;

import android.os.Handler;

public class ConnectivityManager {
    /** Told whether the tethering request started or failed. */
    public interface OnStartTetheringCallback {
        void onTetheringStarted();

        void onTetheringFailed();
    }

    private final android.net.ConnectivityManager mConnectivityManager;

    public ConnectivityManager(android.net.ConnectivityManager connectivityManager) {
        mConnectivityManager = connectivityManager;
    }

    public void startTethering(int type, boolean showProvisioningUi, OnStartTetheringCallback callback,
            Handler handler) {
        mConnectivityManager.startTethering(type, showProvisioningUi,
                new android.net.ConnectivityManager.OnStartTetheringCallback() {
                    @Override
                    public void onTetheringStarted() {
                        if (callback != null) {
                            callback.onTetheringStarted();
                        }
                    }

                    @Override
                    public void onTetheringFailed() {
                        if (callback != null) {
                            callback.onTetheringFailed();
                        }
                    }
                }, handler);
    }

    public void stopTethering(int type) {
        mConnectivityManager.stopTethering(type);
    }
}
