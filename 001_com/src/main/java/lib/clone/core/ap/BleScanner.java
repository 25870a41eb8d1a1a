/*
 * Runs one low-latency BLE scan at a time on the process-wide singleton. For each result that
 * carries service data under SERVICE_UUID, it saves the first byte to BandConfig as the old
 * phone's band. startScan and stopScan are synchronized and key on the scanner field: non-null
 * means a scan is running, so repeated starts are ignored and stop can be called when nothing
 * runs.
 */
package lib.clone.core.ap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.oplus.backuprestore.common.utils.Logger;

import lib.clone.core.ble.config.BandConfig;

import java.util.Collections;

/**
 * Scans BLE for the old phone's announcement of its Wi-Fi band (service data of
 * {@link #SERVICE_UUID}, one byte: 0 2.4 GHz, 1 5 GHz) and stores it in BandConfig.
 */
public class BleScanner {
    private static final String TAG = "BleScanner";
    public static final ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000fe35-0000-1000-8000-00805f9b34fb");

    private static BleScanner sInstance;

    private final Context context;
    private BluetoothLeScanner scanner;

    /**
     * Each matching advertisement overwrites the stored band, so the last one heard wins. A record
     * with no data for the UUID, or with empty data, leaves the stored band unchanged.
     */
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() == null) {
                return;
            }
            byte[] data = result.getScanRecord().getServiceData(SERVICE_UUID);
            if (data != null && data.length > 0) {
                BandConfig.saveBand(context, data[0]);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.w(TAG, "scan failed " + errorCode);
        }
    };

    private BleScanner(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BleScanner getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BleScanner(context);
        }
        return sInstance;
    }

    /**
     * Starts scanning when Bluetooth is on; does nothing otherwise.
     */
    public synchronized void startScan() {
        // A scan is already running, so it is kept as it is.
        if (scanner != null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            return;
        }
        try {
            scanner = adapter.getBluetoothLeScanner();
            // The filter's empty service data matches any advertisement that carries service data
            // for SERVICE_UUID, whatever its bytes.
            scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setServiceData(SERVICE_UUID, new byte[0]).build()),
                    new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback);
        } catch (SecurityException e) {
            Logger.w(TAG, "scan not allowed", e);
            // Cleared so a later startScan tries again instead of seeing a scan that never began.
            scanner = null;
        }
    }

    public synchronized void stopScan() {
        if (scanner == null) {
            return;
        }
        try {
            scanner.stopScan(callback);
        } catch (SecurityException | IllegalStateException e) {
            Logger.w(TAG, "stop scan", e);
        }
        // Cleared even when stopScan threw, so the next startScan can begin a new scan.
        scanner = null;
    }
}
