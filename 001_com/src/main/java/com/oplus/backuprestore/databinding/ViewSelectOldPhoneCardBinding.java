/*
 * Gives the old-phone card typed, final access to its container, the divider before the cloud row
 * and its five text rows. Every inflate and bind overload resolves to the
 * view_select_old_phone_card layout. Callers that pass no component get the default one from
 * DataBindingUtil; the overloads that take a component are deprecated.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

/**
 * Binding for view_select_old_phone_card: the rows of old phone types (Android, iPhone, other phone, iPhone data
 * from the cloud) and the separate row of the cloud backup restore.
 */
public abstract class ViewSelectOldPhoneCardBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  /**
   * Typed as a plain View, so only View methods, such as setting its visibility, are available on
   * it without a cast.
   */
  @NonNull
  public final View divideView4;

  @NonNull
  public final TextView hyb;

  @NonNull
  public final TextView iphoneCloud;

  @NonNull
  public final TextView options;

  @NonNull
  public final TextView supportAndroid;

  @NonNull
  public final TextView supportIphone;

  /**
   * The parameters follow the fields' alphabetical order, so the subclass must pass the views in
   * this order, not in slot order.
   */
  protected ViewSelectOldPhoneCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container,
      View divideView4,
      TextView hyb,
      TextView iphoneCloud,
      TextView options,
      TextView supportAndroid,
      TextView supportIphone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.divideView4 = divideView4;
    this.hyb = hyb;
    this.iphoneCloud = iphoneCloud;
    this.options = options;
    this.supportAndroid = supportAndroid;
    this.supportIphone = supportIphone;
  }

  @NonNull
  public static ViewSelectOldPhoneCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root. With false, root only supplies
    // layout parameters, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSelectOldPhoneCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewSelectOldPhoneCardBinding>inflateInternal(inflater, R.layout.view_select_old_phone_card, root, attachToRoot, component);
  }

  @NonNull
  public static ViewSelectOldPhoneCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewSelectOldPhoneCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root to a
    // view hierarchy itself.
    return ViewDataBinding.<ViewSelectOldPhoneCardBinding>inflateInternal(inflater, R.layout.view_select_old_phone_card, null, false, component);
  }

  public static ViewSelectOldPhoneCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewSelectOldPhoneCardBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of an inflated view_select_old_phone_card layout.
    return (ViewSelectOldPhoneCardBinding)bind(component, view, R.layout.view_select_old_phone_card);
  }
}
