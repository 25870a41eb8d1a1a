/*
 * Logs each transfer record at info level under the TransferRecord tag, using the text that
 * ApkRecordHandler's format builds from the path and size.
 */
package app.core.common.log;

import app.apk.info.parse.record.ApkRecordHandler;

import com.oplus.backuprestore.common.utils.Logger;

/**
 * Writes transfer records to the app's log.
 */
public class LogInitializer {
    private static final String TAG = "TransferRecord";

    private LogInitializer() {
    }

    public static void write(ApkRecordHandler handler, String path, long size) {
        Logger.info(TAG, handler.format(path, size));
    }
}
