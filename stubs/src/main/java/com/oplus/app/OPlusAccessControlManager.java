// Stand-in for the vendor OS's com.oplus.app.OPlusAccessControlManager (app lock and hidden apps).
// Android has no app lock, so no app is locked or hidden: every list comes back empty.
package com.oplus.app;

import android.os.UserHandle;

import java.util.Collections;
import java.util.Map;

public class OPlusAccessControlManager {
    public static final int USER_CURRENT = UserHandle.USER_CURRENT;
    private static final OPlusAccessControlManager INSTANCE = new OPlusAccessControlManager();

    private OPlusAccessControlManager() {
    }

    public static OPlusAccessControlManager getInstance() {
        return INSTANCE;
    }

    /** The apps of [type] ("type_encrypt", "type_hide") for the user, keyed by package name. */
    public Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        return Collections.emptyMap();
    }
}
