package lib.common.app.util;

import android.content.Context;

import com.oplus.backuprestore.common.utils.Logger;

import java.util.Map;

/**
 * Usage statistics. No statistics service is available here, so events only go to the log.
 */
public class StatisticsUtils {
    private static final String TAG = "StatisticsUtils";

    private StatisticsUtils() {
    }

    public static void report(Context context, String event) {
        Logger.d(TAG, event);
    }

    public static void report(Context context, String event, Map<String, String> values) {
        Logger.d(TAG, event + " " + values);
    }
}
