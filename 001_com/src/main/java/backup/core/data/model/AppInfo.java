package backup.core.data.model;

/**
 * An app offered for sending; the title holds its package name. Its size counts the APK and the
 * app's data.
 */
public class AppInfo extends FileInfo {
    private final long dataSize;

    public AppInfo(String packageName, String apkPath, long apkSize, long dataSize, boolean checked) {
        // The APK path and size go to FileInfo, so getSize counts the APK only; getTotalSize adds
        // the data.
        super(packageName, apkPath, apkSize, checked);
        this.dataSize = dataSize;
    }

    public long getTotalSize() {
        return getSize() + dataSize;
    }
}
