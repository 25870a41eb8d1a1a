package lib.clone.core.ap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.coloros.changeover.msg.ClientCallback;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.oplus.backuprestore.common.utils.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The new phone's hotspot: turns it on and off through WifiManager (local-only hotspot), knows
 * its name, password and band, and tells its callbacks when it is up or down and when the old
 * phone connects to the transfer session over it.
 */
public class ApManager {
    private static final String TAG = "ApManager";
    /** Address the hotspot has when the system does not tell another one. */
    public static final String DEFAULT_AP_IP = "192.168.43.1";
    /** getLocalOnlyHotspotResult values. */
    public static final int HOTSPOT_NONE = 0;
    public static final int HOTSPOT_STARTED = 1;
    public static final int HOTSPOT_FAILED = 2;
    public static final int HOTSPOT_STOPPED = 3;
    private static final int WIFI_AP_STATE_DISABLED = 11;
    private static final int WIFI_AP_STATE_ENABLED = 13;

    private static ApManager sInstance;

    /** Whether the hotspot is already on, so no enable callback will come. */
    public boolean apAlreadyEnabled;

    private final Context context;
    private final WifiManager wifiManager;
    private final CopyOnWriteArrayList<ApCallback> callbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ApListener> listeners = new CopyOnWriteArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private WifiManager.LocalOnlyHotspotReservation reservation;
    private ApInfo apInfo;
    private int apBand;
    /** Band the hotspot is asked for when it starts: 1 for 5 GHz, 0 for the system's own. */
    private int wantedBand;
    private int localOnlyHotspotResult = HOTSPOT_NONE;
    private ApState state;
    private BroadcastReceiver apStateReceiver;

    /**
     * Steps of the connection over the hotspot while the new phone prepares the restore.
     */
    public enum ApState {
        ConnectTrying, ConnecSuccess
    }

    /**
     * Told about the hotspot itself and phones joining it.
     */
    public interface ApCallback {
        void onApEnabled(String ipAddr);

        void onClientConnected();

        void onApDisabled();

        void onClientDisconnected();
    }

    /**
     * Told about the transfer session over the hotspot.
     */
    public interface ApListener {
        /** The hotspot is (again) up at connectId and the file server can start. */
        void onSessionReady(String connectId);

        /** The old phone connected (again). */
        void onConnected();

        void onPeerConnected();

        void onDisconnected();
    }

    private final ClientCallback sessionCallback = new ClientCallbackAdapter() {
        @Override
        public void onConnected() {
            for (ApCallback callback : callbacks) {
                callback.onClientConnected();
            }
            for (ApListener listener : listeners) {
                listener.onPeerConnected();
                listener.onConnected();
            }
        }

        @Override
        public void onDisconnected() {
            for (ApCallback callback : callbacks) {
                callback.onClientDisconnected();
            }
            for (ApListener listener : listeners) {
                listener.onDisconnected();
            }
        }
    };

    private ApManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        apAlreadyEnabled = isWifiApEnabled();
        CloneManagerFactory.create(this.context, "PloneClone", CloneManagerFactory.ROLE_RECEIVER)
                .getSession().addCallback(sessionCallback);
    }

    public static synchronized ApManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApManager(context);
        }
        return sInstance;
    }

    /**
     * The screen that shows the hotspot; callbacks run on its main thread.
     */
    public void setActivity(Activity activity) {
        handler = new Handler(activity.getMainLooper());
    }

    public void setApCallback(ApCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeApCallback(ApCallback callback) {
        callbacks.remove(callback);
    }

    public void addListener(ApListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ApListener listener) {
        listeners.remove(listener);
    }

    public void setState(ApState state) {
        this.state = state;
    }

    public ApState getState() {
        return state;
    }

    /**
     * Name and password of the hotspot, or null while it is off.
     */
    public ApInfo getApInfo() {
        return apInfo;
    }

    /**
     * 1 when the hotspot runs on 5 GHz, else 0.
     */
    public int getApBand() {
        return apBand;
    }

    /**
     * Asks for the next start of the hotspot on 5 GHz (1) or on the system's own band (0); a
     * running hotspot keeps its band until {@link #reset()}.
     */
    public synchronized void setWantedBand(int band) {
        wantedBand = band;
    }

    /**
     * One of the HOTSPOT_* values: how the last hotspot request ended.
     */
    public int getLocalOnlyHotspotResult() {
        return localOnlyHotspotResult;
    }

    public boolean isSupport5G() {
        return wifiManager != null && wifiManager.is5GHzBandSupported();
    }

    /**
     * Turns the hotspot on or off. config is the name and password to show when the system does
     * not tell them (null for none).
     */
    public synchronized void enableAp(boolean enable, ApInfo config) {
        if (!enable) {
            stopHotspot();
            return;
        }
        registerApStateReceiver();
        if (config != null) {
            apInfo = config;
        }
        if (reservation != null) {
            notifyEnabled();
            return;
        }
        try {
            WifiManager.LocalOnlyHotspotCallback callback = new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation started) {
                    synchronized (ApManager.this) {
                        reservation = started;
                        SoftApConfiguration softAp = started.getSoftApConfiguration();
                        apInfo = new ApInfo(softAp.getSsid(), softAp.getPassphrase());
                        apBand = (softAp.getBand() & SoftApConfiguration.BAND_5GHZ) != 0 ? 1 : 0;
                    }
                    notifyEnabled();
                }

                @Override
                public void onStopped() {
                    synchronized (ApManager.this) {
                        reservation = null;
                    }
                    notifyDisabled(HOTSPOT_STOPPED);
                }

                @Override
                public void onFailed(int reason) {
                    Logger.w(TAG, "local-only hotspot failed: " + reason);
                    notifyDisabled(HOTSPOT_FAILED);
                }
            };
            if (wantedBand == 1) {
                SoftApConfiguration band5G = new SoftApConfiguration.Builder()
                        .setBand(SoftApConfiguration.BAND_5GHZ).build();
                wifiManager.startLocalOnlyHotspot(band5G, handler::post, callback);
            } else {
                wifiManager.startLocalOnlyHotspot(callback, handler);
            }
        } catch (RuntimeException e) {
            Logger.w(TAG, "local-only hotspot not available", e);
            localOnlyHotspotResult = HOTSPOT_FAILED;
        }
    }

    /**
     * Turns the hotspot off and stops watching it.
     */
    public synchronized void close() {
        stopHotspot();
        if (apStateReceiver != null) {
            context.unregisterReceiver(apStateReceiver);
            apStateReceiver = null;
        }
    }

    /**
     * Starts the hotspot afresh when it was on (e.g. to come back on another band); otherwise
     * just forgets its state.
     */
    public synchronized void reset() {
        boolean wasOn = reservation != null || apAlreadyEnabled;
        close();
        apInfo = null;
        apBand = 0;
        state = null;
        localOnlyHotspotResult = HOTSPOT_NONE;
        apAlreadyEnabled = false;
        if (wasOn) {
            enableAp(true, null);
        }
    }

    private void stopHotspot() {
        WifiManager.LocalOnlyHotspotReservation current = reservation;
        reservation = null;
        if (current != null) {
            current.close();
            notifyDisabled(HOTSPOT_STOPPED);
        }
    }

    private void notifyEnabled() {
        localOnlyHotspotResult = HOTSPOT_STARTED;
        apAlreadyEnabled = true;
        final String ip = hotspotAddress();
        handler.post(() -> {
            for (ApCallback callback : callbacks) {
                callback.onApEnabled(ip);
            }
            for (ApListener listener : listeners) {
                listener.onSessionReady(ip);
            }
        });
    }

    private void notifyDisabled(int result) {
        localOnlyHotspotResult = result;
        apAlreadyEnabled = false;
        handler.post(() -> {
            for (ApCallback callback : callbacks) {
                callback.onApDisabled();
            }
        });
    }

    private void registerApStateReceiver() {
        if (apStateReceiver != null) {
            return;
        }
        apStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int apState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                if (apState == WIFI_AP_STATE_ENABLED && !apAlreadyEnabled) {
                    notifyEnabled();
                } else if (apState == WIFI_AP_STATE_DISABLED && apAlreadyEnabled) {
                    notifyDisabled(HOTSPOT_STOPPED);
                }
            }
        };
        context.registerReceiver(apStateReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
    }

    private boolean isWifiApEnabled() {
        try {
            return wifiManager != null && wifiManager.isWifiApEnabled();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The IPv4 address of the hotspot's network interface, not the one this phone has as a client
     * of another Wi-Fi network.
     */
    private String hotspotAddress() {
        try {
            int stationIp = wifiManager != null ? wifiManager.getConnectionInfo().getIpAddress() : 0;
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = nif.getName();
                if (!nif.isUp() || !(name.startsWith("ap") || name.startsWith("swlan") || name.startsWith("wlan"))) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()
                            && ByteBuffer.wrap(address.getAddress()).order(ByteOrder.LITTLE_ENDIAN).getInt() != stationIp) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "no hotspot interface", e);
        }
        return DEFAULT_AP_IP;
    }
}
