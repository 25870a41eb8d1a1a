/*
 * Abstract binding for item_parent_phone_clone_report that holds final references to eleven views
 * of a report group row and a nullable IReportGroupItem. How the item reaches the views is left to
 * the class that implements setReportItemData. The static inflate goes through
 * DataBindingUtil.inflate, which creates the concrete binding for this layout id. The protected
 * constructor sets the views once, so a caller that keeps the binding always sees the same views.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.rotateview.COUIRotateView;
import com.oplus.backuprestore.R;
import com.oplus.foundation.activity.adapter.bean.IReportGroupItem;
import com.oplus.foundation.activity.view.CardSelectedItemView;

/**
 * Binding for item_parent_phone_clone_report: a group row of the new phone's report (icon, name,
 * summary, report text, and the expand arrow, the details arrow and the update button).
 */
public abstract class ItemParentPhoneCloneReportBinding extends ViewDataBinding {
    @NonNull
    public final COUIRotateView expandRotateView;
    @NonNull
    public final RelativeLayout groupTitleLayout;
    @NonNull
    public final ImageView itemDivider;
    @NonNull
    public final ImageView reportItemArrow;
    @NonNull
    public final CardSelectedItemView reportItemBackground;
    @NonNull
    public final ImageView reportItemIcon;
    @NonNull
    public final LinearLayout reportItemOperationView;
    @NonNull
    public final TextView reportItemSummary;
    @NonNull
    public final TextView reportItemText;
    @NonNull
    public final TextView reportItemTitle;
    @NonNull
    public final COUIButton reportItemUpdateButton;

    /**
     * Nullable, so code that reads it has to handle the state where no group item was set.
     */
    @Nullable
    protected IReportGroupItem mItemData;

    /**
     * Each view argument is stored in the field of the same name, and a subclass must pass them in
     * this order.
     */
    protected ItemParentPhoneCloneReportBinding(Object _bindingComponent, View _root, int _localFieldCount,
            COUIRotateView expandRotateView, RelativeLayout groupTitleLayout, ImageView itemDivider,
            ImageView reportItemArrow, CardSelectedItemView reportItemBackground, ImageView reportItemIcon,
            LinearLayout reportItemOperationView, TextView reportItemSummary, TextView reportItemText,
            TextView reportItemTitle, COUIButton reportItemUpdateButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.expandRotateView = expandRotateView;
        this.groupTitleLayout = groupTitleLayout;
        this.itemDivider = itemDivider;
        this.reportItemArrow = reportItemArrow;
        this.reportItemBackground = reportItemBackground;
        this.reportItemIcon = reportItemIcon;
        this.reportItemOperationView = reportItemOperationView;
        this.reportItemSummary = reportItemSummary;
        this.reportItemText = reportItemText;
        this.reportItemTitle = reportItemTitle;
        this.reportItemUpdateButton = reportItemUpdateButton;
    }

    /**
     * Accepts null; what is shown for a null item is decided by the implementing class.
     */
    public abstract void setReportItemData(@Nullable IReportGroupItem itemData);

    @NonNull
    public static ItemParentPhoneCloneReportBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // DataBindingUtil.inflate infers its return type from this method's. With attachToRoot
        // true the row is added to root; otherwise root only supplies layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.item_parent_phone_clone_report, root, attachToRoot);
    }
}
