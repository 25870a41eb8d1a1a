package restore;

/**
 * What a ContactRestorer reports while it writes the contacts file into the phone's contacts.
 */
public interface ContactRestoreCallback {
    /**
     * Reported first, before the file is read, even when reading then fails.
     */
    void onCloudContactRestoreStart(ContactRestorer restorer);

    /** After each contact: [complete] of [total] are written. */
    void onSingleCloudContactRestoreEnd(ContactRestorer restorer, int complete, int total);

    void onAllCloudContactRestoreEnd();

    /** The contacts file could not be read. */
    void onParseError();
}
