package app.core.transfer.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * What the old phone has sent completely in the current transfer (data types and folders), kept in
 * preferences so an interrupted transfer can be resumed.
 */
public class ChangeOverRecord {
    private static final String PREFS = "change_over_record";
    private static final String KEY_TYPES = "types";
    private static final String KEY_FOLDERS = "folders";

    private ChangeOverRecord() {
    }

    /**
     * The record as it stands.
     */
    public static final class RecordSnapshot {
        public final Set<String> types;
        public final Set<String> folders;

        RecordSnapshot(Set<String> types, Set<String> folders) {
            this.types = types;
            this.folders = folders;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The class lock makes a read wait for an add in progress, so it never sees a half-applied
     * change.
     */
    public static synchronized RecordSnapshot getRecord(Context context) {
        SharedPreferences prefs = prefs(context);
        // Unmodifiable copies, so later adds do not change a snapshot already handed out, and
        // callers cannot edit it.
        return new RecordSnapshot(
                Collections.unmodifiableSet(new HashSet<>(prefs.getStringSet(KEY_TYPES, Collections.emptySet()))),
                Collections.unmodifiableSet(new HashSet<>(prefs.getStringSet(KEY_FOLDERS, Collections.emptySet()))));
    }

    public static void markFolderDone(Context context, String folder) {
        add(context, KEY_FOLDERS, folder);
    }

    /**
     * Records that the plugin of this type (e.g. "560") has sent everything.
     */
    public static void markPluginDone(Context context, String type) {
        add(context, KEY_TYPES, type);
    }

    /**
     * The class lock serialises the read, add and write; two unsynchronised adds could each write
     * back a set without the other's value.
     */
    private static synchronized void add(Context context, String key, String value) {
        SharedPreferences prefs = prefs(context);
        // A new set, because the set returned by getStringSet must not be changed in place. Adding
        // a value already present changes nothing.
        Set<String> values = new HashSet<>(prefs.getStringSet(key, Collections.emptySet()));
        values.add(value);
        // apply() updates memory at once and writes the file later, so the next getRecord already
        // sees the value.
        prefs.edit().putStringSet(key, values).apply();
    }
}
