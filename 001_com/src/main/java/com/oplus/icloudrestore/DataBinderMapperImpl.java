/*
 * Supplies the data-binding mapper for this module. It names three dependent mappers to consult,
 * maps binding ids to names and layout tags to layout ids, and checks that a view has a tag when
 * its layout requires one. The lookup tables hold one binding name and no layouts, so binder
 * requests return null.
 */
package com.oplus.icloudrestore;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Maps layout ids to flags. Any layout not in the table reads as 0, which skips the tag check.
   */
  public static final SparseIntArray tagRequiredFlags = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.oplus.backuprestore.common.DataBinderMapperImpl());
    result.add(new com.oplus.backuprestore.statistics.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids other than 0 are absent, so SparseArray.get returns null for them.
    return BrIdLookup.brIdNames.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    final int j = tagRequiredFlags.get(layoutId);
    if (j > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    final Integer tmp = LayoutIdLookup.layoutIds.get(tag);
    // An unknown tag maps to 0, the same result as a null tag.
    return tmp == null ? 0 : tmp;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if (views == null || views.length == 0) {
      return null;
    }
    final int j = tagRequiredFlags.get(layoutId);
    // Only the first view of the array is checked for a tag.
    if (j > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  public static class BrIdLookup {
    public static final SparseArray<String> brIdNames = new SparseArray<String>(1);
    static {
      brIdNames.put(0, "_all");
    }
  }

  public static class LayoutIdLookup {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}
