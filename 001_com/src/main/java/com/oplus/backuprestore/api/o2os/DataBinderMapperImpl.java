/*
 * Resolves data binding layouts and binding-resource ids for its module, and returns the mappers
 * of the modules it depends on. The tag-flag and layout tables are empty, so each lookup here ends
 * in null, 0 or the single "_all" name. The three mappers from collectDependencies extend the
 * lookup beyond this module.
 */
package com.oplus.backuprestore.api.o2os;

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
    * Lists layouts whose root view must carry a tag. It is empty, so get() returns the
    * SparseIntArray default of 0 for every id and the tag check never throws.
    */
   private static final SparseIntArray bindingTagFlags = new SparseIntArray(0);

   /**
    * Returns null for every layout id. The exception is reached only when a layout is flagged
    * above and the view has no tag.
    */
   public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      if (bindingTagFlags.get(layoutId) > 0 && view.getTag() == null) {
         throw new RuntimeException("view must have a tag");
      } else {
         return null;
      }
   }

   public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      // A null or empty array stops the check before views[0] is read, so no index error occurs.
      if (views != null && views.length != 0 && bindingTagFlags.get(layoutId) > 0 && views[0].getTag() == null) {
         throw new RuntimeException("view must have a tag");
      } else {
         return null;
      }
   }

   /**
    * A null tag and any tag missing from the empty map both give 0, e.g. getLayoutId("x") returns
    * 0.
    */
   public int getLayoutId(String tag) {
      if (tag == null) {
         return 0;
      } else {
         Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
         return tmpVal == null ? 0 : tmpVal;
      }
   }

   /**
    * Id 0 gives "_all". Any other id gives null, the SparseArray result for a missing key.
    */
   public String convertBrIdToString(int id) {
      return BrIdNames.brIdNames.get(id);
   }

   public List<DataBinderMapper> collectDependencies() {
      // Sized for the three mappers added below, in order: base adapters, the api base module,
      // then the common module.
      List<DataBinderMapper> result = new ArrayList<>(3);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      result.add(new com.oplus.backuprestore.api.base.DataBinderMapperImpl());
      result.add(new com.oplus.backuprestore.common.DataBinderMapperImpl());
      return result;
   }

   private static class BrIdNames {
      static final SparseArray<String> brIdNames = new SparseArray(2);

      static {
         brIdNames.put(0, "_all");
      }
   }

   private static class LayoutIdMap {
      static final HashMap<String, Integer> layoutIds = new HashMap(0);
   }
}
