/*
 * Binds one report group row to its views. A caller hands an IReportGroupItem to setReportItemData
 * or setVariable, which stores it, sets a dirty bit and requests a rebind. executeBindings later
 * reads the item's subtitle, report text and summary using the root view's context, and pushes
 * them into the text views along with the rotate state and the icon. The dirty bits are shared
 * between these paths and are guarded by locking on the binding itself: 0x1 means the item
 * changed, and 0x2 means everything was invalidated.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.backuprestore.R;

public class ItemParentPhoneCloneReportBindingImpl extends ItemParentPhoneCloneReportBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 6 to 11 of the bindings array that mapBindings fills. Slots 0 to
        // 5 are not listed here; they hold the views with bound values, whose tags the constructor
        // clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.report_item_background, 6);
        sViewsWithIds.put(R.id.group_title_layout, 7);
        sViewsWithIds.put(R.id.report_item_operation_view, 8);
        sViewsWithIds.put(R.id.report_item_update_button, 9);
        sViewsWithIds.put(R.id.report_item_arrow, 10);
        sViewsWithIds.put(R.id.item_divider, 11);
    }
    @NonNull
    public final com.garberex.appcompat.grid.COUIPercentWidthConstraintLayout rootView;
    // To support hasPendingBindings()
    public long mDirtyFlags = -1L;
    public ItemParentPhoneCloneReportBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 12 slots, indices 0 to 11, which matches the highest index registered in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public ItemParentPhoneCloneReportBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable local fields, so nothing calls onFieldChange with a real field. Each
        // cast must match the slot the layout gives that view, or the constructor throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (com.garberex.appcompat.rotateview.COUIRotateView) bindings[5]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (com.oplus.foundation.activity.view.CardSelectedItemView) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (com.garberex.appcompat.button.COUIButton) bindings[9]
            );
        // Clears the tags that mapBindings used to find these views, so later code reading view
        // tags does not see them.
        this.expandRotateView.setTag(null);
        this.rootView = (com.garberex.appcompat.grid.COUIPercentWidthConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        this.reportItemIcon.setTag(null);
        this.reportItemSummary.setTag(null);
        this.reportItemText.setTag(null);
        this.reportItemTitle.setTag(null);
        // Stores this binding on the root view, so the binding can be looked up from that view
        // later.
        setRootTag(root);
        // Sets flag 0x2, so the first executeBindings passes the 0x3 mask even if no item was ever
        // set, and writes null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; dropping a pending 0x1 is harmless because 0x2 alone
                // passes the same 0x3 test.
                mDirtyFlags = 0x2L;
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
        // Id 3 is the same id that setReportItemData reports through notifyPropertyChanged. Any
        // other id returns false, telling the caller this layout has no such variable.
        if (3 == variableId) {
            setReportItemData((com.oplus.foundation.activity.adapter.bean.IReportGroupItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setReportItemData(@Nullable com.oplus.foundation.activity.adapter.bean.IReportGroupItem ItemData) {
        this.mItemData = ItemData;
        synchronized(this) {
            // Takes the same lock that executeBindings uses to read and clear the flags, so a bit
            // set during a pass is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and clears the flags in one locked step; a setter called after this sets a
            // fresh bit and requests another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.oplus.foundation.activity.adapter.bean.IReportGroupItem itemData = this.mItemData;
        java.lang.String getSummary = null;
        java.lang.String getReportText = null;
        java.lang.String getSubtitle = null;

        // The mask covers both flags. For example, after only setReportItemData the flags are 0x1,
        // 0x1 & 0x3 = 1, and the views are refreshed.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null item the three strings stay null, so the text views get null text,
                // while the icon and rotate helpers below still receive the null item.
                if (itemData != null) {
                    // read itemData.getSubtitle(this.getRoot().getContext())
                    getSubtitle = itemData.getSubtitle(this.getRoot().getContext());
                    // read itemData.getReportText(this.getRoot().getContext())
                    getReportText = itemData.getReportText(this.getRoot().getContext());
                    // read itemData.getSummary(this.getRoot().getContext())
                    getSummary = itemData.getSummary(this.getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.oplus.phoneclone.utils.IconBindingUtils.bindRotateState(this.expandRotateView, itemData);
            com.oplus.phoneclone.utils.IconBindingUtils.bindItemSrc(this.reportItemIcon, itemData, 0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reportItemSummary, getSummary);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reportItemText, getReportText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.reportItemTitle, getSubtitle);
        }
    }
}
