package base.foundation.app.selection;

import java.util.HashMap;
import java.util.Map;

/**
 * The app selection of the current transfer, kept for the life of the process so the selection
 * screen shows it again when reopened: package name to "app checked, data checked" flags ("11",
 * "10", "01", "00").
 */
public final class SelectionStore {
    private static final Map<String, String> selectionMap = new HashMap<>();
    private static boolean selectionSaved;

    private SelectionStore() {
    }

    public static synchronized boolean isSelectionSaved() {
        return selectionSaved;
    }

    public static synchronized void setSelectionSaved(boolean saved) {
        selectionSaved = saved;
        // Clearing the saved flag also drops the stored selection.
        if (!saved) {
            selectionMap.clear();
        }
    }

    public static synchronized HashMap<String, String> getSelectionMap() {
        // A copy, so callers cannot change the stored selection.
        return new HashMap<>(selectionMap);
    }

    public static synchronized void saveSelectionMap(Map<String, String> selection) {
        // The stored selection is replaced, not merged. The saved flag is left as it is.
        selectionMap.clear();
        selectionMap.putAll(selection);
    }
}
