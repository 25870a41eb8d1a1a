package common.app.support.data;

import android.content.Context;

import com.ixlalor.backuprestore.utils.SDCardUtils;

/**
 * Fills SDCardUtils' storage directory caches off the main thread, before the first screen asks.
 */
public final class DataPreloader {

    private DataPreloader() {
    }

    public static void preload(Context context) {
        // Results are dropped; the calls are made so later callers find the directories ready.
        SDCardUtils.getInternalSdDirectory(context);
        SDCardUtils.getExternalSdDirectory(context);
    }
}
