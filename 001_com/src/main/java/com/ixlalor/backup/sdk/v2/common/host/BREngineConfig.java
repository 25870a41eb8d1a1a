package com.ixlalor.backup.sdk.v2.common.host;

import android.os.Bundle;

/**
 * Settings of one engine run, kept in a Bundle so they travel to the plugins as the "config"
 * entry of every call. Type 0 is backup, 1 is restore.
 */
public class BREngineConfig {
    public static final String BR_TYPE = "br_type";
    public static final String BACKUP_ROOT_PATH = "backup_root_path";
    public static final String RESTORE_ROOT_PATH = "restore_root_path";
    public static final String SOURCE = "source";
    public static final String OLD_PHONE_ANDROID_VERSION = "old_phone_android_version";
    /**
     * The stored key is "paired_phone_os_version", not the constant's name. Changing this text
     * breaks reading configs written under the old key.
     */
    public static final String OLD_PHONE_OS_VERSION = "paired_phone_os_version";

    /**
     * Never a copy. Setters write into the bundle handed to the constructor, and the caller sees
     * the change.
     */
    public final Bundle mBundle;

    public BREngineConfig() {
        this(null);
    }

    /**
     * Wraps the given bundle; a null bundle starts an empty config.
     */
    public BREngineConfig(Bundle bundle) {
        // A null bundle gives a fresh empty one, so mBundle is never null.
        mBundle = bundle != null ? bundle : new Bundle();
    }

    /**
     * Returns null for a null bundle, unlike the constructor.
     */
    public static BREngineConfig parse(Bundle bundle) {
        return bundle != null ? new BREngineConfig(bundle) : null;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    /**
     * Unset reads as -1, which no run type matches.
     */
    public int getBRType() {
        return mBundle.getInt(BR_TYPE, -1);
    }

    public void setBRType(int brType) {
        mBundle.putInt(BR_TYPE, brType);
    }

    public String getBackupRootPath() {
        return mBundle.getString(BACKUP_ROOT_PATH);
    }

    public void setBackupRootPath(String path) {
        mBundle.putString(BACKUP_ROOT_PATH, path);
    }

    public String getRestoreRootPath() {
        return mBundle.getString(RESTORE_ROOT_PATH);
    }

    public void setRestoreRootPath(String path) {
        mBundle.putString(RESTORE_ROOT_PATH, path);
    }

    /**
     * "BackupRestore" for a local backup, "PhoneClone" or "PloneClone" for a phone transfer.
     */
    public String getSource() {
        return mBundle.getString(SOURCE);
    }

    public void setSource(String source) {
        mBundle.putString(SOURCE, source);
    }

    /**
     * Android release of the phone the restored data came from.
     */
    public String getOldPhoneAndroidVersion() {
        return mBundle.getString(OLD_PHONE_ANDROID_VERSION);
    }

    /**
     * Written by BREngineConfigOSCompat.setOsVersion under the same key.
     */
    public int getOldPhoneOSVersion() {
        // An unset value reads as 0 here, not -1 as in getBRType.
        return mBundle.getInt(OLD_PHONE_OS_VERSION);
    }

    @Override
    public String toString() {
        return "BREngineConfig" + mBundle;
    }
}
