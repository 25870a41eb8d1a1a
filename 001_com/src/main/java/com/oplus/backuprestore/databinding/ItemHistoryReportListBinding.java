/*
 * Concrete binding for a layout holding a heading text and a COUIExpandableRecyclerView. The
 * static table maps the two ids to indexes 1 and 2 of the array that mapBindings fills, and the
 * constructor casts them into final fields. No data is bound, so executeBindings is empty,
 * hasPendingBindings returns false and setVariable rejects every id.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.expandable.COUIExpandableRecyclerView;
import com.oplus.backuprestore.R;

/**
 * Binding for item_history_report_list: the notices of this transfer's record under the report
 * list (a heading and the expandable notice list).
 */
public class ItemHistoryReportListBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.history_report_title, 1);
        sViewsWithIds.put(R.id.history_notice_list, 2);
    }

    @NonNull
    public final TextView historyReportTitle;
    @NonNull
    public final COUIExpandableRecyclerView historyNoticeList;

    public ItemHistoryReportListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root at index 0 and the two mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ItemHistoryReportListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        historyReportTitle = (TextView) bindings[1];
        // The cast requires the view with id history_notice_list to be a
        // COUIExpandableRecyclerView in the layout.
        historyNoticeList = (COUIExpandableRecyclerView) bindings[2];
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is reported as not handled.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
