/*
 * Binds one child row to an UnsupportChildItem: setItem stores the item, marks the binding dirty
 * and asks for a rebind, and executeBindings later writes the item's description into the text
 * view. mDirty is the only pending flag: set by setItem and invalidateAll, cleared by
 * executeBindings.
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
import com.oplus.foundation.activity.view.CardSelectedItemView;

import expandable.UnsupportChildItem;

/**
 * Binding for expandable_list_child_item_unsupport: the description under an expanded notice.
 */
public class ExpandableListChildItemUnsupportBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.item_layout, 0);
        sViewsWithIds.put(R.id.tv_child_desc, 1);
    }

    @NonNull
    public final CardSelectedItemView itemLayout;
    @NonNull
    public final TextView tvChildDesc;

    @Nullable
    private UnsupportChildItem mItem;
    /**
     * True from the start, so the binding counts as pending before any item is set, though the
     * constructor requests no rebind.
     */
    private boolean mDirty = true;

    public ExpandableListChildItemUnsupportBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private ExpandableListChildItemUnsupportBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        itemLayout = (CardSelectedItemView) bindings[0];
        tvChildDesc = (TextView) bindings[1];
        root.setTag(null);
        setRootTag(root);
    }

    public void setItem(@Nullable UnsupportChildItem item) {
        mItem = item;
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // False for every id, so a generic setVariable call sets nothing; the item goes in only
        // through setItem.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before mItem is read, so a setItem landing during this pass marks the
            // binding dirty again and the next pass shows the newer item.
            mDirty = false;
        }
        // A null item gives null text, which TextView shows as empty.
        tvChildDesc.setText(mItem == null ? null : mItem.getDesc());
    }
}
