package lib.clone.platform.hotspot;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Frees the Wi-Fi radio for the hotspot on phones that cannot run Wi-Fi and a hotspot at once:
 * start turns Wi-Fi off, stop turns it back on if start turned it off.
 */
public class HotspotController {
    private static HotspotController sInstance;

    private final WifiManager wifiManager;
    /**
     * True only when start itself turned Wi-Fi off, so Wi-Fi the user left off stays off after
     * stop.
     */
    private boolean turnedWifiOff;

    private HotspotController(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized HotspotController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HotspotController(context);
        }
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    public synchronized void start() {
        // isStaApConcurrencySupported exists from API 30.
        if (wifiManager != null && wifiManager.isWifiEnabled() && !wifiManager.isStaApConcurrencySupported()) {
            // setWifiEnabled returns false when the system refuses, and then stop does nothing.
            turnedWifiOff = wifiManager.setWifiEnabled(false);
        }
    }

    @SuppressWarnings("deprecation")
    public synchronized void stop() {
        if (turnedWifiOff) {
            // wifiManager is set here, because turnedWifiOff only becomes true after a call on it.
            wifiManager.setWifiEnabled(true);
            turnedWifiOff = false;
        }
    }
}
