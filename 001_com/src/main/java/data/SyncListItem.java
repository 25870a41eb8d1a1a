package data;

/**
 * One row of the sync list: a data type (1 contacts, 2 photos), its texts and icon, whether it is
 * prepared and checked, and its import state (0 ready, 1 in progress, 2 failed, 3 done) with the
 * counts and size behind its progress.
 */
public class SyncListItem {
    /**
     * 0 until setType runs, which is neither contacts nor photos.
     */
    private int mType;
    private String mTitle;
    private String mSubtitle;
    private int mIconRes;
    /**
     * A new item is unchecked and unprepared.
     */
    private boolean mChecked;
    private boolean mPrepared;
    /**
     * 0 ready, 1 in progress, 2 failed, 3 done; a new item starts ready.
     */
    private int mState;
    private long mSize;
    private int mTotalCount;
    /**
     * Nothing ties it to mTotalCount: it can exceed it, and the total can be 0.
     */
    private int mCompleteCount;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void setPrepared(boolean prepared) {
        mPrepared = prepared;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public int getCompleteCount() {
        return mCompleteCount;
    }

    public void setCompleteCount(int completeCount) {
        mCompleteCount = completeCount;
    }
}
