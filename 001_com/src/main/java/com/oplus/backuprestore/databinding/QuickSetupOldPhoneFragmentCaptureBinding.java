/*
 * Abstract binding that holds final references to seven views of the old phone's scan layout: the
 * camera frame, a ScanView, a FrameLayout container, and a panel with title, PIN-code and cancel
 * texts. The concrete subclass finds these views and hands them to the protected constructor. The
 * constructor stores each in the field of the same name, so the fields are set once.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.oplus.phoneclone.widget.ScanView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for quick_setup_old_phone_fragment_capture: the old phone's scan page: the camera preview, the scan line, the marks of found codes and the bottom panel.
 */
public abstract class QuickSetupOldPhoneFragmentCaptureBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout cameraView;

  /**
   * Typed as ScanView, so the subclass's cast requires that view in the layout to be a ScanView.
   */
  @NonNull
  public final ScanView scanAnimView;

  @NonNull
  public final FrameLayout pointContainer;

  @NonNull
  public final LinearLayout panelLayout;

  @NonNull
  public final TextView scanTitle;

  @NonNull
  public final TextView pinCodeButton;

  @NonNull
  public final TextView cancelButton;

  protected QuickSetupOldPhoneFragmentCaptureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout cameraView,
      ScanView scanAnimView,
      FrameLayout pointContainer,
      LinearLayout panelLayout,
      TextView scanTitle,
      TextView pinCodeButton,
      TextView cancelButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraView = cameraView;
    this.scanAnimView = scanAnimView;
    this.pointContainer = pointContainer;
    this.panelLayout = panelLayout;
    this.scanTitle = scanTitle;
    this.pinCodeButton = pinCodeButton;
    this.cancelButton = cancelButton;
  }
}
