/*
 * Holds the scan screen's views for the page: a TextureView, the ScanView, three text views, a
 * button and the nested binding of the included toolbar. The static inflate calls inflate
 * activity_capture and return the binding for that layout; bind wraps a view already inflated from
 * it. Overloads without a component use the library's default component.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.TextureView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.oplus.phoneclone.widget.ScanView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

/**
 * Binding for activity_capture: the views of the layout that the page reads or changes.
 */
public abstract class ActivityCaptureBinding extends ViewDataBinding {
  @NonNull
  public final TextureView cameraView;

  @NonNull
  public final ScanView scanView;

  @NonNull
  public final TextView scanTitle;

  @NonNull
  public final TextView scanSubTips;

  @NonNull
  public final TextView manualScanTips;

  @NonNull
  public final Button btnChangeToPin;

  /**
   * A binding of its own, not a view: the included bar and its toolbar are reached through it.
   */
  @NonNull
  public final CaptureToolbarLayoutBinding toolbarLayout;

  protected ActivityCaptureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextureView cameraView,
      ScanView scanView,
      TextView scanTitle,
      TextView scanSubTips,
      TextView manualScanTips,
      Button btnChangeToPin,
      CaptureToolbarLayoutBinding toolbarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraView = cameraView;
    this.scanView = scanView;
    this.scanTitle = scanTitle;
    this.scanSubTips = scanSubTips;
    this.manualScanTips = manualScanTips;
    this.btnChangeToPin = btnChangeToPin;
    this.toolbarLayout = toolbarLayout;
  }

  @NonNull
  public static ActivityCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout through the library and returns its binding; the type
    // argument only fixes the return type.
    return ViewDataBinding.<ActivityCaptureBinding>inflateInternal(inflater, R.layout.activity_capture, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityCaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent: the root view comes back detached, and its layout params from the XML are not
    // applied.
    return ViewDataBinding.<ActivityCaptureBinding>inflateInternal(inflater, R.layout.activity_capture, null, false, component);
  }

  public static ActivityCaptureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCaptureBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from activity_capture; the library picks the binding class by that layout
    // id, and the cast relies on it.
    return (ActivityCaptureBinding)bind(component, view, R.layout.activity_capture);
  }
}
