package base.common.transfer.feature.switching;

import android.content.Context;

/**
 * State of the vendor's switch app. That app is not on this device, so the switch is never
 * available; the last state set is kept in preferences.
 */
public class SwitchStateUtils {
    /**
     * Shared with SwitchPreferences, which keeps its own key in this file.
     */
    private static final String PREFS = "switch_prefs";
    private static final String KEY_STATE = "state";

    private SwitchStateUtils() {
    }

    public static boolean isSwitchAvailable(Context context) {
        // Always false, whatever state is stored.
        return false;
    }

    public static void setState(Context context, int state) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STATE, state).apply();
    }
}
