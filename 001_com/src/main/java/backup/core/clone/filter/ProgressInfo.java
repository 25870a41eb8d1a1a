package backup.core.clone.filter;

/**
 * Progress of one module on the sending phone, as carried in the JSON of the progress-sync
 * command (22).
 */
public class ProgressInfo {
    /**
     * No setters: the values come only from the parsed JSON, and an absent key leaves 0 or null.
     */
    private int completedCount;
    private int maxCount;
    private String fileType;

    public int getCompletedCount() {
        return completedCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getFileType() {
        return fileType;
    }
}
