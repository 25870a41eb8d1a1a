/*
 * Wraps the included toolbar: bind casts the given view to AppBarLayout, which throws if it is
 * anything else, and finds the toolbar inside it by id; that AppBarLayout is the root.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.backuprestore.R;

/**
 * Binding for capture_toolbar_layout, the scan screen's bar included in activity_capture.
 */
public final class CaptureToolbarLayoutBinding implements ViewBinding {
  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final COUIToolbar toolbar;

  private CaptureToolbarLayoutBinding(@NonNull AppBarLayout appBarLayout, @NonNull COUIToolbar toolbar) {
    this.appBarLayout = appBarLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return appBarLayout;
  }

  @NonNull
  public static CaptureToolbarLayoutBinding bind(@NonNull View rootView) {
    // findViewById searches the root and its descendants, so the toolbar may sit at any depth
    // below it.
    return new CaptureToolbarLayoutBinding((AppBarLayout) rootView, rootView.findViewById(R.id.toolbar));
  }
}
