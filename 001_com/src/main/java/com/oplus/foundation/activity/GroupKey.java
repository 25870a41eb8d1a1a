package com.oplus.foundation.activity;

import androidx.annotation.NonNull;

/**
 * A group queued on the {@link TransferBus}: its place in the queue and the title it is found by.
 */
public class GroupKey {
    /**
     * Neither field changes after the key is queued. Without equals or hashCode, two keys with the
     * same fields are still different objects.
     */
    private final int index;
    private final String title;

    public GroupKey(int index, String title) {
        this.index = index;
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    @NonNull
    @Override
    public String toString() {
        return "GroupKey{" + index + ", " + title + "}";
    }
}
