/*
 * Gives the select-old-phone screen typed, final access to its animation view, its question text
 * and its container, and every way to obtain that access. Each inflate and bind overload ends in
 * the library's inflateInternal or bind with the select_old_phone_fragment layout. The shorter
 * overloads fill in the default binding component and, when no parent is given, inflate detached.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.airbnb.lottie.LottieAnimationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

/**
 * Binding for select_old_phone_fragment: the new phone's animation, the question which phone the old one is, and
 * the container that takes the card of old phone types.
 */
public abstract class SelectOldPhoneFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LottieAnimationView selectNewPhoneLottieAnimationView;

  @NonNull
  public final TextView tvSelectOldPhone;

  protected SelectOldPhoneFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container,
      LottieAnimationView selectNewPhoneLottieAnimationView,
      TextView tvSelectOldPhone) {
    // The local field count passes through to the base; the subclass gives 0, as it observes no
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.selectNewPhoneLottieAnimationView = selectNewPhoneLottieAnimationView;
    this.tvSelectOldPhone = tvSelectOldPhone;
  }

  @NonNull
  public static SelectOldPhoneFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root. With false, root only supplies
    // layout parameters, as with LayoutInflater.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectOldPhoneFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SelectOldPhoneFragmentBinding>inflateInternal(inflater, R.layout.select_old_phone_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static SelectOldPhoneFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SelectOldPhoneFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the caller must add the returned root to a
    // view hierarchy itself.
    return ViewDataBinding.<SelectOldPhoneFragmentBinding>inflateInternal(inflater, R.layout.select_old_phone_fragment, null, false, component);
  }

  public static SelectOldPhoneFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SelectOldPhoneFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view is the root of an inflated select_old_phone_fragment layout.
    return (SelectOldPhoneFragmentBinding)bind(component, view, R.layout.select_old_phone_fragment);
  }
}
