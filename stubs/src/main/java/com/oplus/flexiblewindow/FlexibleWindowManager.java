// Stand-in for the vendor OS's com.oplus.flexiblewindow.FlexibleWindowManager: whether an activity may open as a
// floating ("flexible") window, answered from the screen size class of android.content.res.Configuration, and the
// launch options bundle with the flexible-window extras added.
package com.oplus.flexiblewindow;

import android.app.ActivityOptions;
import android.content.res.Configuration;
import android.os.Bundle;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();

    private FlexibleWindowManager() {
    }

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    /** A floating window suits large and extra-large screens only. */
    public static boolean isFlexibleActivitySuitable(Configuration configuration) {
        return configuration != null
                && configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /** The launch bundle of [options] with [extras] added to it. */
    public Bundle setExtraBundle(ActivityOptions options, Bundle extras) {
        Bundle bundle = options.toBundle();
        if (extras != null) {
            bundle.putAll(extras);
        }
        return bundle;
    }
}
