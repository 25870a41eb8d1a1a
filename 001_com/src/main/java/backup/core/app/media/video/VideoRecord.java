package backup.core.app.media.video;

/**
 * A video found in the media store: its file path and size in bytes.
 */
public class VideoRecord {
    /**
     * Set once; size in bytes, as the media store reported it.
     */
    private final String mPath;
    private final long mSize;

    public VideoRecord(String path, long size) {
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
