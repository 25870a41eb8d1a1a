/*
 * Resolves the update screen's views from a view tree, wires in an included app-bar binding, and
 * keeps a dirty flag that marks a pending rebind. The static tables tell mapBindings which array
 * slot each view lands in, and the constructor hands slots 2 to 9 to the parent fields.
 * invalidateAll, hasPendingBindings, executeBindings and setLifecycleOwner each also act on the
 * included binding, so the two stay in step. No variables or observed fields are bound, so running
 * bindings only clears the flag and runs the included binding.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.grid.COUIPercentWidthConstraintLayout;
import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBinding;
import com.oplus.foundation.activity.view.DividerView;
import com.oplus.foundation.activity.view.TransferRecyclerView;

public class UncompatAppsUpdateActivityLayoutBindingImpl extends UncompatAppsUpdateActivityLayoutBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots: 0 is the root, 1 the included app bar, and 2 to 9 the views with ids; this
        // size must equal the count passed to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        // The include sits under the root, slot 0, and its binding is stored in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"appbar_with_divider_layout"},
            new int[] {1},
            new int[] {R.layout.appbar_with_divider_layout});
        sViewsWithIds = new SparseIntArray();
        // Each id maps to a slot in the bindings array; for example bottom_button goes to 9, which
        // the constructor casts to COUIButton.
        sViewsWithIds.put(R.id.top_layout, 2);
        sViewsWithIds.put(R.id.top_title, 3);
        sViewsWithIds.put(R.id.top_summary, 4);
        sViewsWithIds.put(R.id.divider_view, 5);
        sViewsWithIds.put(R.id.recycler_view, 6);
        sViewsWithIds.put(R.id.bottom_divider, 7);
        sViewsWithIds.put(R.id.bottom_button_layout, 8);
        sViewsWithIds.put(R.id.bottom_button, 9);
    }
    @Nullable
    public final AppbarWithDividerLayoutBinding appbarWithDivider;
    @NonNull
    public final RelativeLayout rootLayout;

    public UncompatAppsUpdateActivityLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and returns the filled array that the other constructor
        // consumes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public UncompatAppsUpdateActivityLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields; arguments follow the parent constructor's order rather than slot
        // order, so slot 4 becomes the summary and slot 3 the title.
        super(bindingComponent, root, 0
            , (COUIButton) bindings[9]
            , (RelativeLayout) bindings[8]
            , (View) bindings[7]
            , (DividerView) bindings[5]
            , (TransferRecyclerView) bindings[6]
            , (COUIPercentWidthConstraintLayout) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        this.appbarWithDivider = (AppbarWithDividerLayoutBinding) bindings[1];
        // Links the included binding to this one as its container.
        setContainedBinding(this.appbarWithDivider);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Field initializers have already set mDirtyFlags to all ones by this point; invalidateAll
        // replaces that with 1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Invalidating the included app bar as well means its bindings are re-run on the same
        // rebind.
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
        // Pending work in the included binding counts as pending here, even when this binding's
        // own flag is clear.
        if (appbarWithDivider.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored; every variable id is reported as accepted.
        return true;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flag is cleared first; with no expressions here, the only remaining work is the
            // included binding.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(appbarWithDivider);
    }
    // all bits set: everything is dirty until the first executeBindings
    public long mDirtyFlags = 0xffffffffffffffffL;
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner down so the included binding observes with this screen's
        // lifecycle.
        this.appbarWithDivider.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so no change here ever triggers a rebind.
        return false;
    }
}
