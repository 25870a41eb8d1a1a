/*
 * Declares the typed binding for R.layout.item_phone_clone_complete_function. It exposes an empty
 * view and six included sub-bindings: one history report list and five
 * ItemCompleteBottomListBinding panels. The static inflate and bind overloads that take no
 * component supply DataBindingUtil.getDefaultComponent() and delegate to the variant that takes
 * one. That variant passes the layout id to inflateInternal or bind, and the returned object is
 * cast to this type.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

/**
 * This class is a databinding class bind to R.layout.item_phone_clone_complete_function
 */
public abstract class ItemPhoneCloneCompleteFunctionBinding extends ViewDataBinding {
    @NonNull
    public final ItemHistoryReportListBinding historyReportList;
    @NonNull
    public final View completeEmptyView;
    @NonNull
    public final ItemCompleteBottomListBinding notSupportUAppTip;
    @NonNull
    public final ItemCompleteBottomListBinding necessaryAppPanel;
    @NonNull
    public final ItemCompleteBottomListBinding notSupportCloneData;
    @NonNull
    public final ItemCompleteBottomListBinding wechatGuideView;
    @NonNull
    public final ItemCompleteBottomListBinding walletAppInfo;

    /**
     * Arguments are positional and come in a different order from the field declarations. Five of
     * them share the type ItemCompleteBottomListBinding, so swapping two in a subclass call
     * compiles but wires the wrong panel to the wrong field.
     */
    public ItemPhoneCloneCompleteFunctionBinding(Object _bindingComponent, View _root, int _localFieldCount
        , @NonNull android.view.View completeEmptyView
        , @NonNull com.oplus.backuprestore.databinding.ItemHistoryReportListBinding historyReportList
        , @NonNull com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding necessaryAppPanel
        , @NonNull com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding notSupportCloneData
        , @NonNull com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding notSupportUAppTip
        , @NonNull com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding walletAppInfo
        , @NonNull com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding wechatGuideView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.completeEmptyView = completeEmptyView;
        this.historyReportList = historyReportList;
        this.necessaryAppPanel = necessaryAppPanel;
        this.notSupportCloneData = notSupportCloneData;
        this.notSupportUAppTip = notSupportUAppTip;
        this.walletAppInfo = walletAppInfo;
        this.wechatGuideView = wechatGuideView;
    }

    @NonNull
    public static ItemPhoneCloneCompleteFunctionBinding inflate(@NonNull LayoutInflater inflater) {
         // Inflates with no parent, through the component overload, using the default binding
         // component.
         return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemPhoneCloneCompleteFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
            boolean attachToRoot) {
        // When attachToRoot is true, the inflated view is added to root; when false, root only
        // supplies layout parameters and may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Deprecated
    public static ItemPhoneCloneCompleteFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
         boolean attachToRoot, @Nullable Object bindingComponent) {
        // The layout id fixed here is what selects the concrete binding class; the unchecked
        // generic call returns it already cast.
        return ViewDataBinding.<ItemPhoneCloneCompleteFunctionBinding>inflateInternal(inflater, R.layout.item_phone_clone_complete_function,
                    root, attachToRoot, bindingComponent);
    }

    @NonNull
    @Deprecated
    public static ItemPhoneCloneCompleteFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes a null parent and false, so the view is inflated detached and without parent
        // layout parameters.
        return ViewDataBinding.<ItemPhoneCloneCompleteFunctionBinding>inflateInternal(inflater, R.layout.item_phone_clone_complete_function,
                    null, false, bindingComponent);
    }

    @NonNull
    public static ItemPhoneCloneCompleteFunctionBinding bind(@NonNull View view) {
        // The view must come from item_phone_clone_complete_function, because the layout id passed
        // in the next overload decides how it is bound.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @SuppressWarnings("deprecation")
    @NonNull
    @Deprecated
    public static ItemPhoneCloneCompleteFunctionBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast assumes the binding returned for this layout id is of this type.
        return (ItemPhoneCloneCompleteFunctionBinding)bind(bindingComponent, view, R.layout.item_phone_clone_complete_function);
    }
}
