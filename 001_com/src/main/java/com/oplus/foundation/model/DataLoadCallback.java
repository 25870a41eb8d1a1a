package com.oplus.foundation.model;

import java.util.ArrayList;

/**
 * Told how the data list of a choose-data screen loads: its groups first (onDataInit), updates
 * while it loads and the whole list at the end.
 */
public interface DataLoadCallback {
    /**
     * BackupTaskManager calls it from start(), on the thread that called start().
     */
    void onLoadStart();

    void onDataInit(ArrayList<GroupItem> groups);

    void onLoadPartComplete(ArrayList<GroupItem> groups);

    void onLoadCompleted(ArrayList<GroupItem> groups);
}
