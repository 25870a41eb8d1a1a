package backup.core.clone;

import android.content.Context;

import lib.common.transfer.core.TransferStateManager;

/**
 * Whether this phone has already taken part in a transfer, so it needs no reminder to start one.
 */
public class RegistrationChecker {
    private RegistrationChecker() {
    }

    public static boolean isRegistered(Context context) {
        // Any state other than the idle one counts as having taken part.
        return TransferStateManager.INSTANCE.getState(context) != TransferStateManager.INSTANCE.idleState;
    }
}
