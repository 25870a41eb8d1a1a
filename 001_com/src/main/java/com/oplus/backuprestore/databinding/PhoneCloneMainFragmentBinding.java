/*
 * Exposes four views of phone_clone_main_fragment as final fields: the root ConstraintLayout, an
 * image, a LinearLayout container and a plain top View. It also offers static factories to inflate
 * the layout or wrap a view already inflated from it. Overloads without a component take
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated ones, which call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.phone_clone_main_fragment.
 * The concrete subclass passes the views to the protected constructor once.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

/**
 * Binding for phone_clone_main_fragment: the home's animation under a top spacer, and the container that takes the
 * card row of the two choices.
 */
public abstract class PhoneCloneMainFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayoutRoot;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LinearLayout linearLayoutContainer;

  /**
   * Typed only as View, so callers can change its layout parameters but get no methods of a more
   * specific view class.
   */
  @NonNull
  public final View topParamView;

  protected PhoneCloneMainFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayoutRoot,
      ImageView imageView,
      LinearLayout linearLayoutContainer,
      View topParamView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayoutRoot = constraintLayoutRoot;
    this.imageView = imageView;
    this.linearLayoutContainer = linearLayoutContainer;
    this.topParamView = topParamView;
  }

  @NonNull
  public static PhoneCloneMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. With attachToRoot true the layout is added to root; otherwise
    // root only supplies layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhoneCloneMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PhoneCloneMainFragmentBinding>inflateInternal(inflater, R.layout.phone_clone_main_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static PhoneCloneMainFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned unattached and the caller must add it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhoneCloneMainFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PhoneCloneMainFragmentBinding>inflateInternal(inflater, R.layout.phone_clone_main_fragment, null, false, component);
  }

  public static PhoneCloneMainFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PhoneCloneMainFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a ViewDataBinding for the layout id, hence the cast.
    return (PhoneCloneMainFragmentBinding)bind(component, view, R.layout.phone_clone_main_fragment);
  }
}
