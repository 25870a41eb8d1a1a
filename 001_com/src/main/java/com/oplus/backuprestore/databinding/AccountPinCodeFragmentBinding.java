package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for account_pin_code_fragment: the new phone's PIN page: its title, the six digits of the code, the refresh action and the exit button.
 */
public abstract class AccountPinCodeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final TextView accountPinCodeTitle;

  @NonNull
  public final LinearLayout verifyCodeLayout;

  @NonNull
  public final TextView refreshPinCode;

  @NonNull
  public final Button exitButton;

  /**
   * The Impl passes 0 as _localFieldCount because the layout observes no data fields; each view is
   * assigned once here.
   */
  protected AccountPinCodeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView accountPinCodeTitle,
      LinearLayout verifyCodeLayout,
      TextView refreshPinCode,
      Button exitButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountPinCodeTitle = accountPinCodeTitle;
    this.verifyCodeLayout = verifyCodeLayout;
    this.refreshPinCode = refreshPinCode;
    this.exitButton = exitButton;
  }
}
