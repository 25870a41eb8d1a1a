/*
 * Data-binding mapper for this module that binds no layouts of its own and hands that work to four
 * dependency mappers. Its local tables are nearly empty: viewTagRequired and LayoutIdHolder hold
 * no entries, and BrIdHolder maps only id 0 to "_all". Local lookups therefore fall back to null
 * or 0, and the data-binding runtime uses the mappers returned by collectDependencies instead.
 */
package com.ixlalor.plugins;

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
     * Holds no keys, so get returns the SparseIntArray default of 0 for every layout id.
     */
    private static final SparseIntArray viewTagRequired = new SparseIntArray(0);

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // With the table empty the test is 0 <= 0 for every id, so null comes back for any view,
        // tagged or not, and the exception branch is not reached.
        if (viewTagRequired.get(layoutId) <= 0 || view.getTag() != null) {
            return null;
        } else {
            throw new RuntimeException("view must have a tag");
        }
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array also yields null, and only the first view's tag is looked at.
        if (views == null || views.length == 0 || viewTagRequired.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        Integer tmpVal;
        // A null tag or one missing from the map both give layout id 0.
        if (tag == null || (tmpVal = LayoutIdHolder.layoutIds.get(tag)) == null) {
            return 0;
        }
        return tmpVal.intValue();
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        return BrIdHolder.brIds.get(localId);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // These are mappers from other modules; the data-binding runtime asks them for the layouts
        // this mapper does not know.
        ArrayList<DataBinderMapper> result = new ArrayList<>(4);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.oplus.backuprestore.api.base.DataBinderMapperImpl());
        result.add(new com.oplus.backuprestore.brand.base.DataBinderMapperImpl());
        result.add(new com.oplus.backuprestore.common.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder class, so the table is filled when convertBrIdToString first touches it; any id other
     * than 0 gives null.
     */
    private static class BrIdHolder {
        static final SparseArray<String> brIds = new SparseArray<>(2);

        private BrIdHolder() {
        }

        static {
            brIds.put(0, "_all");
        }
    }

    private static class LayoutIdHolder {
        static final HashMap<String, Integer> layoutIds = new HashMap<>(0);

        private LayoutIdHolder() {
        }
    }
}
