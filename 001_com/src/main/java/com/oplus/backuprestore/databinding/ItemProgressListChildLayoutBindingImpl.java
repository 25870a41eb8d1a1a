/*
 * Binds one child row of the progress list to an IItem. setItemData or setVariable stores the
 * item, sets flag 0x1 and requests a rebind. executeBindings then reads the subtitle, description
 * and color through the root view's context, and writes the icon, check state, summary text,
 * summary color and title. The flags are read and written under a lock on the binding, and
 * invalidateAll sets 0x2 to force a full pass.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.backuprestore.R;

public class ItemProgressListChildLayoutBindingImpl extends ItemProgressListChildLayoutBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids map to slots 5 to 9. Slots 1 to 4 are the bound views, and slot 0 is the root card
        // view itself, so no separate root field is kept.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.item_view, 5);
        sViewsWithIds.put(R.id.end_indicator, 6);
        sViewsWithIds.put(R.id.state_img, 7);
        sViewsWithIds.put(R.id.child_title_layout, 8);
        sViewsWithIds.put(R.id.item_divider, 9);
    }
    // To support hasPendingBindings()
    public long mDirtyFlags = -1L;
    public ItemProgressListChildLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots, indices 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public ItemProgressListChildLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root is passed as itemCardView from slot 0. The lottie and layout slots are passed
        // in but never touched here.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (com.oplus.foundation.activity.view.CardSelectedItemView) bindings[0]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[5]
            , (com.garberex.appcompat.checkbox.COUICheckBox) bindings[2]
            , (com.airbnb.lottie.LottieAnimationView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        this.itemIcon.setTag(null);
        this.itemCardView.setTag(null);
        this.itemCheckBox.setTag(null);
        this.itemSummary.setTag(null);
        this.itemTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 drops any pending 0x1, which is harmless because 0x2 alone passes
                // the 0x3 mask.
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
        // Id 3 matches the id reported by setItemData through notifyPropertyChanged; other ids
        // return false.
        if (3 == variableId) {
            setItemData((com.oplus.foundation.activity.adapter.bean.IItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemData(@Nullable com.oplus.foundation.activity.adapter.bean.IItem ItemData) {
        this.mItemData = ItemData;
        synchronized(this) {
            // Guarded by the same lock as the read-and-clear in executeBindings, so the bit cannot
            // be lost.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.oplus.foundation.activity.adapter.bean.IItem itemData = this.mItemData;
        java.lang.String getDescription = null;
        // Stays 0 when the item is null; setTextColor(0) then applies the ARGB value 0, which is
        // fully transparent.
        int getColor = 0;
        java.lang.String getSubtitle = null;

        if ((dirtyFlags & 0x3L) != 0) {

                // With a null item, subtitle and description stay null, so both text views are set
                // to null text.
                if (itemData != null) {
                    // read itemData.getSubtitle(this.getRoot().getContext())
                    getSubtitle = itemData.getSubtitle(this.getRoot().getContext());
                    // read itemData.getDescription(this.getRoot().getContext())
                    getDescription = itemData.getDescription(this.getRoot().getContext());
                    // read itemData.getColor(this.getRoot().getContext())
                    getColor = itemData.getColor(this.getRoot().getContext());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Icon and check-state helpers are called even when itemData is null.
            com.oplus.phoneclone.utils.IconBindingUtils.bindItemSrc(this.itemIcon, itemData, 0);
            com.oplus.phoneclone.utils.IconBindingUtils.bindCheckState(this.itemCheckBox, itemData);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemSummary, getDescription);
            // Runs whenever the mask matches, so the color is reset on every pass, including the
            // first one after invalidateAll.
            this.itemSummary.setTextColor(getColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemTitle, getSubtitle);
        }
    }
}
