package backup.framework.plugin.media.images;

/**
 * An image found in the media store: its file path and size in bytes.
 */
public class ImageRecord {
    private final String mPath;
    private final long mSize;

    /**
     * Path and size are fixed at creation and never change.
     */
    public ImageRecord(String path, long size) {
        mPath = path;
        mSize = size;
    }

    public String getPath() {
        return mPath;
    }

    public long getSize() {
        return mSize;
    }
}
