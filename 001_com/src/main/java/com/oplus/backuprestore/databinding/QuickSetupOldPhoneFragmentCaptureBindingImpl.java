/*
 * Concrete binding for the scan layout. The static table gives the seven view ids the indexes 1 to
 * 7 of the array that mapBindings fills, with the root FrameLayout at index 0. The constructor
 * casts each entry to its view type for the base constructor. No variables or observed fields
 * exist, so the dirty flag only records whether a rebind is pending.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.oplus.phoneclone.widget.ScanView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

public class QuickSetupOldPhoneFragmentCaptureBindingImpl extends QuickSetupOldPhoneFragmentCaptureBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.camera_view, 1);
        sViewsWithIds.put(R.id.scan_anim_view, 2);
        sViewsWithIds.put(R.id.point_container, 3);
        sViewsWithIds.put(R.id.panel_layout, 4);
        sViewsWithIds.put(R.id.scan_title, 5);
        sViewsWithIds.put(R.id.pin_code_button, 6);
        sViewsWithIds.put(R.id.cancel_button, 7);
    }

    public QuickSetupOldPhoneFragmentCaptureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus seven ids. Null is passed as the table of included layouts, so no
        // include is mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private QuickSetupOldPhoneFragmentCaptureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , (ScanView) bindings[2]
            , (FrameLayout) bindings[3]
            , (LinearLayout) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            );
        ((FrameLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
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
            // The flag is read under the same lock that invalidateAll and executeBindings use to
            // write it.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and drops the value; there is no field to keep it.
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
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
