package app.apk.info.parse.record;

import java.io.File;

/**
 * Formats the record of one app-data file sent during a transfer: its path and size, and for an
 * APK file that it is one.
 */
public class ApkRecordHandler {

    /** size -1 means the file's current length. */
    public String format(String path, long size) {
        File file = new File(path);
        // Any negative size, not only -1, reads the file, and a file that does not exist gives 0.
        long length = size < 0 ? file.length() : size;
        return (path.endsWith(".apk") ? "apk " : "file ") + path + " size=" + length;
    }
}
