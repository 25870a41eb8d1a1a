/*
 * Builds the rest screen binding: mapBindings fills nine slots, the root at 0 and the eight views
 * with ids at their sViewsWithIds indexes, which go to the base class in that order. The root is
 * then untagged through rootBackground, stored as this binding's root, and invalidated. No
 * variables or expressions exist, so executeBindings only clears the dirty flag.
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

import com.oplus.backuprestore.R;
import com.oplus.phoneclone.rest.RestProgressView;

public class ActivityPhoneCloneRestBindingImpl extends ActivityPhoneCloneRestBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // No id for the root is listed: it reaches slot 0 as the layout's root and becomes
        // rootBackground.
        sViewsWithIds.put(R.id.top_title, 1);
        sViewsWithIds.put(R.id.head_main_title, 2);
        sViewsWithIds.put(R.id.head_sub_title, 3);
        sViewsWithIds.put(R.id.circle_layout, 4);
        sViewsWithIds.put(R.id.progress_view, 5);
        sViewsWithIds.put(R.id.head_progress_num, 6);
        sViewsWithIds.put(R.id.head_progress_unit, 7);
        sViewsWithIds.put(R.id.bottom_tip, 8);
    }

    public ActivityPhoneCloneRestBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityPhoneCloneRestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (RelativeLayout) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (RelativeLayout) bindings[4]
            , (RestProgressView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            );
        // rootBackground is slot 0, so this clears the root's layout tag just as the other
        // bindings do through bindings[0].
        this.rootBackground.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules a later pass of executeBindings, which only resets mDirtyFlags.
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
        // Accepts any variable id and drops the value.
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
     * All ones at first; invalidateAll in the constructor leaves 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
