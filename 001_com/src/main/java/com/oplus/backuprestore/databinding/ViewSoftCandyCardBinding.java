/*
 * Gives the home's choice-card row typed, final access to its outer layout and its two card
 * layouts. Every inflate and bind overload resolves to the view_soft_candy_card layout and
 * defaults to DataBindingUtil's component.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

/**
 * Binding for view_soft_candy_card: the row of the home's two choice cards, old phone and new phone.
 */
public abstract class ViewSoftCandyCardBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnNew;

  @NonNull
  public final LinearLayout btnOld;

  /**
   * In the subclass this field is the layout's root view, the same view that getRoot returns.
   */
  @NonNull
  public final LinearLayout cardLayout;

  protected ViewSoftCandyCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnNew,
      LinearLayout btnOld,
      LinearLayout cardLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNew = btnNew;
    this.btnOld = btnOld;
    this.cardLayout = cardLayout;
  }

  @NonNull
  public static ViewSoftCandyCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root. With false, root only supplies
    // layout parameters, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSoftCandyCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewSoftCandyCardBinding>inflateInternal(inflater, R.layout.view_soft_candy_card, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSoftCandyCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSoftCandyCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root to a
    // view hierarchy itself.
    return ViewDataBinding.<ViewSoftCandyCardBinding>inflateInternal(inflater, R.layout.view_soft_candy_card, null, false, component);
  }

  public static ViewSoftCandyCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewSoftCandyCardBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of an inflated view_soft_candy_card layout.
    return (ViewSoftCandyCardBinding)bind(component, view, R.layout.view_soft_candy_card);
  }
}
