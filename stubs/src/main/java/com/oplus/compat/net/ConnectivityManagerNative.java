// Stand-in for the vendor OS SDK's ConnectivityManagerNative (com.oplus.compat): starting and stopping
// tethering, handed on to android.net.ConnectivityManager.
package com.oplus.compat.net;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

public class ConnectivityManagerNative {
    private ConnectivityManagerNative() {
    }

    /** Told whether the tethering request started or failed. */
    public interface OnStartTetheringCallbackNative {
        void onTetheringStarted();

        void onTetheringFailed();
    }

    public static void startTethering(ConnectivityManager connectivityManager, int type, boolean showProvisioningUi,
            OnStartTetheringCallbackNative callback, Handler handler) {
        connectivityManager.startTethering(type, showProvisioningUi, new ConnectivityManager.OnStartTetheringCallback() {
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

    public static void stopTethering(int type) {
        ((ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).stopTethering(type);
    }
}
