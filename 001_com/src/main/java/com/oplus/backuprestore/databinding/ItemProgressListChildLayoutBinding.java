/*
 * Abstract binding for item_progress_list_child_layout that holds final references to ten views of
 * a list child row and a nullable IItem. Filling the views from the item is left to the class that
 * implements setItemData. The static inflate creates the concrete binding through
 * DataBindingUtil.inflate for this layout id, and the protected constructor sets every view field
 * once.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.oplus.backuprestore.R;
import com.oplus.foundation.activity.adapter.bean.IItem;
import com.oplus.foundation.activity.view.CardSelectedItemView;

/**
 * Binding for item_progress_list_child_layout: a child row of a list group (icon, check box,
 * name, summary in the item's colour, state image).
 */
public abstract class ItemProgressListChildLayoutBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout childTitleLayout;
    @NonNull
    public final FrameLayout endIndicator;
    @NonNull
    public final ImageView itemIcon;
    @NonNull
    public final CardSelectedItemView itemCardView;
    @NonNull
    public final ImageView itemDivider;
    @NonNull
    public final RelativeLayout itemView;
    @NonNull
    public final COUICheckBox itemCheckBox;
    /**
     * stateImg is a LottieAnimationView, so the state image can be an animation as well as a still
     * picture.
     */
    @NonNull
    public final LottieAnimationView stateImg;
    @NonNull
    public final TextView itemSummary;
    @NonNull
    public final TextView itemTitle;

    /**
     * Nullable; readers must allow for no item having been set.
     */
    @Nullable
    protected IItem mItemData;

    /**
     * Views are stored in parameter order under the same names, so a subclass must keep this
     * order.
     */
    protected ItemProgressListChildLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            RelativeLayout childTitleLayout, FrameLayout endIndicator, ImageView itemIcon,
            CardSelectedItemView itemCardView, ImageView itemDivider, RelativeLayout itemView,
            COUICheckBox itemCheckBox, LottieAnimationView stateImg, TextView itemSummary, TextView itemTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.childTitleLayout = childTitleLayout;
        this.endIndicator = endIndicator;
        this.itemIcon = itemIcon;
        this.itemCardView = itemCardView;
        this.itemDivider = itemDivider;
        this.itemView = itemView;
        this.itemCheckBox = itemCheckBox;
        this.stateImg = stateImg;
        this.itemSummary = itemSummary;
        this.itemTitle = itemTitle;
    }

    public abstract void setItemData(@Nullable IItem itemData);

    @NonNull
    public static ItemProgressListChildLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // The return type is inferred by DataBindingUtil.inflate, and attachToRoot true adds the
        // row to root.
        return DataBindingUtil.inflate(inflater, R.layout.item_progress_list_child_layout, root, attachToRoot);
    }
}
