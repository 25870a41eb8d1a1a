/*
 * Binds the old phone's PIN input layout to typed views: the linear root, three text views from
 * the title to the error tips, the code input view, a cancel text view and the security keyboard
 * view. Each view is found once, when the binding is built. The binding holds no variables and
 * observes no fields. Its dirty flag only records that a rebind is pending, and running the
 * bindings does nothing but clear it.
 */
package com.oplus.backuprestore.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import com.oplus.bootguide.oldphone.view.PhoneCloneCodeInputView;
import com.oplus.securitykeyboardui.SecurityKeyboardView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

public class QuickSetupOldPhoneFragmentPinInputBindingImpl extends QuickSetupOldPhoneFragmentPinInputBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is the root,
        // so the ids take slots 1 to 6 and the array has 7 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.subtitle, 2);
        sViewsWithIds.put(R.id.code_input_view, 3);
        sViewsWithIds.put(R.id.error_tips, 4);
        sViewsWithIds.put(R.id.cancel_button, 5);
        sViewsWithIds.put(R.id.security_keyboard_view, 6);
    }

    public QuickSetupOldPhoneFragmentPinInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings finds all seven views in one pass; null for the included layouts means none
        // are expected.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private QuickSetupOldPhoneFragmentPinInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The views go to the base constructor in slot order, 0 through 6, with a local field
        // count of 0 because no fields are observed.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (PhoneCloneCodeInputView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (SecurityKeyboardView) bindings[6]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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
     * Starts with every bit set. The initializer runs after super() returns, so the constructor's
     * invalidateAll then narrows it to 0x1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
