// Stand-in for the vendor statistics SDK's tracking entry (com.oplus.statistics), which this system does not
// have: nothing is uploaded; an event is only written to the log, and is taken once the SDK was initialised.
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class ProgressConfig {
    private static final String TAG = "ProgressConfig";
    private static volatile OTrackConfig sConfig;

    private ProgressConfig() {
    }

    public static void init(Context context, OTrackConfig config) {
        sConfig = config;
    }

    public static boolean onCommon(Context context, String appId, String logTag, String eventId,
            Map<String, String> map) {
        if (sConfig == null) {
            return false;
        }
        Log.d(TAG, "event " + appId + "/" + logTag + "/" + eventId + " " + map);
        return true;
    }

    public static boolean onCommon(Context context, String logTag, String eventId, Map<String, String> map) {
        return onCommon(context, "", logTag, eventId, map);
    }
}
