/*
 * Concrete binding for fragment_qr_code that turns the inflated view tree into the typed fields of
 * its base class. A static table gives each view id a slot in the array that mapBindings fills.
 * The constructor casts slots 1 to 26 to their view types and hands them to the base constructor
 * in parameter order, then tags the root and calls invalidateAll. The layout has no variables or
 * observed fields, so mDirtyFlags only records whether a rebind is pending: invalidateAll sets it,
 * executeBindings clears it, and hasPendingBindings reports it.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

public class FragmentQrCodeBindingImpl extends FragmentQrCodeBinding  {

    /**
     * Handed to mapBindings as the table of included layouts; it is null here, so no include is
     * mapped.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The value stored for each id is its index in the bindings array. Index 0 is not assigned
        // to an id because it holds the root, which the constructor reads as a FrameLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_root_view, 1);
        sViewsWithIds.put(R.id.main_title, 2);
        sViewsWithIds.put(R.id.sub_title, 3);
        sViewsWithIds.put(R.id.iv_qrcode, 4);
        sViewsWithIds.put(R.id.loading_center, 5);
        sViewsWithIds.put(R.id.clication, 6);
        sViewsWithIds.put(R.id.warning_msg2, 7);
        sViewsWithIds.put(R.id.tips_layout, 8);
        sViewsWithIds.put(R.id.text_bg_group, 9);
        sViewsWithIds.put(R.id.os14_first_titlle, 10);
        sViewsWithIds.put(R.id.text_view_qrcode_method1_title, 11);
        sViewsWithIds.put(R.id.text_view_qrcode_method1_content, 12);
        sViewsWithIds.put(R.id.title3, 13);
        sViewsWithIds.put(R.id.text_view_qrcode_method2_title, 14);
        sViewsWithIds.put(R.id.text_view_qrcode_method2_content, 15);
        sViewsWithIds.put(R.id.cl_phone_clone_info, 16);
        sViewsWithIds.put(R.id.cl_bottom, 17);
        sViewsWithIds.put(R.id.phone_clone_introduction_title, 18);
        sViewsWithIds.put(R.id.text_view_qrcode_method1_title_os, 19);
        sViewsWithIds.put(R.id.text_view_qrcode_method1_tips_os, 20);
        sViewsWithIds.put(R.id.text_view_qrcode_method1_url_android_other_os, 21);
        sViewsWithIds.put(R.id.text_view_qrcode_method2_title_os, 22);
        sViewsWithIds.put(R.id.text_view_qrcode_method2_tips_os, 23);
        sViewsWithIds.put(R.id.phone_setting_title, 24);
        sViewsWithIds.put(R.id.qrcode_tips_connect, 25);
        sViewsWithIds.put(R.id.install_guide_tips_with_span_text, 26);
    }

    public FragmentQrCodeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 27 is the array size: index 0 for the root plus the 26 ids from the table at indexes 1
        // to 26.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    private FragmentQrCodeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 0 because nothing is observed. Each cast must match the view's
        // type in the layout, and bindings[1] onward go to the base constructor's view parameters
        // in order.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (ImageView) bindings[4]
            , (FrameLayout) bindings[5]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[8]
            , (LinearLayout) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (ConstraintLayout) bindings[16]
            , (LinearLayout) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            , (TextView) bindings[21]
            , (TextView) bindings[22]
            , (TextView) bindings[23]
            , (TextView) bindings[24]
            , (TextView) bindings[25]
            , (TextView) bindings[26]
            );
        ((FrameLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is read and written under the binding's lock, and requestRebind is called only
        // after the lock is released.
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
        // Returns true for every id and ignores the value; there is no field to store it in.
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
     * Starts with every bit set; the constructor's invalidateAll then sets it to 0x1, and
     * executeBindings resets it to 0.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
