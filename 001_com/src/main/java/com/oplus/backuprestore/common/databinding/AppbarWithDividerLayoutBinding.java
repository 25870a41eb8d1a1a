/*
 * Holds the toolbar view of appbar_with_divider_layout in a final field. bind casts the binding
 * that DataBindingUtil's default component makes for a view of that layout.
 */
package com.oplus.backuprestore.common.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.backuprestore.common.R;

/**
 * Binding for appbar_with_divider_layout, the app bar that pages include at their top.
 */
public abstract class AppbarWithDividerLayoutBinding extends ViewDataBinding {
  @NonNull
  public final COUIToolbar toolbar;

  /**
   * The toolbar is set once here by the concrete subclass and cannot change afterwards.
   */
  protected AppbarWithDividerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      COUIToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  public static AppbarWithDividerLayoutBinding bind(@NonNull View view) {
    return (AppbarWithDividerLayoutBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.appbar_with_divider_layout);
  }
}
