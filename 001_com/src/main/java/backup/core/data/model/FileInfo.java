package backup.core.data.model;

/**
 * A file offered for sending: its title, path, size and whether the user keeps it selected.
 */
public class FileInfo {
    private final String title;
    private final String path;
    private final long size;
    /**
     * The only mutable field; the selection screen flips it on the shared instances that
     * FileSelectionHolder hands out.
     */
    private boolean checked;

    public FileInfo(String title, String path, long size, boolean checked) {
        this.title = title;
        this.path = path;
        this.size = size;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
