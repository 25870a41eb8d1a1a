/*
 * Holds one resumable restore point: the restore folder, the data types to restore, three parallel
 * app lists and the paired version, plus the keys used to pack these into an intent.
 */
package com.oplus.phoneclone.utils;

import java.util.ArrayList;

public class BreakRestoreData {

    /**
     * Keys for the intent extra that carries the bundle and for each bundle entry; whoever reads
     * the continue-restore intent must use these same strings.
     */
    public static final String KEY_BREAK_RESTORE_DATA = "break_restore_data";
    public static final String KEY_SELECTED_TYPE = "selected_type";
    public static final String KEY_SELECTED_APP_PACKAGES = "selected_app_packages";
    public static final String KEY_SELECTED_APP_LABEL = "selected_app_label";
    public static final String KEY_SELECTED_APK_PATH = "selected_apk_path";

    public static final String KEY_PAIRED_VERSION_EXTRA = "paired_version";

    /**
     * Keeps each list reference as passed, without a copy, so the getters return the caller's own
     * list objects.
     */
    public BreakRestoreData(String restorePath, ArrayList<String> types, ArrayList<String> packageNames, ArrayList<String> labels, ArrayList<String> appApkPathList, String pairedVersion) {
        this.restorePath = restorePath;
        this.types = types;
        this.packageNames = packageNames;
        this.labels = labels;
        this.apkPaths = appApkPathList;
        this.pairedVersion = pairedVersion;
    }

    public final String restorePath;

    public final ArrayList<String> types;

    /**
     * ReceiveBreakRestoreUtils fills packageNames, labels and apkPaths together for each app, so
     * index i names the same app in all three.
     */
    public final ArrayList<String> packageNames;

    public final ArrayList<String> labels;

    public final ArrayList<String> apkPaths;

    public final String pairedVersion;

    public ArrayList<String> getApkPaths() {
        return apkPaths;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public ArrayList<String> getPackageNames() {
        return packageNames;
    }

    public String getPairedVersion() {
        return pairedVersion;
    }

    public String getRestorePath() {
        return restorePath;
    }

    public ArrayList<String> getTypes() {
        return types;
    }
}
