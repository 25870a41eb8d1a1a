/*
 * Exposes typed references to the two titled lists of the wallet_data_detail_layout screen, a
 * support list and a not-support list, each with its title. The static inflate and bind methods
 * resolve the layout through ViewDataBinding with its resource id. The constructor fills the final
 * fields once, so callers read the lists and titles from the fields.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

public abstract class WalletDataDetailLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ListView notSupportListView;

  @NonNull
  public final TextView notSupportTitle;

  @NonNull
  public final ListView supportListView;

  @NonNull
  public final TextView supportTitle;

  /**
   * Stores the four views in the order received; callers must keep that order, since the types
   * alone cannot tell the two lists or the two titles apart.
   */
  public WalletDataDetailLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView notSupportListView, TextView notSupportTitle, ListView supportListView,
      TextView supportTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.notSupportListView = notSupportListView;
    this.notSupportTitle = notSupportTitle;
    this.supportListView = supportListView;
    this.supportTitle = supportTitle;
  }

  @NonNull
  public static WalletDataDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the process-wide default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WalletDataDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The returned tree has no parent, so no parent layout parameters are applied to its root.
    return ViewDataBinding.<WalletDataDetailLayoutBinding>inflateInternal(inflater, R.layout.wallet_data_detail_layout, null, false, component);
  }

  @NonNull
  public static WalletDataDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component to the overload that does the inflating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static WalletDataDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<WalletDataDetailLayoutBinding>inflateInternal(inflater, R.layout.wallet_data_detail_layout, root, attachToRoot, component);
  }

  public static WalletDataDetailLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static WalletDataDetailLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for a view already inflated from this layout; the cast holds because
    // the layout id is this class's own.
    return (WalletDataDetailLayoutBinding)bind(component, view, R.layout.wallet_data_detail_layout);
  }
}
