package base.common.transfer.feature.switching;

import android.content.Context;

/**
 * Whether the switch feature is turned on, and whether this app turned it on.
 */
public class SwitchPreferences {
    /**
     * The same file that SwitchStateUtils writes its state to, under a separate key.
     */
    private static final String PREFS = "switch_prefs";
    private static final String KEY_ENABLED = "enabled";
    private static volatile boolean sSwitchFlag;

    private SwitchPreferences() {
    }

    public static boolean isEnabled(Context context) {
        // False until setEnabled has stored a value.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * True when this app's flow turned the switch on.
     */
    public static void setSwitchFlag(boolean flag) {
        sSwitchFlag = flag;
    }
}
