/*
 * Binds an inflated old-phone card. mapBindings collects the root and six views with ids into a
 * seven-slot array, and the constructor hands them to the base fields, with the root itself
 * becoming the container field. With no variables or observed fields, the dirty flag only tracks
 * whether a rebind was requested, and executeBindings just clears it.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

public class ViewSelectOldPhoneCardBindingImpl extends ViewSelectOldPhoneCardBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The ids take slots 1 to 6 in the card's order, from the Android row to the options row;
        // slot 0 is the root.
        sViewsWithIds.put(R.id.support_android, 1);
        sViewsWithIds.put(R.id.support_iphone, 2);
        sViewsWithIds.put(R.id.hyb, 3);
        sViewsWithIds.put(R.id.divide_view4, 4);
        sViewsWithIds.put(R.id.iphone_cloud, 5);
        sViewsWithIds.put(R.id.options, 6);
    }

    public ViewSelectOldPhoneCardBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ViewSelectOldPhoneCardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots map to fields as follows: divideView4 takes slot 4, hyb slot 3 and
        // supportAndroid slot 1. A slot change in the id map must be mirrored here, or a cast
        // fails or a field points at the wrong row.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (View) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            );
        // The container is the root from slot 0, so this clears the root's binding tag.
        this.container.setTag(null);
        setRootTag(root);
        // listeners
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
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
