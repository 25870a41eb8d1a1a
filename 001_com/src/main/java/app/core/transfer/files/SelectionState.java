package app.core.transfer.files;

import java.util.ArrayList;

/**
 * The storage-files selection made on the old phone before a transfer: whether the selection
 * screen was used, and the preview items it kept.
 */
public class SelectionState {
    /**
     * Volatile, so a value set on one thread is seen by readers on any other without locking.
     */
    private static volatile boolean sLaunched;
    private static final ArrayList<String> sSelectedItems = new ArrayList<>();

    private SelectionState() {
    }

    public static boolean isLaunched() {
        return sLaunched;
    }

    public static void setLaunched(boolean launched) {
        sLaunched = launched;
    }

    /** A copy of the kept items, so callers cannot change the selection. */
    public static ArrayList<String> getSelectedItems() {
        // The copy is taken under the list's own monitor, the lock any code changing the list must
        // hold too.
        synchronized (sSelectedItems) {
            return new ArrayList<>(sSelectedItems);
        }
    }
}
