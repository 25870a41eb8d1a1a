// Stand-in for the vendor OS SDK's NfcAdapterNative (com.oplus.compat): switching NFC on and off, handed on to
// android.nfc.NfcAdapter.
package com.oplus.compat.nfc;

import android.app.ActivityThread;

public class NfcAdapterNative {
    private NfcAdapterNative() {
    }

    private static android.nfc.NfcAdapter adapter() {
        return android.nfc.NfcAdapter.getDefaultAdapter(ActivityThread.currentApplication());
    }

    /** False on a device without NFC. */
    public static boolean enable() {
        android.nfc.NfcAdapter adapter = adapter();
        return adapter != null && adapter.enable();
    }

    /** False on a device without NFC. */
    public static boolean disable() {
        android.nfc.NfcAdapter adapter = adapter();
        return adapter != null && adapter.disable();
    }
}
