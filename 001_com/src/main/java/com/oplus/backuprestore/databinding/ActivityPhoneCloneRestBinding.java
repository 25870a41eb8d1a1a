/*
 * Holds the rest screen's views for the page: the root RelativeLayout, another RelativeLayout, the
 * RestProgressView and six text views. inflate builds activity_phone_clone_rest with no parent and
 * the default component; bind wraps a view already inflated from that layout.
 */
package com.oplus.backuprestore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.R;
import com.oplus.phoneclone.rest.RestProgressView;

/**
 * Binding for activity_phone_clone_rest: the views of the rest screen that the page reads or
 * changes.
 */
public abstract class ActivityPhoneCloneRestBinding extends ViewDataBinding {
  /**
   * The layout's root itself: the Impl fills it from slot 0 of the mapped views, not from an id.
   */
  @NonNull
  public final RelativeLayout rootBackground;

  @NonNull
  public final TextView topTitle;

  @NonNull
  public final TextView headMainTitle;

  @NonNull
  public final TextView headSubTitle;

  @NonNull
  public final RelativeLayout circleLayout;

  @NonNull
  public final RestProgressView progressView;

  @NonNull
  public final TextView headProgressNum;

  @NonNull
  public final TextView headProgressUnit;

  @NonNull
  public final TextView bottomTip;

  /**
   * Stores the views as given; the Impl passes them in slot order 0 to 8.
   */
  protected ActivityPhoneCloneRestBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout rootBackground,
      TextView topTitle,
      TextView headMainTitle,
      TextView headSubTitle,
      RelativeLayout circleLayout,
      RestProgressView progressView,
      TextView headProgressNum,
      TextView headProgressUnit,
      TextView bottomTip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootBackground = rootBackground;
    this.topTitle = topTitle;
    this.headMainTitle = headMainTitle;
    this.headSubTitle = headSubTitle;
    this.circleLayout = circleLayout;
    this.progressView = progressView;
    this.headProgressNum = headProgressNum;
    this.headProgressUnit = headProgressUnit;
    this.bottomTip = bottomTip;
  }

  @NonNull
  public static ActivityPhoneCloneRestBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root view comes back detached, and its layout params from the XML are not
    // applied.
    return ViewDataBinding.<ActivityPhoneCloneRestBinding>inflateInternal(inflater, R.layout.activity_phone_clone_rest, null, false, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityPhoneCloneRestBinding bind(@NonNull View view) {
    // The view must come from activity_phone_clone_rest; the library picks the binding class by
    // that layout id.
    return (ActivityPhoneCloneRestBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_phone_clone_rest);
  }
}
