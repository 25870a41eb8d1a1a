package com.ixlalor.backuprestore;

import com.oplus.phoneclone.connect.WifiAp;
import com.oplus.phoneclone.processor.ProcessorFactory;

import lib.clone.core.ap.ApManager;
import lib.clone.core.ap.ApReleaser;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric runs the tests one after another in one process, each with a new application; the
 * app's process singletons (the storage roots found, the hotspot managers, the phone clone sides)
 * start afresh for each test, as in a new process.
 */
public class FreshProcessSingletons implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        // Clears the cached storage roots in both SDCardUtils classes, so each test looks them up
        // again.
        com.ixlalor.backuprestore.utils.SDCardUtils.sInternalSdDirectory = null;
        com.ixlalor.backuprestore.utils.SDCardUtils.sExternalSdDirectory = null;
        com.ixlalor.backup.sdk.v2.compat.SDCardUtils.sInternalSdDirectory = null;
        com.ixlalor.backup.sdk.v2.compat.SDCardUtils.sExternalSdDirectory = null;
        // These sInstance fields are private, so reflection is needed to reset them.
        ReflectionHelpers.setStaticField(ApManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ApReleaser.class, "sInstance", null);
        // The WifiAp instance itself is kept, but its config and callbacks are cleared, so no
        // earlier test's callback is reached.
        WifiAp wifiAp = WifiAp.getInstance();
        ReflectionHelpers.setField(wifiAp, "apConfig", null);
        ReflectionHelpers.<List<?>>getField(wifiAp, "callbacks").clear();
        // Releases both phone clone sides, 0 and 1.
        ProcessorFactory.release(0);
        ProcessorFactory.release(1);
    }
}
