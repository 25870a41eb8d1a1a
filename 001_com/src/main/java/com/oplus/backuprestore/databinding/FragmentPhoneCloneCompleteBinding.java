/*
 * Holds the report page's views for the fragment: a text view, the COUIRecyclerView, two plain
 * Views, another text view and the COUIButton, handed in by the Impl class from its mapped slots.
 * It has no inflate or bind helpers of its own.
 */
package com.oplus.backuprestore.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.COUIRecyclerView;

import com.garberex.appcompat.button.COUIButton;

/**
 * Binding for fragment_phone_clone_complete: the new phone's report page (summary, report list,
 * the header that floats in once the list scrolled, the done button).
 */
public abstract class FragmentPhoneCloneCompleteBinding extends ViewDataBinding {
  @NonNull
  public final TextView completeSummary;

  @NonNull
  public final COUIRecyclerView phoneCloneCompleteItemList;

  /**
   * Plain Views, so only View methods such as visibility and alpha are available without a cast.
   */
  @NonNull
  public final View completeFloatBackground;

  @NonNull
  public final TextView completeFloatHeader;

  @NonNull
  public final View completeFloatDivider;

  @NonNull
  public final COUIButton completeButton;

  protected FragmentPhoneCloneCompleteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView completeSummary,
      COUIRecyclerView phoneCloneCompleteItemList,
      View completeFloatBackground,
      TextView completeFloatHeader,
      View completeFloatDivider,
      COUIButton completeButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.completeSummary = completeSummary;
    this.phoneCloneCompleteItemList = phoneCloneCompleteItemList;
    this.completeFloatBackground = completeFloatBackground;
    this.completeFloatHeader = completeFloatHeader;
    this.completeFloatDivider = completeFloatDivider;
    this.completeButton = completeButton;
  }
}
