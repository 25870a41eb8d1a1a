/*
 * init logs the pixel width, height and density scale of the given context's display metrics, and
 * it changes no state.
 */
package common.ui.core.app.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.oplus.backuprestore.common.utils.Logger;

/**
 * Records the screen the app starts on in the log.
 */
public final class ScreenHelper {

    private ScreenHelper() {
    }

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Logger.info("ScreenHelper", "screen " + metrics.widthPixels + "x" + metrics.heightPixels
                + ", density " + metrics.density);
    }
}
