/*
 * Wires the complete-function layout: two linear layouts, an empty view and six included bindings,
 * with no variables of its own. The work fans out to the children: invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each forward to all six. Each child is
 * registered with setContainedBinding under a local field id from 0 to 5. onFieldChange routes a
 * change from one child to a handler that sets that child's dirty bit. This binding's own flags
 * only record that a pass is due; each pass runs every child's pending bindings.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.oplus.backuprestore.R;

public class ItemPhoneCloneCompleteFunctionBindingImpl extends ItemPhoneCloneCompleteFunctionBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Sized to 9 to match the 9-slot bindings array passed to mapBindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        // All six includes sit inside slot 1, the footer layout. Names, slots and layout ids line
        // up by position: slot 2 becomes necessaryAppPanel, 3 wechatGuideView, 4
        // notSupportCloneData, 5 notSupportUAppTip, 6 walletAppInfo and 7 historyReportList, as
        // the constructor casts show.
        sIncludes.setIncludes(1,
            new String[] {"item_complete_bottom_list", "item_complete_bottom_list", "item_complete_bottom_list", "item_complete_bottom_list", "item_complete_bottom_list", "item_history_report_list"},
            new int[] {2, 3, 4, 5, 6, 7},
            new int[] {com.oplus.backuprestore.R.layout.item_complete_bottom_list,
                com.oplus.backuprestore.R.layout.item_complete_bottom_list,
                com.oplus.backuprestore.R.layout.item_complete_bottom_list,
                com.oplus.backuprestore.R.layout.item_complete_bottom_list,
                com.oplus.backuprestore.R.layout.item_complete_bottom_list,
                com.oplus.backuprestore.R.layout.item_history_report_list});
        sViewsWithIds = new android.util.SparseIntArray();
        // The empty view has no bound value, so it is found by id and stored in slot 8.
        sViewsWithIds.put(R.id.complete_empty_view, 8);
    }
    @NonNull
    public final android.widget.LinearLayout contentLayout;
    @NonNull
    public final android.widget.LinearLayout footerLayout;
    // To support hasPendingBindings()
    public long mDirtyFlags = -1L;
    public ItemPhoneCloneCompleteFunctionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ItemPhoneCloneCompleteFunctionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 6 is the number of local fields, one per included binding. Their ids, as used
        // in onFieldChange, follow the flag mapping below rather than the slot order: 0
        // historyReportList through 5 notSupportUAppTip.
        super(bindingComponent, root, 6
            , (android.view.View) bindings[8]
            , (com.oplus.backuprestore.databinding.ItemHistoryReportListBinding) bindings[7]
            , (com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) bindings[2]
            , (com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) bindings[4]
            , (com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) bindings[5]
            , (com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) bindings[6]
            , (com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) bindings[3]
            );
        // Registers each included binding as contained, so its changes reach onFieldChange under
        // its local field id.
        setContainedBinding(this.historyReportList);
        // Slot 0 is the root linear layout and slot 1 is the footer; their tags are cleared once
        // they are found.
        this.contentLayout = (android.widget.LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.footerLayout = (android.widget.LinearLayout) bindings[1];
        this.footerLayout.setTag(null);
        setContainedBinding(this.necessaryAppPanel);
        setContainedBinding(this.notSupportCloneData);
        setContainedBinding(this.notSupportUAppTip);
        setContainedBinding(this.walletAppInfo);
        setContainedBinding(this.wechatGuideView);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Flag 0x40 is bit 6, which is tied to no child and only marks a full pass. Each
                // child is then invalidated in turn, before one rebind is requested for this
                // binding.
                mDirtyFlags = 0x40L;
        }
        necessaryAppPanel.invalidateAll();
        wechatGuideView.invalidateAll();
        notSupportCloneData.invalidateAll();
        notSupportUAppTip.invalidateAll();
        walletAppInfo.invalidateAll();
        historyReportList.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even when this binding's own flags are zero, it is still pending if any child is.
        // Children are checked in a fixed order, and the check stops at the first one that is
        // pending.
        if (necessaryAppPanel.hasPendingBindings()) {
            return true;
        }
        if (wechatGuideView.hasPendingBindings()) {
            return true;
        }
        if (notSupportCloneData.hasPendingBindings()) {
            return true;
        }
        if (notSupportUAppTip.hasPendingBindings()) {
            return true;
        }
        if (walletAppInfo.hasPendingBindings()) {
            return true;
        }
        if (historyReportList.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Hands the same owner to every child, so all included layouts follow one lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        necessaryAppPanel.setLifecycleOwner(lifecycleOwner);
        wechatGuideView.setLifecycleOwner(lifecycleOwner);
        notSupportCloneData.setLifecycleOwner(lifecycleOwner);
        notSupportUAppTip.setLifecycleOwner(lifecycleOwner);
        walletAppInfo.setLifecycleOwner(lifecycleOwner);
        historyReportList.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared for this layout; the method stores nothing and reports true
        // for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids outside 0 to 5 fall through and return false.
        switch (localFieldId) {
            case 0 :
                return onHistoryReportListChanged((com.oplus.backuprestore.databinding.ItemHistoryReportListBinding) object, fieldId);
            case 1 :
                return onWalletAppInfoChanged((com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) object, fieldId);
            case 2 :
                return onWechatGuideViewChanged((com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) object, fieldId);
            case 3 :
                return onNotSupportCloneDataChanged((com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) object, fieldId);
            case 4 :
                return onNecessaryAppPanelChanged((com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) object, fieldId);
            case 5 :
                return onNotSupportUAppTipChanged((com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding) object, fieldId);
        }
        return false;
    }
    public final boolean onHistoryReportListChanged(com.oplus.backuprestore.databinding.ItemHistoryReportListBinding HistoryReportList, int fieldId) {
        // Only fieldId 0 sets the bit and returns true. For example, walletAppInfo reporting 0
        // runs mDirtyFlags |= 0x2, while any other field id leaves the flags unchanged and returns
        // false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onWalletAppInfoChanged(com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding WalletAppInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onWechatGuideViewChanged(com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding WechatGuideView, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onNotSupportCloneDataChanged(com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding NotSupportCloneData, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    public final boolean onNecessaryAppPanelChanged(com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding NecessaryAppPanel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    public final boolean onNotSupportUAppTipChanged(com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding NotSupportUAppTip, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Clears the flags without reading them, because every child is processed on each pass
        // regardless of which bit was set.
        synchronized(this) {
            mDirtyFlags = 0;
        }

        // Runs each child's pending bindings now, in a fixed order, rather than waiting for the
        // child's own scheduled rebind.
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.necessaryAppPanel);
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.wechatGuideView);
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.notSupportCloneData);
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.notSupportUAppTip);
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.walletAppInfo);
        androidx.databinding.ViewDataBinding.executeBindingsOn(this.historyReportList);
    }
    /* flag mapping
        flag 0 (0x1L): historyReportList
        flag 1 (0x2L): walletAppInfo
        flag 2 (0x4L): wechatGuideView
        flag 3 (0x8L): notSupportCloneData
        flag 4 (0x10L): necessaryAppPanel
        flag 5 (0x20L): notSupportUAppTip
        flag 6 (0x40L): null
    flag mapping end*/
}
