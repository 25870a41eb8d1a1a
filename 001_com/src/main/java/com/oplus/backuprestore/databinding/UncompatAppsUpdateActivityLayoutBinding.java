/*
 * Exposes typed references to the views of the uncompat_apps_update_activity_layout screen: a top
 * area with a title and summary, a divider, a recycler list, and a bottom bar holding a button.
 * The static inflate and bind methods go through ViewDataBinding with this layout's resource id.
 * The returned instance has its final fields filled once by the constructor, so callers read views
 * from the fields instead of searching by id.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.garberex.appcompat.grid.COUIPercentWidthConstraintLayout;
import com.oplus.backuprestore.R;
import com.oplus.foundation.activity.view.DividerView;
import com.oplus.foundation.activity.view.TransferRecyclerView;

public abstract class UncompatAppsUpdateActivityLayoutBinding extends ViewDataBinding {
  @NonNull
  public final COUIButton bottomButton;

  @NonNull
  public final RelativeLayout bottomButtonLayout;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final DividerView dividerView;

  @NonNull
  public final TransferRecyclerView recyclerView;

  @NonNull
  public final COUIPercentWidthConstraintLayout topLayout;

  @NonNull
  public final TextView topSummary;

  @NonNull
  public final TextView topTitle;

  /**
   * Stores each view already resolved by the caller; _localFieldCount is the number of observed
   * fields and is passed straight to ViewDataBinding.
   */
  public UncompatAppsUpdateActivityLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, COUIButton bottomButton, RelativeLayout bottomButtonLayout,
      View bottomDivider, DividerView dividerView, TransferRecyclerView recyclerView,
      COUIPercentWidthConstraintLayout topLayout, TextView topSummary, TextView topTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomButton = bottomButton;
    this.bottomButtonLayout = bottomButtonLayout;
    this.bottomDivider = bottomDivider;
    this.dividerView = dividerView;
    this.recyclerView = recyclerView;
    this.topLayout = topLayout;
    this.topSummary = topSummary;
    this.topTitle = topTitle;
  }

  @NonNull
  public static UncompatAppsUpdateActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the process-wide default binding component, the same as passing it to the two-argument
    // overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UncompatAppsUpdateActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the inflated tree comes back unattached and no
    // parent layout parameters are applied to its root.
    return ViewDataBinding.<UncompatAppsUpdateActivityLayoutBinding>inflateInternal(inflater, R.layout.uncompat_apps_update_activity_layout, null, false, component);
  }

  @NonNull
  public static UncompatAppsUpdateActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument form with the default component, so inflation happens in one
    // place.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static UncompatAppsUpdateActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passes root and attachToRoot through to the inflater, so the usual LayoutInflater rules for
    // attaching and layout parameters apply.
    return ViewDataBinding.<UncompatAppsUpdateActivityLayoutBinding>inflateInternal(inflater, R.layout.uncompat_apps_update_activity_layout, root, attachToRoot, component);
  }

  public static UncompatAppsUpdateActivityLayoutBinding bind(@NonNull View view) {
    // Wraps a view inflated from this layout elsewhere, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UncompatAppsUpdateActivityLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind resolves the binding for the view against this layout id, which is why the
    // cast to this type holds.
    return (UncompatAppsUpdateActivityLayoutBinding)bind(component, view, R.layout.uncompat_apps_update_activity_layout);
  }
}
