/*
 * Binds one notice row: mapBindings places the six views with ids at their sViewsWithIds indexes,
 * and setNotice stores the notice and sets the expand arrow at once. Nothing is bound in a later
 * pass: executeBindings is empty and hasPendingBindings is always false, so texts and icon are set
 * by whoever holds the binding.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.rotateview.COUIRotateView;
import com.oplus.backuprestore.R;
import com.oplus.foundation.activity.view.CardSelectedItemView;

import notice.NoticeInfo;

/**
 * Binding for expandable_list_group_item_notice: a notice of a transfer record (icon, title,
 * description, expand arrow) on its card, with the gap above it.
 */
public class ExpandableListGroupItemNoticeBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.head_title, 1);
        sViewsWithIds.put(R.id.item_layout, 2);
        sViewsWithIds.put(R.id.iv_icon, 3);
        sViewsWithIds.put(R.id.tv_title, 4);
        sViewsWithIds.put(R.id.tv_desc, 5);
        sViewsWithIds.put(R.id.expand_indicator, 6);
    }

    @NonNull
    public final View headTitle;
    @NonNull
    public final CardSelectedItemView itemLayout;
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvDesc;
    @NonNull
    public final COUIRotateView expandIndicator;

    @Nullable
    private NoticeInfo mNotice;

    public ExpandableListGroupItemNoticeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 for the root, 1 to 6 for the ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private ExpandableListGroupItemNoticeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        headTitle = (View) bindings[1];
        itemLayout = (CardSelectedItemView) bindings[2];
        ivIcon = (ImageView) bindings[3];
        tvTitle = (TextView) bindings[4];
        tvDesc = (TextView) bindings[5];
        expandIndicator = (COUIRotateView) bindings[6];
        root.setTag(null);
        setRootTag(root);
    }

    /** The notice the row shows; the adapter puts its texts and icon in. */
    public void setNotice(@Nullable NoticeInfo notice) {
        mNotice = notice;
        // VISIBLE only for a non-null notice whose isExpandable() is true; a null or
        // non-expandable notice gives GONE, so the arrow takes no space. Done here at once rather
        // than in a rebind.
        expandIndicator.setVisibility(notice != null && notice.isExpandable() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void invalidateAll() {
        // Only schedules a pass; since executeBindings is empty, no view changes from it.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // False for every id; the notice goes in only through setNotice.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
