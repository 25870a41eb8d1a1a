package common.base.ui.util;

import android.content.Context;

import com.oplus.backuprestore.common.utils.ReflectUtils;

/**
 * Device feature flags, as the system publishes them to PackageManager.
 */
public final class FeatureUtils {

    private FeatureUtils() {
    }

    public static boolean isFeatureSupported(String feature) {
        // Needs no Context argument; returns false whenever the current application cannot be
        // obtained.
        Context context = (Context) ReflectUtils.invokeMethod(null, "android.app.ActivityThread", "currentApplication");
        return context != null && context.getPackageManager().hasSystemFeature(feature);
    }
}
