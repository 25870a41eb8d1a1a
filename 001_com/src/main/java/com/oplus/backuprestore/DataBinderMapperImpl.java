/*
 * Turns a root view inflated from one of this module's layouts into its binding object, in two
 * steps. INTERNAL_LAYOUT_ID_LOOKUP first maps the layout resource id to a small local case number.
 * The switch then compares the root view's tag with the one tag string accepted for that layout
 * before it builds the binding. getLayoutId works the other way, from such a tag string back to
 * the resource id, through InnerLayoutIdLookup. The local constants, both lookup tables, the tag
 * strings and the switch cases must be kept in step: a layout present in one but not in another
 * yields null or an exception instead of a binding.
 */
package com.oplus.backuprestore;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.backuprestore.databinding.ActivityCaptureBindingImpl;
import com.oplus.backuprestore.databinding.ActivityPhoneCloneRestBindingImpl;
import com.oplus.backuprestore.databinding.UncompatAppsUpdateActivityLayoutBindingImpl;
import com.oplus.backuprestore.databinding.WalletDataDetailLayoutBindingImpl;
import com.oplus.backuprestore.common.databinding.AppbarWithDividerLayoutBindingImpl;
import com.oplus.backuprestore.databinding.FragmentPhoneCloneCompleteBindingImpl;
import com.oplus.backuprestore.databinding.ItemParentPhoneCloneReportBindingImpl;
import com.oplus.backuprestore.databinding.ItemPhoneCloneCompleteFunctionBindingImpl;
import com.oplus.backuprestore.databinding.ItemProgressListChildLayoutBindingImpl;
import com.oplus.backuprestore.databinding.ItemCompleteBottomListBinding;
import com.oplus.backuprestore.databinding.ItemHistoryReportListBinding;
import com.oplus.backuprestore.databinding.ExpandableListGroupItemNoticeBinding;
import com.oplus.backuprestore.databinding.ExpandableListChildItemUnsupportBinding;
import com.oplus.backuprestore.databinding.FragmentQrCodeBindingImpl;
import com.oplus.backuprestore.databinding.PhoneCloneMainFragmentBindingImpl;
import com.oplus.backuprestore.databinding.SelectOldPhoneFragmentBindingImpl;
import com.oplus.backuprestore.databinding.ViewSelectOldPhoneCardBindingImpl;
import com.oplus.backuprestore.databinding.ViewSoftCandyCardBindingImpl;
import com.oplus.backuprestore.databinding.AccountPinCodeFragmentBindingImpl;
import com.oplus.backuprestore.databinding.QuickSetupOldPhoneFragmentCaptureBindingImpl;
import com.oplus.backuprestore.databinding.QuickSetupOldPhoneFragmentPinInputBindingImpl;

import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Layout data-binding mapper of the app module: it maps each bound layout, by the tag the layout's
 * root carries, to the binding class of that layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local case numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats any value not above 0 as a layout it does not handle.
   */
  private static final int LAYOUT_PHONECLONEMAINFRAGMENT = 1;

  private static final int LAYOUT_SELECTOLDPHONEFRAGMENT = 2;

  private static final int LAYOUT_VIEWSELECTOLDPHONECARD = 3;

  private static final int LAYOUT_VIEWSOFTCANDYCARD = 4;

  private static final int LAYOUT_FRAGMENTQRCODE = 5;

  private static final int LAYOUT_ACTIVITYCAPTURE = 6;

  private static final int LAYOUT_ACTIVITYPHONECLONEREST = 7;

  private static final int LAYOUT_UNCOMPATAPPSUPDATEACTIVITYLAYOUT = 8;

  private static final int LAYOUT_WALLETDATADETAILLAYOUT = 9;

  private static final int LAYOUT_APPBARWITHDIVIDERLAYOUT = 10;
  private static final int LAYOUT_FRAGMENTPHONECLONECOMPLETE = 11;
  private static final int LAYOUT_ITEMPARENTPHONECLONEREPORT = 12;
  private static final int LAYOUT_ITEMPHONECLONECOMPLETEFUNCTION = 13;
  private static final int LAYOUT_ITEMPROGRESSLISTCHILDLAYOUT = 14;
  private static final int LAYOUT_ITEMCOMPLETEBOTTOMLIST = 15;
  private static final int LAYOUT_ITEMHISTORYREPORTLIST = 16;
  private static final int LAYOUT_EXPANDABLELISTGROUPITEMNOTICE = 17;
  private static final int LAYOUT_EXPANDABLELISTCHILDITEMUNSUPPORT = 18;

  /**
   * Values only need to be distinct and positive. The static block and the switch list 19 to 21
   * before 11 to 18, which changes nothing, since every lookup goes by key.
   */
  private static final int LAYOUT_ACCOUNTPINCODEFRAGMENT = 19;

  private static final int LAYOUT_QUICKSETUPOLDPHONEFRAGMENTCAPTURE = 20;

  private static final int LAYOUT_QUICKSETUPOLDPHONEFRAGMENTPININPUT = 21;

  /**
   * Keyed by R.layout resource id, valued by local case number. The capacity passed is just a
   * starting size; the array grows as the 21 entries are put in.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    // A layout left out of this block is never matched by getDataBinder, even if a case for its
    // constant exists below; its id falls through to the null return.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.phone_clone_main_fragment, LAYOUT_PHONECLONEMAINFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.select_old_phone_fragment, LAYOUT_SELECTOLDPHONEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.view_select_old_phone_card, LAYOUT_VIEWSELECTOLDPHONECARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.view_soft_candy_card, LAYOUT_VIEWSOFTCANDYCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.fragment_qr_code, LAYOUT_FRAGMENTQRCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.activity_capture, LAYOUT_ACTIVITYCAPTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.activity_phone_clone_rest, LAYOUT_ACTIVITYPHONECLONEREST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.uncompat_apps_update_activity_layout, LAYOUT_UNCOMPATAPPSUPDATEACTIVITYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.wallet_data_detail_layout, LAYOUT_WALLETDATADETAILLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.appbar_with_divider_layout, LAYOUT_APPBARWITHDIVIDERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.account_pin_code_fragment, LAYOUT_ACCOUNTPINCODEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.quick_setup_old_phone_fragment_capture, LAYOUT_QUICKSETUPOLDPHONEFRAGMENTCAPTURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.quick_setup_old_phone_fragment_pin_input, LAYOUT_QUICKSETUPOLDPHONEFRAGMENTPININPUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.fragment_phone_clone_complete, LAYOUT_FRAGMENTPHONECLONECOMPLETE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.item_parent_phone_clone_report, LAYOUT_ITEMPARENTPHONECLONEREPORT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.item_phone_clone_complete_function, LAYOUT_ITEMPHONECLONECOMPLETEFUNCTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.item_progress_list_child_layout, LAYOUT_ITEMPROGRESSLISTCHILDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.item_complete_bottom_list, LAYOUT_ITEMCOMPLETEBOTTOMLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.item_history_report_list, LAYOUT_ITEMHISTORYREPORTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.expandable_list_group_item_notice, LAYOUT_EXPANDABLELISTGROUPITEMNOTICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.oplus.backuprestore.R.layout.expandable_list_child_item_unsupport, LAYOUT_EXPANDABLELISTCHILDITEMUNSUPPORT);
  }

  /**
   * Single-root path: layoutId is the resource id the view was inflated from, and view is that
   * layout's root, whose tag decides whether the binding may be built.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.fragment_qr_code gives 5 and leads to the FragmentQrCodeBindingImpl case.
    // A resource id not put into the lookup gives the default 0 and skips straight to the final
    // null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // For a layout this mapper knows, a missing tag is treated as an error rather than as no
      // binding: the caller gets a RuntimeException instead of null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one string, the layout name in the form layout/<name>_0. Any
      // other tag, such as one belonging to a different layout, throws IllegalArgumentException
      // naming the expected layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_PHONECLONEMAINFRAGMENT: {
          if ("layout/phone_clone_main_fragment_0".equals(tag)) {
            return new PhoneCloneMainFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for phone_clone_main_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTOLDPHONEFRAGMENT: {
          if ("layout/select_old_phone_fragment_0".equals(tag)) {
            return new SelectOldPhoneFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for select_old_phone_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSELECTOLDPHONECARD: {
          if ("layout/view_select_old_phone_card_0".equals(tag)) {
            return new ViewSelectOldPhoneCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_select_old_phone_card is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWSOFTCANDYCARD: {
          if ("layout/view_soft_candy_card_0".equals(tag)) {
            return new ViewSoftCandyCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_soft_candy_card is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTQRCODE: {
          if ("layout/fragment_qr_code_0".equals(tag)) {
            return new FragmentQrCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_qr_code is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCAPTURE: {
          if ("layout/activity_capture_0".equals(tag)) {
            return new ActivityCaptureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_capture is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPHONECLONEREST: {
          if ("layout/activity_phone_clone_rest_0".equals(tag)) {
            return new ActivityPhoneCloneRestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_phone_clone_rest is invalid. Received: " + tag);
        }
        case  LAYOUT_UNCOMPATAPPSUPDATEACTIVITYLAYOUT: {
          if ("layout/uncompat_apps_update_activity_layout_0".equals(tag)) {
            return new UncompatAppsUpdateActivityLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for uncompat_apps_update_activity_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_WALLETDATADETAILLAYOUT: {
          if ("layout/wallet_data_detail_layout_0".equals(tag)) {
            return new WalletDataDetailLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for wallet_data_detail_layout is invalid. Received: " + tag);
        }
        // This binding class is imported from the common databinding package rather than this
        // module's, but its layout id is still taken from this package's R, like the others.
        case  LAYOUT_APPBARWITHDIVIDERLAYOUT: {
          if ("layout/appbar_with_divider_layout_0".equals(tag)) {
            return new AppbarWithDividerLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for appbar_with_divider_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACCOUNTPINCODEFRAGMENT: {
          if ("layout/account_pin_code_fragment_0".equals(tag)) {
            return new AccountPinCodeFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_pin_code_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_QUICKSETUPOLDPHONEFRAGMENTCAPTURE: {
          if ("layout/quick_setup_old_phone_fragment_capture_0".equals(tag)) {
            return new QuickSetupOldPhoneFragmentCaptureBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quick_setup_old_phone_fragment_capture is invalid. Received: " + tag);
        }
        case  LAYOUT_QUICKSETUPOLDPHONEFRAGMENTPININPUT: {
          if ("layout/quick_setup_old_phone_fragment_pin_input_0".equals(tag)) {
            return new QuickSetupOldPhoneFragmentPinInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for quick_setup_old_phone_fragment_pin_input is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHONECLONECOMPLETE: {
          if ("layout/fragment_phone_clone_complete_0".equals(tag)) {
            return new FragmentPhoneCloneCompleteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_phone_clone_complete is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPARENTPHONECLONEREPORT: {
          if ("layout/item_parent_phone_clone_report_0".equals(tag)) {
            return new ItemParentPhoneCloneReportBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_parent_phone_clone_report is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPHONECLONECOMPLETEFUNCTION: {
          if ("layout/item_phone_clone_complete_function_0".equals(tag)) {
            return new ItemPhoneCloneCompleteFunctionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_phone_clone_complete_function is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPROGRESSLISTCHILDLAYOUT: {
          if ("layout/item_progress_list_child_layout_0".equals(tag)) {
            return new ItemProgressListChildLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_progress_list_child_layout is invalid. Received: " + tag);
        }
        // The last four cases construct binding classes whose names lack the Impl suffix, with the
        // same component and root view arguments as the rest.
        case  LAYOUT_ITEMCOMPLETEBOTTOMLIST: {
          if ("layout/item_complete_bottom_list_0".equals(tag)) {
            return new ItemCompleteBottomListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_complete_bottom_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHISTORYREPORTLIST: {
          if ("layout/item_history_report_list_0".equals(tag)) {
            return new ItemHistoryReportListBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_history_report_list is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPANDABLELISTGROUPITEMNOTICE: {
          if ("layout/expandable_list_group_item_notice_0".equals(tag)) {
            return new ExpandableListGroupItemNoticeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for expandable_list_group_item_notice is invalid. Received: " + tag);
        }
        case  LAYOUT_EXPANDABLELISTCHILDITEMUNSUPPORT: {
          if ("layout/expandable_list_child_item_unsupport_0".equals(tag)) {
            return new ExpandableListChildItemUnsupportBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for expandable_list_child_item_unsupport is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is not in INTERNAL_LAYOUT_ID_LOOKUP. Every value stored
    // there, 1 to 21, has a case that either returns a binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is read only when at
    // least one view is present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases. A layout found in the lookup whose first view carries a tag
      // therefore still ends at the null return, while a missing tag throws as in the single-view
      // method.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag yields 0, the same as an unknown tag, so callers test the result against 0 and
    // need no separate null handling.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/fragment_qr_code_0" returns R.layout.fragment_qr_code. A tag not put into
    // InnerLayoutIdLookup gives a null Integer, which is turned into 0 rather than unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is known and maps to "_all". Any other id returns null, because SparseArray.get
    // gives null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a new list on every call. Its one entry is the base adapters mapper, which the data
    // binding library can consult too for layouts and ids this mapper does not know.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: its static block runs on the first access to sKeys from convertBrIdToString, not
   * when the outer mapper class is loaded.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse of the check in getDataBinder, from tag string to resource id, and built on first use
   * by getLayoutId through the same holder pattern. Each string here must equal the one the
   * matching switch case compares with, or a tag accepted there would map to 0 here.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/phone_clone_main_fragment_0", com.oplus.backuprestore.R.layout.phone_clone_main_fragment);
      sKeys.put("layout/select_old_phone_fragment_0", com.oplus.backuprestore.R.layout.select_old_phone_fragment);
      sKeys.put("layout/view_select_old_phone_card_0", com.oplus.backuprestore.R.layout.view_select_old_phone_card);
      sKeys.put("layout/view_soft_candy_card_0", com.oplus.backuprestore.R.layout.view_soft_candy_card);
      sKeys.put("layout/fragment_qr_code_0", com.oplus.backuprestore.R.layout.fragment_qr_code);
      sKeys.put("layout/activity_capture_0", com.oplus.backuprestore.R.layout.activity_capture);
      sKeys.put("layout/activity_phone_clone_rest_0", com.oplus.backuprestore.R.layout.activity_phone_clone_rest);
      sKeys.put("layout/uncompat_apps_update_activity_layout_0", com.oplus.backuprestore.R.layout.uncompat_apps_update_activity_layout);
      sKeys.put("layout/wallet_data_detail_layout_0", com.oplus.backuprestore.R.layout.wallet_data_detail_layout);
      sKeys.put("layout/appbar_with_divider_layout_0", com.oplus.backuprestore.R.layout.appbar_with_divider_layout);
      sKeys.put("layout/account_pin_code_fragment_0", com.oplus.backuprestore.R.layout.account_pin_code_fragment);
      sKeys.put("layout/quick_setup_old_phone_fragment_capture_0", com.oplus.backuprestore.R.layout.quick_setup_old_phone_fragment_capture);
      sKeys.put("layout/quick_setup_old_phone_fragment_pin_input_0", com.oplus.backuprestore.R.layout.quick_setup_old_phone_fragment_pin_input);
      sKeys.put("layout/fragment_phone_clone_complete_0", com.oplus.backuprestore.R.layout.fragment_phone_clone_complete);
      sKeys.put("layout/item_parent_phone_clone_report_0", com.oplus.backuprestore.R.layout.item_parent_phone_clone_report);
      sKeys.put("layout/item_phone_clone_complete_function_0", com.oplus.backuprestore.R.layout.item_phone_clone_complete_function);
      sKeys.put("layout/item_progress_list_child_layout_0", com.oplus.backuprestore.R.layout.item_progress_list_child_layout);
      sKeys.put("layout/item_complete_bottom_list_0", com.oplus.backuprestore.R.layout.item_complete_bottom_list);
      sKeys.put("layout/item_history_report_list_0", com.oplus.backuprestore.R.layout.item_history_report_list);
      sKeys.put("layout/expandable_list_group_item_notice_0", com.oplus.backuprestore.R.layout.expandable_list_group_item_notice);
      sKeys.put("layout/expandable_list_child_item_unsupport_0", com.oplus.backuprestore.R.layout.expandable_list_child_item_unsupport);
    }
  }
}
