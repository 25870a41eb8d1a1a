package app.core.plugin.media.audio;

/**
 * An audio file found in the media store: its file path and size in bytes.
 */
public class AudioInfo {
    private final String mPath;
    /**
     * The size as it was recorded when the info was made, not read from the file again.
     */
    private final long mSize;

    public AudioInfo(String path, long size) {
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
