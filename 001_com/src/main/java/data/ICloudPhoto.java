package data;

/**
 * One photo of the cloud library: where its content is downloaded from, its size and creation
 * time, and how often its download failed. Type 2 is a photo of the library, type 1 a screenshot.
 */
public class ICloudPhoto {
    private String mId;
    /**
     * A new photo is a library photo (2) until setType sets 1 for a screenshot.
     */
    private int mType = 2;
    private long mSize;
    private String mFileName;
    private long mCreatedTime;
    private String mFingerprint;
    private String mDownloadUrl;
    /**
     * Only ever increases; nothing here resets it, so every failure over this object's life
     * counts.
     */
    private int mFailedCount;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public long getCreatedTime() {
        return mCreatedTime;
    }

    public void setCreatedTime(long createdTime) {
        mCreatedTime = createdTime;
    }

    public void setFingerprint(String fingerprint) {
        mFingerprint = fingerprint;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public int getFailedCount() {
        return mFailedCount;
    }

    public void increaseFailedCount() {
        mFailedCount++;
    }
}
