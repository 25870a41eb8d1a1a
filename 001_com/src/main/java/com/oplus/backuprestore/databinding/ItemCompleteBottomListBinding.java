/*
 * Concrete binding for a layout with two text views. The static table maps their ids to indexes 1
 * and 2 of the array that mapBindings fills, and the constructor reads them from there into final
 * fields. Nothing is bound to data, so the rebind methods do no work and setVariable declines
 * every id.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

/**
 * Binding for item_complete_bottom_list: one entry under the report list (a title and a line
 * under it); the report shows it only when it has something to say.
 */
public class ItemCompleteBottomListBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.bottom_list_title, 1);
        sViewsWithIds.put(R.id.bottom_list_summary, 2);
    }

    @NonNull
    public final TextView bottomListTitle;
    @NonNull
    public final TextView bottomListSummary;

    public ItemCompleteBottomListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the array size: index 0 for the root plus the two mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private ItemCompleteBottomListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        bottomListTitle = (TextView) bindings[1];
        bottomListSummary = (TextView) bindings[2];
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
        // Keeps no dirty flags, so it only asks the base class for a rebind, and that rebind has
        // nothing to update.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for each id because the binding has no variables.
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
