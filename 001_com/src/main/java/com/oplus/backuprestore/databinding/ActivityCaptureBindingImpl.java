/*
 * Builds the scan screen binding from an inflated view: mapBindings finds the seven views with ids
 * and puts each at its sViewsWithIds index, the root at 0. The toolbar view is wrapped in its own
 * binding, then the root's layout tag is cleared and the binding stored as the root's tag. With no
 * variables or expressions, a rebind only clears the dirty flag.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.TextureView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.phoneclone.widget.ScanView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

public class ActivityCaptureBindingImpl extends ActivityCaptureBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No include is declared for mapBindings, so the toolbar_layout view is picked up by id
        // like any other and wrapped by CaptureToolbarLayoutBinding.bind.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.camera_view, 1);
        sViewsWithIds.put(R.id.scan_view, 2);
        sViewsWithIds.put(R.id.scan_title, 3);
        sViewsWithIds.put(R.id.scan_sub_tips, 4);
        sViewsWithIds.put(R.id.manual_scan_tips, 5);
        sViewsWithIds.put(R.id.btn_change_to_pin, 6);
        sViewsWithIds.put(R.id.toolbar_layout, 7);
    }

    public ActivityCaptureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityCaptureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts fix the view types: a view under one of these ids of another type throws
        // ClassCastException here, and the toolbar_layout view must be an AppBarLayout.
        super(bindingComponent, root, 0
            , (TextureView) bindings[1]
            , (ScanView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (Button) bindings[6]
            , CaptureToolbarLayoutBinding.bind((View) bindings[7])
            );
        ((FrameLayout) bindings[0]).setTag(null);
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
     * Starts with all bits set, but the constructor's invalidateAll brings it to 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
