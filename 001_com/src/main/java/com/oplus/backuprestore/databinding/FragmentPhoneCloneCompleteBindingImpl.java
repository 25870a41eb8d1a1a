/*
 * Builds the report page binding: mapBindings fills seven slots, the root at 0 and the six views
 * with ids at their sViewsWithIds indexes, which go to the base class in slot order. The root's
 * layout tag is cleared, the binding is stored as the root's tag and everything is invalidated.
 * With no variables or expressions, a rebind only resets the dirty flag.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.backuprestore.R;

public class FragmentPhoneCloneCompleteBindingImpl extends FragmentPhoneCloneCompleteBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.complete_summary, 1);
        sViewsWithIds.put(R.id.phone_clone_complete_item_list, 2);
        sViewsWithIds.put(R.id.complete_float_background, 3);
        sViewsWithIds.put(R.id.complete_float_header, 4);
        sViewsWithIds.put(R.id.complete_float_divider, 5);
        sViewsWithIds.put(R.id.complete_button, 6);
    }

    public FragmentPhoneCloneCompleteBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentPhoneCloneCompleteBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root is cast only to View, so any root type fits; the six views must have the cast
        // types or this throws.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (COUIRecyclerView) bindings[2]
            , (View) bindings[3]
            , (TextView) bindings[4]
            , (View) bindings[5]
            , (COUIButton) bindings[6]
            );
        ((View) bindings[0]).setTag(null);
        // Lets the library find this binding again from the root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Takes any variable and keeps nothing.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with all bits set; invalidateAll in the constructor lowers it to 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
