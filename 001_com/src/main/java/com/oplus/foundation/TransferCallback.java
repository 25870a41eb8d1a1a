package com.oplus.foundation;

import android.os.Bundle;

import com.oplus.foundation.activity.adapter.BaseAdapter;

/**
 * Progress events of a running backup, restore or transfer, handed to the list that shows them.
 * Each bundle carries the item's "type" and, as they change, "state", "maxCount",
 * "completedCount", "subTitle" and "appPackageName".
 */
public interface TransferCallback {

    /**
     * The item of this type is about to run.
     */
    void initItem(Bundle bundle);

    /**
     * The item of the bundle's type has started.
     */
    void startItem(Bundle bundle);

    /**
     * Progress of a running item, such as its counts, state or subtitle.
     */
    void updateItem(Bundle bundle);

    /**
     * Progress of one application inside the application group.
     */
    void updateAppItem(Bundle bundle);

    /**
     * The item of the bundle's type has ended.
     */
    void completeItem(Bundle bundle);

    /**
     * The whole task has ended.
     */
    void completeAllItem(Bundle bundle);

    void setExtras(Bundle extras);

    /**
     * Whether an empty list may be shown while nothing has arrived yet.
     */
    boolean canShowEmpty();

    void setLoading(boolean loading);

    /**
     * Binds the list row at this position to the holder.
     */
    void bindViewHolder(BaseAdapter.ProgressViewHolder holder, int position);
}
