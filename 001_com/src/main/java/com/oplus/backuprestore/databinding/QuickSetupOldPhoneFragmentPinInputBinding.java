/*
 * Abstract binding that keeps final references to seven views of the old phone's PIN layout,
 * including a PhoneCloneCodeInputView and a SecurityKeyboardView. A concrete subclass locates the
 * views and passes them to the protected constructor. The constructor stores each in the field of
 * the same name, so they stay fixed for the binding's lifetime. Nothing here binds data.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.LinearLayout;
import com.oplus.bootguide.oldphone.view.PhoneCloneCodeInputView;
import com.oplus.securitykeyboardui.SecurityKeyboardView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for quick_setup_old_phone_fragment_pin_input: the old phone's PIN page: its texts, the code input, the error tip, cancel and the pad keyboard.
 */
public abstract class QuickSetupOldPhoneFragmentPinInputBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final PhoneCloneCodeInputView codeInputView;

  @NonNull
  public final TextView errorTips;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final SecurityKeyboardView securityKeyboardView;

  /**
   * Parameter order is the contract with the subclass: views of the same type, such as the four
   * TextViews, are told apart only by position.
   */
  protected QuickSetupOldPhoneFragmentPinInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout contentLayout,
      TextView title,
      TextView subtitle,
      PhoneCloneCodeInputView codeInputView,
      TextView errorTips,
      TextView cancelButton,
      SecurityKeyboardView securityKeyboardView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.title = title;
    this.subtitle = subtitle;
    this.codeInputView = codeInputView;
    this.errorTips = errorTips;
    this.cancelButton = cancelButton;
    this.securityKeyboardView = securityKeyboardView;
  }
}
