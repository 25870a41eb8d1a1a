package com.ixlalor.backup.sdk.v2.common.plugin;

import android.os.Bundle;

/**
 * Description of one plugin: its unique ID and version, the folder its data goes to, the
 * packages allowed to serve it and the classes that back up and restore. Held in a Bundle, which
 * is what travels between the host and the plugin service; the values are read as text, since
 * manifest meta-data gives numbers as Integer.
 */
public class BRPluginConfig {
    public static final String UNIQUE_ID = "uniqueID";
    public static final String VERSION = "version";
    public static final String BACKUP_FOLDER = "backupFolder";
    public static final String TARGET_PACKAGE = "targetPackage";
    public static final String BACKUP_PLUGIN = "backupPlugin";
    public static final String RESTORE_PLUGIN = "restorePlugin";

    public final Bundle mBundle;

    public BRPluginConfig(Bundle bundle) {
        // Neither copied nor null-checked. Every getter and setter needs a non-null bundle.
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void putValue(String key, String value) {
        mBundle.putString(key, value);
    }

    public String getValue(String key) {
        // get rather than getString, because getString returns null for the Integer values
        // manifest meta-data gives.
        Object value = mBundle.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    public String getUniqueID() {
        return getValue(UNIQUE_ID);
    }

    public String getVersion() {
        return getValue(VERSION);
    }

    public String getBackupFolder() {
        return getValue(BACKUP_FOLDER);
    }

    /**
     * Packages whose plugin services may take this config, comma separated in the meta-data.
     */
    public String[] getTargetPackage() {
        String value = getValue(TARGET_PACKAGE);
        // "a , b" gives ["a", "b"], but " a" keeps its leading space. An empty value gives [""],
        // and a trailing comma adds no empty entry.
        return value != null ? value.split("\\s*,\\s*") : new String[0];
    }

    /**
     * Class run for br_type 0 (backup) or 1 (restore); null when the plugin does not take that
     * type.
     */
    public String getPluginClass(int brType) {
        // Any br_type other than 0 or 1, such as the -1 of an unset config, gives null.
        if (brType == 0) {
            return getValue(BACKUP_PLUGIN);
        } else if (brType == 1) {
            return getValue(RESTORE_PLUGIN);
        }
        return null;
    }

    @Override
    public String toString() {
        return "BRPluginConfig[" + getUniqueID() + ", " + getVersion() + ", " + getBackupFolder() + "]";
    }
}
