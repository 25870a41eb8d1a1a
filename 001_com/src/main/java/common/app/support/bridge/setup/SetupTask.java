package common.app.support.bridge.setup;

import android.content.Context;
import android.provider.Settings;

import com.oplus.backuprestore.common.utils.Logger;

/**
 * Start-up check of the setup-wizard bridge: logs whether the device has finished its setup.
 */
public final class SetupTask {

    private SetupTask() {
    }

    public static void run(Context context) {
        // A missing setting reads as 0, so the device counts as not yet set up.
        boolean provisioned = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
        Logger.info("SetupTask", "provisioned = " + provisioned);
    }
}
