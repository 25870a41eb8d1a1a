/*
 * Maps the wallet detail layout's views from a tree into array slots, passes four of them to the
 * parent fields, and keeps the included app-bar binding and the root layout. A dirty flag marks a
 * pending rebind. invalidateAll, hasPendingBindings, executeBindings and setLifecycleOwner each
 * also act on the included binding. With no variables or observed fields, a rebind only clears the
 * flag and runs the included binding.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;

public class WalletDataDetailLayoutBindingImpl extends WalletDataDetailLayoutBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Six slots: the root at 0, the included app bar at 1, and the four views with ids at 2 to
        // 5; mapBindings must be given the same count.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {1},
            new int[] {R.layout.appbar_with_divider_layout});
        sViewsWithIds = new SparseIntArray();
        // Example: not_support_list_view lands in slot 5, which the constructor casts to ListView
        // and passes first.
        sViewsWithIds.put(R.id.support_title, 2);
        sViewsWithIds.put(R.id.support_list_view, 3);
        sViewsWithIds.put(R.id.not_support_title, 4);
        sViewsWithIds.put(R.id.not_support_list_view, 5);
    }
    // all bits set: everything is dirty until the first executeBindings
    public long mDirtyFlags = 0xffffffffffffffffL;
    @Nullable
    public final AppbarWithDividerLayoutBinding appbarWithDivider;
    @NonNull
    public final LinearLayout rootLayout;

    public WalletDataDetailLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public WalletDataDetailLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed from 5 down to 2 to match the parent's parameter order; swapping 3 and
        // 5 would swap the two list fields with no cast error, since both are ListView.
        super(bindingComponent, root, 0
            , (ListView) bindings[5]
            , (TextView) bindings[4]
            , (ListView) bindings[3]
            , (TextView) bindings[2]
            );
        this.appbarWithDivider = (AppbarWithDividerLayoutBinding) bindings[1];
        setContainedBinding(this.appbarWithDivider);
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's tag is cleared, then setRootTag records this binding on the root view so
        // later lookups from that view find it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // The field initializer has already set every flag bit; this resets the flags to 1 and
        // schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // The included app bar is invalidated too, so a single rebind refreshes both.
        appbarWithDivider.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the included binding is reported as pending here as well.
        if (appbarWithDivider.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is accepted and nothing is kept.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Only the included binding has work to run once the flag is cleared.
        ViewDataBinding.executeBindingsOn(appbarWithDivider);
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same owner, so both observe with one lifecycle.
        this.appbarWithDivider.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change is ever reported as needing a rebind.
        return false;
    }
}
