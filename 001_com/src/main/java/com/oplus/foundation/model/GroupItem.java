package com.oplus.foundation.model;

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

    public GroupItem(String id) {
        this(id, false);
    }

    public GroupItem(String id, boolean isFileType) {
        this.id = id;
        this.isFileType = isFileType;
    }
}
