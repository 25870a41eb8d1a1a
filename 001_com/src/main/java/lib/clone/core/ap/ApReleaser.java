/*
 * Joins the new phone's hotspot for the old phone and reports the result to its ApStateListeners.
 * connect adds and enables a WifiConfiguration, then starts a 20-second timer and a
 * NETWORK_STATE_CHANGED receiver. Each network change runs checkJoined, which compares the current
 * SSID with the target; it reports the gateway address once per join, and reports a loss of the
 * link after a join. When adding the network fails, or the timer fires before a join, the
 * ManualConnectListener gets the name and password. notifyConnected stops the watching once the
 * session is up, closeAp also removes the added network, and release drops the listeners.
 */
package lib.clone.core.ap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.oplus.backuprestore.common.utils.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The old phone's side of the hotspot: joins the new phone's hotspot through WifiManager, tells
 * its listeners the new phone's address once joined, asks for a manual connect when joining does
 * not work in time, and on release forgets the network it added.
 */
public class ApReleaser {
    private static final String TAG = "ApReleaser";
    /**
     * Milliseconds connect waits for checkJoined to see the target SSID before it asks for a
     * manual connect.
     */
    private static final long CONNECT_TIMEOUT = 20000L;

    private static ApReleaser sInstance;

    private final Context context;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<ApStateListener> listeners = new CopyOnWriteArrayList<>();
    private ManualConnectListener manualConnectListener;
    private ApInfo targetAp;
    /**
     * Id that addNetwork returned for the target hotspot; -1 means no network is held, so closeAp
     * has nothing to remove.
     */
    private int networkId = -1;
    /**
     * Set when checkJoined first sees the target SSID. It limits onApConnected to once per join
     * and lets a later mismatch be reported as onReset.
     */
    private boolean joined;
    private BroadcastReceiver networkReceiver;
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the timer that postDelayed
     * started.
     */
    private final Runnable timeout = this::onConnectTimeout;

    /**
     * Told how joining the new phone's hotspot goes.
     */
    public interface ApStateListener {
        /** Joined; ip is the new phone's address. */
        void onApConnected(String ip);

        /** This phone's own hotspot is on and has to be closed first. */
        void onCloseApRequired();

        /** Joining failed. */
        void onCancel();

        /** The link to the hotspot was lost before the session connected. */
        void onReset();
    }

    /**
     * Asked to have the user join the hotspot by hand.
     */
    public interface ManualConnectListener {
        void doMannualConnect(String ssid, String shareKey);
    }

    private ApReleaser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized ApReleaser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApReleaser(context);
        }
        return sInstance;
    }

    public void addApStateListener(ApStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeApStateListener(ApStateListener listener) {
        listeners.remove(listener);
    }

    public void setManualConnectListener(ManualConnectListener listener) {
        manualConnectListener = listener;
    }

    public void setTargetAp(ApInfo ap) {
        targetAp = ap;
    }

    public boolean isSupport5G() {
        return wifiManager != null && wifiManager.is5GHzBandSupported();
    }

    /**
     * Joins the hotspot; the listeners hear how it went.
     */
    public synchronized void connect(ApInfo ap) {
        targetAp = ap;
        joined = false;
        // Checked first: while this phone's own hotspot is on, joining is not tried at all and the
        // listeners are told to close it.
        if (isOwnApEnabled()) {
            for (ApStateListener listener : listeners) {
                listener.onCloseApRequired();
            }
            return;
        }
        // Wi-Fi that is off is switched on here; listeners hear onCancel only when that call
        // fails.
        if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
            for (ApStateListener listener : listeners) {
                listener.onCancel();
            }
            return;
        }
        registerNetworkReceiver();
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain-text SSID and passphrase in double quotes; for example
        // the name Clone12 becomes "Clone12".
        config.SSID = "\"" + ap.getSsid() + "\"";
        config.preSharedKey = "\"" + ap.getPassword() + "\"";
        networkId = wifiManager.addNetwork(config);
        // Either failure skips the timer and goes straight to the manual request. That request
        // does nothing while targetAp or the manual listener is null.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            Logger.w(TAG, "could not add network " + ap);
            askManualConnect();
            return;
        }
        // The earlier timer is removed before a new one is posted, so repeated connect calls leave
        // only one pending timeout.
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, CONNECT_TIMEOUT);
        // Checked at once, so a phone that is already on the target network is reported without
        // waiting for a broadcast.
        checkJoined();
    }

    /**
     * The session is connected: stop watching the link.
     */
    public synchronized void notifyConnected() {
        // The added network stays configured; only closeAp removes it.
        handler.removeCallbacks(timeout);
        unregisterNetworkReceiver();
    }

    /**
     * Leaves the new phone's hotspot and forgets it.
     */
    public synchronized void closeAp() {
        handler.removeCallbacks(timeout);
        unregisterNetworkReceiver();
        // The network is disabled, then removed. networkId goes back to -1, so a second closeAp
        // leaves the Wi-Fi list alone.
        if (networkId != -1) {
            wifiManager.disableNetwork(networkId);
            wifiManager.removeNetwork(networkId);
            networkId = -1;
        }
        targetAp = null;
        joined = false;
    }

    /**
     * Stops watching and drops the listeners.
     */
    public synchronized void release() {
        handler.removeCallbacks(timeout);
        unregisterNetworkReceiver();
        // The added network and targetAp are kept; callers that want the network gone call
        // closeAp.
        manualConnectListener = null;
        listeners.clear();
    }

    private void onConnectTimeout() {
        // The timer runs on the main looper. It gives up when the join already succeeded, or when
        // closeAp cleared the target in the meantime.
        synchronized (this) {
            if (joined || targetAp == null) {
                return;
            }
        }
        askManualConnect();
    }

    private void askManualConnect() {
        ManualConnectListener listener = manualConnectListener;
        ApInfo ap = targetAp;
        if (listener != null && ap != null) {
            listener.doMannualConnect(ap.getSsid(), ap.getPassword());
        }
    }

    private synchronized void checkJoined() {
        ApInfo ap = targetAp;
        WifiInfo info = wifiManager.getConnectionInfo();
        // getSSID can return the name wrapped in quotes, so quotes are stripped before the
        // compare. A null connection info or null SSID counts as not on the target.
        boolean onTarget = ap != null && info != null && info.getSSID() != null
                && info.getSSID().replace("\"", "").equals(ap.getSsid());
        if (onTarget && !joined) {
            joined = true;
            handler.removeCallbacks(timeout);
            String ip = gatewayAddress();
            for (ApStateListener listener : listeners) {
                listener.onApConnected(ip);
            }
        } else if (!onTarget && joined) {
            // Only a lost join is reported; a phone that never joined and is still on another
            // network triggers nothing.
            joined = false;
            for (ApStateListener listener : listeners) {
                listener.onReset();
            }
        }
    }

    private String gatewayAddress() {
        int ip = wifiManager.getDhcpInfo().serverAddress;
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        try {
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException e) {
            return ApManager.DEFAULT_AP_IP;
        }
    }

    private boolean isOwnApEnabled() {
        try {
            return wifiManager.isWifiApEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void registerNetworkReceiver() {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A broadcast with connected state, or with no NetworkInfo at all, is checked for
                // a join. Once joined, every change is checked so that a disconnect is seen.
                if (info == null || info.isConnected() || joined) {
                    checkJoined();
                }
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}
