/*
 * Exposes the views of the fragment_qr_code layout as final typed fields, and offers static
 * factories that either inflate that layout or wrap a view already inflated from it. The overloads
 * without a component argument fetch DataBindingUtil.getDefaultComponent() and forward to the
 * deprecated overloads. Those overloads do the work through ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with R.layout.fragment_qr_code. A concrete subclass finds each view and
 * hands it to the protected constructor, so the fields are set once and cannot be reassigned. The
 * class declares no variables, so callers use it only to reach views.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;

/**
 * Binding for fragment_qr_code: the views of the layout that the page reads or changes.
 */
public abstract class FragmentQrCodeBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clRootView;

  @NonNull
  public final TextView mainTitle;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final ImageView ivQrcode;

  @NonNull
  public final FrameLayout loadingCenter;

  @NonNull
  public final LinearLayout clication;

  @NonNull
  public final TextView warningMsg2;

  @NonNull
  public final LinearLayout tipsLayout;

  @NonNull
  public final LinearLayout textBgGroup;

  @NonNull
  public final TextView os14FirstTitlle;

  @NonNull
  public final TextView textViewQrcodeMethod1Title;

  @NonNull
  public final TextView textViewQrcodeMethod1Content;

  @NonNull
  public final TextView title3;

  @NonNull
  public final TextView textViewQrcodeMethod2Title;

  @NonNull
  public final TextView textViewQrcodeMethod2Content;

  @NonNull
  public final ConstraintLayout clPhoneCloneInfo;

  @NonNull
  public final LinearLayout clBottom;

  @NonNull
  public final TextView phoneCloneIntroductionTitle;

  @NonNull
  public final TextView textViewQrcodeMethod1TitleOs;

  @NonNull
  public final TextView textViewQrcodeMethod1TipsOs;

  @NonNull
  public final TextView textViewQrcodeMethod1UrlAndroidOtherOs;

  @NonNull
  public final TextView textViewQrcodeMethod2TitleOs;

  @NonNull
  public final TextView textViewQrcodeMethod2TipsOs;

  @NonNull
  public final TextView phoneSettingTitle;

  @NonNull
  public final TextView qrcodeTipsConnect;

  @NonNull
  public final TextView installGuideTipsWithSpanText;

  /**
   * Stores each view argument in the field of the same name, and a subclass must pass them in
   * exactly this order. Adding or removing a view therefore means changing this parameter list,
   * the assignments below and the subclass's slot casts together. _localFieldCount is the number
   * of observable fields the subclass watches.
   */
  protected FragmentQrCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clRootView,
      TextView mainTitle,
      TextView subTitle,
      ImageView ivQrcode,
      FrameLayout loadingCenter,
      LinearLayout clication,
      TextView warningMsg2,
      LinearLayout tipsLayout,
      LinearLayout textBgGroup,
      TextView os14FirstTitlle,
      TextView textViewQrcodeMethod1Title,
      TextView textViewQrcodeMethod1Content,
      TextView title3,
      TextView textViewQrcodeMethod2Title,
      TextView textViewQrcodeMethod2Content,
      ConstraintLayout clPhoneCloneInfo,
      LinearLayout clBottom,
      TextView phoneCloneIntroductionTitle,
      TextView textViewQrcodeMethod1TitleOs,
      TextView textViewQrcodeMethod1TipsOs,
      TextView textViewQrcodeMethod1UrlAndroidOtherOs,
      TextView textViewQrcodeMethod2TitleOs,
      TextView textViewQrcodeMethod2TipsOs,
      TextView phoneSettingTitle,
      TextView qrcodeTipsConnect,
      TextView installGuideTipsWithSpanText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clRootView = clRootView;
    this.mainTitle = mainTitle;
    this.subTitle = subTitle;
    this.ivQrcode = ivQrcode;
    this.loadingCenter = loadingCenter;
    this.clication = clication;
    this.warningMsg2 = warningMsg2;
    this.tipsLayout = tipsLayout;
    this.textBgGroup = textBgGroup;
    this.os14FirstTitlle = os14FirstTitlle;
    this.textViewQrcodeMethod1Title = textViewQrcodeMethod1Title;
    this.textViewQrcodeMethod1Content = textViewQrcodeMethod1Content;
    this.title3 = title3;
    this.textViewQrcodeMethod2Title = textViewQrcodeMethod2Title;
    this.textViewQrcodeMethod2Content = textViewQrcodeMethod2Content;
    this.clPhoneCloneInfo = clPhoneCloneInfo;
    this.clBottom = clBottom;
    this.phoneCloneIntroductionTitle = phoneCloneIntroductionTitle;
    this.textViewQrcodeMethod1TitleOs = textViewQrcodeMethod1TitleOs;
    this.textViewQrcodeMethod1TipsOs = textViewQrcodeMethod1TipsOs;
    this.textViewQrcodeMethod1UrlAndroidOtherOs = textViewQrcodeMethod1UrlAndroidOtherOs;
    this.textViewQrcodeMethod2TitleOs = textViewQrcodeMethod2TitleOs;
    this.textViewQrcodeMethod2TipsOs = textViewQrcodeMethod2TipsOs;
    this.phoneSettingTitle = phoneSettingTitle;
    this.qrcodeTipsConnect = qrcodeTipsConnect;
    this.installGuideTipsWithSpanText = installGuideTipsWithSpanText;
  }

  /**
   * Uses the default binding component. When attachToRoot is true the inflated layout is added to
   * root; otherwise root only supplies layout parameters.
   */
  @NonNull
  public static FragmentQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_qr_code and returns the binding made for it; the
    // explicit type argument gives the result this class's type.
    return ViewDataBinding.<FragmentQrCodeBinding>inflateInternal(inflater, R.layout.fragment_qr_code, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root view comes back unattached and without parent layout
   * parameters, and the caller must add it to a view hierarchy itself.
   */
  @NonNull
  public static FragmentQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attaching, matching the one-argument form above.
    return ViewDataBinding.<FragmentQrCodeBinding>inflateInternal(inflater, R.layout.fragment_qr_code, null, false, component);
  }

  /**
   * For a view that has already been inflated from fragment_qr_code; uses the default component.
   */
  public static FragmentQrCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentQrCodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind call looks up the binding for the layout id and returns it as a plain
    // ViewDataBinding, hence the cast to this class.
    return (FragmentQrCodeBinding)bind(component, view, R.layout.fragment_qr_code);
  }
}
