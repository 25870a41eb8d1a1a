package com.oplus.foundation.activity;

import com.oplus.foundation.activity.view.TransferRecyclerView;

/**
 * Brings a data list back to its top (on a tap on the status bar), the rows above binding as they
 * come into view.
 */
public class PreloadTask {
    private final TransferRecyclerView recyclerView;

    public PreloadTask(TransferRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * The scroll is animated, not a jump. A null list is ignored.
     */
    public void start() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
