package lib.common.transfer.core;

import android.content.Context;

/**
 * Where this phone stands in a transfer, kept in preferences.
 */
public class TransferStateManager {
    public static final TransferStateManager INSTANCE = new TransferStateManager();
    private static final String PREFS = "transfer_state";
    private static final String KEY_STATE = "state";

    /** No transfer yet. */
    public final int idleState = 0;
    /** The old phone is connecting to the new one. */
    public final int connectingState = 1;

    private TransferStateManager() {
    }

    public void setState(Context context, int state) {
        // apply writes to disk later, but the new state is visible at once in this process.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STATE, state).apply();
    }

    public int getState(Context context) {
        // Nothing stored reads as idleState. Other stored values are returned as they are.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_STATE, idleState);
    }
}
