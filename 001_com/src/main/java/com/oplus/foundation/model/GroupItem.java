package com.oplus.foundation.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of a selectable data list (e.g. "applications" with its apps as children).
 */
public class GroupItem {
    public String id;
    public boolean isFileType;
    public boolean checked;
    public boolean disabled;
    public List<DataItem> dataList = new ArrayList<>();
    /** Number of children counted for the group (reset with the list). */
    public int childSize;
    /** Values the list keeps with the group (e.g. what its screen put there). */
    public Bundle extras;

    public GroupItem(String id) {
        this(id, false);
    }

    public GroupItem(String id, boolean isFileType) {
        this.id = id;
        this.isFileType = isFileType;
    }
}
