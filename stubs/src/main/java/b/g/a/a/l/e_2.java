// Stands in for the vendor performance-boost service helper (HypnusServiceHelper) that the backup
// engine asks for a CPU boost while it runs. The vendor service does not exist off the device, so
// the helper finds no service and every request is a logged no-op.
package b.g.a.a.l;

import android.util.Log;

public class e_2 {
    private static final String TAG = "HypnusServiceHelper";
    private static boolean sConnected;

    /** Connects to the boost service; there is none here. */
    public static void a() {
        sConnected = false;
        Log.d(TAG, "boost service not available");
    }

    /** Requests boost action for timeoutMs (0 ends it); dropped without a service. */
    public static void a(int action, int timeoutMs) {
        if (!sConnected) {
            Log.d(TAG, "skip action " + action + ", " + timeoutMs);
        }
    }
}
