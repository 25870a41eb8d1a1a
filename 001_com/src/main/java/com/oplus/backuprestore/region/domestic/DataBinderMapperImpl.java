/*
 * Resolves data binding layouts and binding-resource ids for this region module and lists the
 * mappers it depends on. No layouts are flagged or mapped, so binder lookups return null, layout
 * lookups return 0, and only id 0 has a name. The two mappers from collectDependencies cover the
 * other modules.
 */
package com.oplus.backuprestore.region.domestic;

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
     * Empty, so get(i) yields the default 0 for every layout id, and both getDataBinder overloads
     * return null.
     */
    private static final SparseIntArray bindingTagFlags = new SparseIntArray(0);

    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i) {
        // Returns null unless the layout is flagged and the view is untagged. Only that pair of
        // conditions reaches the throw.
        if (bindingTagFlags.get(i) <= 0 || view.getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int i) {
        // The null and length checks come first, so viewArr[0] is read only on a non-empty array.
        if (viewArr == null || viewArr.length == 0 || bindingTagFlags.get(i) <= 0 || viewArr[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    public int getLayoutId(String str) {
        Integer num;
        // The assignment inside the condition runs only for a non-null string. A null string and a
        // miss in the empty map both return 0.
        if (str == null || (num = LayoutIdMap.layoutIds.get(str)) == null) {
            return 0;
        }
        // num is known to be non-null here, so unboxing cannot throw.
        return num.intValue();
    }

    public String convertBrIdToString(int i) {
        return BrIdNames.brIdNames.get(i);
    }

    public List<DataBinderMapper> collectDependencies() {
        // Holds exactly two dependencies: the base adapters mapper and the common module mapper,
        // in that order.
        ArrayList arrayList = new ArrayList(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.oplus.backuprestore.common.DataBinderMapperImpl());
        return arrayList;
    }

    private static class LayoutIdMap {
        static final HashMap<String, Integer> layoutIds = new HashMap<>(0);

        /**
         * Private constructors keep the holder classes uninstantiable. They exist only to carry
         * their static tables.
         */
        private LayoutIdMap() {
        }
    }

    private static class BrIdNames {
        /**
         * Capacity 2, but only id 0 is filled, with "_all". Lookups of any other id return null.
         */
        static final SparseArray<String> brIdNames = new SparseArray<>(2);

        private BrIdNames() {
        }

        static {
            brIdNames.put(0, "_all");
        }
    }
}
