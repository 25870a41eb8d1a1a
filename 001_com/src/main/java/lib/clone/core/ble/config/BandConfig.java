package lib.clone.core.ble.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

/**
 * What the new phone knows about Wi-Fi bands for the hotspot: whether it can run one on 5 GHz
 * and which band the old phone announced over BLE (kept in preferences).
 */
public class BandConfig {
    private static final String PREFS = "ble_band_config";
    private static final String KEY_BAND = "peer_band";
    private static final String KEY_SETUP_WAY = "resume_setup_way";
    /** No band announced yet. */
    public static final int BAND_UNKNOWN = -1;

    private BandConfig() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Whether a band was announced by the old phone.
     */
    public static boolean hasValidBand(Context context) {
        // Any stored value other than -1 counts, including bytes other than 0 and 1.
        return prefs(context).getInt(KEY_BAND, BAND_UNKNOWN) != BAND_UNKNOWN;
    }

    /**
     * Stores the band (0 2.4 GHz, 1 5 GHz) the old phone announced.
     */
    public static void saveBand(Context context, int band) {
        // apply writes to disk later, but readers in this process see the value at once.
        prefs(context).edit().putInt(KEY_BAND, band).apply();
    }

    public static boolean isSupport5gAp(Context context) {
        // The Wi-Fi service is taken from the application context so that it holds no activity.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.is5GHzBandSupported();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // LocationManager.isLocationEnabled exists from API 28 only.
        return location != null && location.isLocationEnabled();
    }

    /**
     * Remembers how setup goes on when the screen comes back (0: through the hotspot).
     */
    public static void setResumeSetupWay(Context context, int way) {
        // Written asynchronously, like the band.
        prefs(context).edit().putInt(KEY_SETUP_WAY, way).apply();
    }
}
