/*
 * Static switches for Bluetooth and the location mode; a refused change is reported only in the
 * log.
 */
package lib.clone.core.ble.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.provider.Settings;

import com.oplus.backuprestore.common.utils.Logger;

/**
 * Turns Bluetooth and location on for the BLE band scan.
 */
public class BtGpsUtils {
    private static final String TAG = "BtGpsUtils";

    private BtGpsUtils() {
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("deprecation")
    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        try {
            if (enabled) {
                // enable and disable return at once and their result is ignored, so the adapter
                // may still be changing state after this method returns.
                adapter.enable();
            } else {
                adapter.disable();
            }
        } catch (SecurityException e) {
            Logger.w(TAG, "bluetooth switch not allowed", e);
        }
    }

    public static void setLocationEnabled(Context context, boolean enabled) {
        try {
            // Writing Settings.Secure needs a system-level permission. Without it the
            // SecurityException is caught and the mode stays as it was. Turning location on sets
            // high accuracy, not just any mode other than off.
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    enabled ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
        } catch (SecurityException e) {
            Logger.w(TAG, "location switch not allowed", e);
        }
    }
}
