/*
 * Turns a grouped list of transferable data into rows with checkboxes, and keeps the `checked`
 * flag of each `DataItem` in step with taps on group headers (view type 1) and item rows (view
 * type 2). Header rows show a subtitle with a selected/total count and a size, built from the
 * group's items each time the row is bound. The rest of the class reads the same `allDataList`
 * selection to report sizes and package lists. `applyBreakResumeInfo` stores a resume package list
 * that, once set, replaces the selection in `getTransferDataPackages` and drives group 10's flags
 * in `getDisplayGroupItems`, so it must run before those calls to have any effect.
 */
package com.oplus.phoneclone.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.checkbox.COUICheckBox;
import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.foundation.activity.adapter.AbstractDataListAdapter;
import com.oplus.foundation.activity.adapter.BaseAdapter;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.model.GroupItem;
import com.oplus.foundation.utils.AccountUtils;
import com.oplus.foundation.utils.ApplicationUtils;
import com.oplus.phoneclone.utils.BreakResumeData;

import java.util.ArrayList;
import java.util.List;

/**
 数据明细列表适配器
 */
public class PhoneCloneDataListAdapter extends AbstractDataListAdapter {
    /**
     * Logs from this class appear under the parent adapter's tag string, not this class's own
     * name.
     */
    private static final String TAG = "AbstractDataListAdapter";
    /**
     断点续传时需要传输应用数据的包名
     */
    private ArrayList<String> breakResumeAppDataPackages;

    public PhoneCloneDataListAdapter(Context context, AdapterConfig config) {
        super(context, config);
    }

    @Override
    public BaseAdapter.ProgressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent builds the holder; the casts below rely on type 1 producing a `GroupHolder`
        // and type 2 a `ChildHolder`.
        final BaseAdapter.ProgressViewHolder holder = (BaseAdapter.ProgressViewHolder) super.onCreateViewHolder(parent, viewType);
        if (viewType == 1) {
            final BaseAdapter.GroupHolder groupHolder = (BaseAdapter.GroupHolder) holder;
            groupHolder.checkBox.setOnStateChangeListener(new COUICheckBox.OnStateChangeListener() {
                @Override
                public void onStateChanged(COUICheckBox checkBox, int state) {
                    // RecyclerView does not allow change notifications during scrolling or layout,
                    // and a checkbox set while binding can fire this listener, so those events are
                    // dropped here.
                    if (recyclerView == null || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE
                            || recyclerView.isComputingLayout()) {
                        return;
                    }
                    int groupIndex = getGroupIndex(groupHolder.position);
                    GroupItem item = allDataList.get(groupIndex);
                    // Only state 2 selects the whole group; state 0 and any other state, such as a
                    // partial one, clear it.
                    if (state != 2) {
                        setGroupSelected(groupHolder.position, item, false);
                    } else {
                        setGroupSelected(groupHolder.position, item, true);
                    }
                    // After a selection change, two adjacent rows are redrawn: for id 9 this row
                    // and the one after it, for id 10 the one before it and this row.
                    if (String.valueOf(9).equals(item.id)) {
                        updateGroup(item);
                        notifyItemRangeChanged(groupHolder.position, 2);
                    } else if (String.valueOf(10).equals(item.id)) {
                        updateGroup(item);
                        notifyItemRangeChanged(groupHolder.position - 1, 2);
                    }

                }
            });
            // Tapping a header only reaches the listener for ids 8 to 11; for every other group
            // the tap does nothing here.
            groupHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int groupIndex = getGroupIndex(groupHolder.position);
                    GroupItem item = allDataList.get(groupIndex);
                    if (item.id.equals(String.valueOf(8))
                            || item.id.equals(String.valueOf(9))
                            || item.id.equals(String.valueOf(10))
                            || item.id.equals(String.valueOf(11))) {
                        if (groupItemListener != null) {
                            groupItemListener.onGroupClick(item);
                        }
                    }
                }
            });
        } else if (viewType == 2) {
            final BaseAdapter.ChildHolder childHolder = (BaseAdapter.ChildHolder) holder;
            childHolder.checkBox.setOnStateChangeListener(new COUICheckBox.OnStateChangeListener() {
                @Override
                public void onStateChanged(COUICheckBox checkBox, int state) {
                    // This uses the same scroll and layout guard as the header checkbox, so a
                    // state set while binding never changes the model.
                    if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                            && !recyclerView.isComputingLayout()) {
                        int groupIndex = getGroupIndex(childHolder.position);
                        DataItem item = getChildItem(childHolder.position);
                        GroupItem groupItem = allDataList.get(groupIndex);
                        if (item == null || groupItem == null) {
                            return;
                        }
                        // Gives the item's index inside its group, which is used to find the
                        // header row that sits before the group's items.
                        int childIndex = groupItem.dataList.indexOf(item);
                        // State 2 marks the item checked and state 0 unchecked; any other state
                        // leaves the flag as it is but still refreshes the rows.
                        if (state == 2) {
                            item.checked = true;
                        } else if (state == 0) {
                            item.checked = false;
                        }

                        // Finds the header row by assuming the items follow it without gaps: an
                        // item at index 2 shown at position 7 gives 7 - 2 - 1 = 4, so the header
                        // at 4 redraws its count.
                        notifyItemChanged(childHolder.position - childIndex - 1);
                        notifyItemChanged(childHolder.position);

                        if (actionCallback != null) {
                            // Lets the page recompute totals that depend on the selection, such as
                            // the size figures below.
                            actionCallback.onSelectionChanged();
                        }
                    }
                }
            });
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int groupIndex = getGroupIndex(childHolder.position);
                    DataItem item = getChildItem(childHolder.position);
                    if (item == null) {
                        return;
                    }
                    GroupItem groupItem = allDataList.get(groupIndex);
                    int childIndex = groupItem.dataList.indexOf(item);
                    // A tap on the row flips the item by reading the checkbox's current state; if
                    // the state is neither 2 nor 0, nothing changes but the rows are still
                    // redrawn.
                    if (childHolder.checkBox.getState() == 2) {
                        item.checked = false;
                        childHolder.checkBox.setState(0);
                    } else if (childHolder.checkBox.getState() == 0) {
                        item.checked = true;
                        childHolder.checkBox.setState(2);
                    }

                    // Same header-position arithmetic as the checkbox listener, so the group's
                    // subtitle count updates after the tap.
                    notifyItemChanged(childHolder.position - childIndex - 1);
                    notifyItemChanged(childHolder.position);

                    if (actionCallback != null) {
                        actionCallback.onSelectionChanged();
                    }

                }
            };
            childHolder.rootView.setOnClickListener(onClickListener);
        }
        return holder;
    }

    @Override
    public void bindProgressViewHolder(final BaseAdapter.ProgressViewHolder holder, int position) {
        super.bindProgressViewHolder(holder, position);
        if (holder.viewType == 1) {
            final BaseAdapter.GroupHolder groupHolder = (BaseAdapter.GroupHolder) holder;
            GroupItem groupItem = allDataList.get(getGroupIndex(holder.position));

            // `counts[0]` holds the number of selected items and `counts[1]` the total, as the
            // local names show.
            int[] counts = getGroupCounts(groupItem);
            int selectedCount = counts[0];
            int totalCount = counts[1];

            // The subtitle appears when the group has status 1 or the list is in checkable mode;
            // otherwise it is hidden.
            if (groupItem.status == 1 || checkable) {
                String countFormat = formatGroupCount(selectedCount, totalCount, groupItem);
                long[] sizeSums = getSizeSums(groupItem.dataList);

                // By default the size uses `sizeSums[1]`; with a partial selection (say 3 of 5) it
                // switches to `sizeSums[0]`, while zero or all selected keeps `sizeSums[1]`.
                String sizeFormat = SizeFormatter.formatSize(context, sizeSums[1]);
                if (selectedCount > 0 && selectedCount != totalCount) {
                    sizeFormat = SizeFormatter.formatSize(context, sizeSums[0]);
                }
                // An empty formatted size is replaced with the scanning text, so the subtitle
                // never ends in a blank.
                if (TextUtils.isEmpty(sizeFormat)) {
                    sizeFormat = context.getString(R.string.phone_clone_sub_title_scanning);
                }

                String subTitle = countFormat + "    " + sizeFormat;
                groupHolder.subtitleView.setVisibility(View.VISIBLE);
                groupHolder.subtitleView.setText(subTitle);
            } else {
                groupHolder.subtitleView.setVisibility(View.GONE);
            }

            //这几类分组隐藏箭头并显示分割线，其余分组隐藏分割线
            if (groupItem.id.equals(String.valueOf(8))
                    || groupItem.id.equals(String.valueOf(9))
                    || groupItem.id.equals(String.valueOf(10))
                    || groupItem.id.equals(String.valueOf(11))) {
                groupHolder.hideRotateView();
                groupHolder.showDivider();
            } else {
                groupHolder.hideDivider();
            }

            //不可勾选时隐藏勾选框并显示等待动画
            if (!checkable) {
                groupHolder.checkBox.setVisibility(View.GONE);
                groupHolder.startWaitAnimation();
            } else {
                groupHolder.stopWaitAnimation();
                groupHolder.checkBox.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttachedViewHolder(BaseAdapter.ProgressViewHolder holder) {
        // When a header comes back on screen with its status icon still visible, its wait
        // animation is started again.
        super.onAttachedViewHolder(holder);
        if (holder.viewType == 1) {
            BaseAdapter.GroupHolder groupHolder = (BaseAdapter.GroupHolder) holder;
            if (groupHolder.statusIcon.getVisibility() == View.VISIBLE) {
                groupHolder.startWaitAnimation();
            }
        }
    }

    /**
     * Opens or closes the rows of a group's items; the page does it for the headers that hand it
     * their group.
     */
    public void toggleGroup(GroupItem item) {
        // If the item is not in the list, `indexOf` returns -1 and that key is the one looked up
        // and flipped.
        int index = allDataList.indexOf(item);
        checkedStates.put(index, !checkedStates.get(index));
        // View types are rebuilt before the full redraw because expanding or collapsing changes
        // which positions are headers and which are items.
        refreshViewTypes();
        notifyDataSetChanged();
    }

    //获取支持备份应用的apk大小
    public long getSelectedSizeTotal() {
        // Only groups 9 and 11 count, and each one overwrites this value instead of adding to it,
        // so when both exist the one later in `allDataList` decides the result; with neither, the
        // result is 0.
        long incremental = 0;
        if (allDataList != null && allDataList.size() > 0) {
            for (GroupItem item : allDataList) {
                if (String.valueOf(9).equals(item.id) || String.valueOf(11).equals(item.id)) {
                    // The `true` argument selects `apkSize`; the last entry after sorting is the
                    // figure the log reports as the maximum.
                    long[] sizes = getSelectedSizes(item.dataList, true);
                    if (sizes != null && sizes.length > 0) {
                        incremental = sizes[sizes.length - 1];
                        Logger.d(TAG, "getMaxApkSizeRequired , SupportTransferCustomAppData, max apk size =" + incremental);
                    }
                }
            }
        }
        return incremental;
    }

    public long getMinSizeRequired() {
        // When the app-data service is available, the app-data terms below stay 0 and only the
        // plain item sizes are counted.
        boolean appDataServiceAvailable = AppDataServiceCompat.getInstance().isAppDataServiceAvailable();
        //累计选中的非应用数据大小
        long incremental = 0;
        if (allDataList != null && allDataList.size() > 0) {
            GroupItem preAppPkgGroupItem = null;
            GroupItem appPkgGroupItem = null;
            GroupItem appDataGroupItem = null;
            // Groups 9, 10 and 11 are set aside to be counted separately by their largest entries;
            // all other groups add every checked item that is not an application type.
            for (GroupItem item : allDataList) {
                if (String.valueOf(10).equals(item.id)) {
                    appPkgGroupItem = item;
                    continue;
                } else if (String.valueOf(9).equals(item.id)) {
                    appDataGroupItem = item;
                    continue;
                } else if (String.valueOf(11).equals(item.id)) {
                    preAppPkgGroupItem = item;
                    continue;
                }
                for (DataItem dataItem : item.dataList) {
                    if (ApplicationUtils.isApplicationType(dataItem.id)) {
                        continue;
                    }
                    if (dataItem.checked) {
                        incremental += dataItem.size;
                        Logger.d(TAG, "getMinSizeRequired item =" + dataItem.id + ",size =" + dataItem.size + ", groupId:" + item.id);
                    }
                }
            }
            // These hold the largest and second-largest app data sizes; only those two are added
            // to the total, not the sum of every selected app.
            long prePosition1 = 0;
            long prePosition2 = 0;
            // When both devices support custom app data, group 10 supplies the candidate sizes;
            // otherwise group 9 does, and in both cases group 11 is merged in.
            if (AccountUtils.supportCustomAppData(AccountUtils.getLocalInfo(), AccountUtils.getPairedInfo())) {
                long[] appPkgSizes = null;
                if (appPkgGroupItem != null && String.valueOf(10).equals(appPkgGroupItem.id) && !appDataServiceAvailable) {
                    appPkgSizes = getSelectedSizes(appPkgGroupItem.dataList, false);
                    if (appPkgSizes != null) {
                        if (appPkgSizes.length > 0) {
                            prePosition1 = appPkgSizes[appPkgSizes.length - 1];
                        }
                        if (appPkgSizes.length > 1) {
                            prePosition2 = appPkgSizes[appPkgSizes.length - 2];
                        }
                    }
                }
                if (preAppPkgGroupItem != null && String.valueOf(11).equals(preAppPkgGroupItem.id) && !appDataServiceAvailable) {
                    long[] psPkgSizes = getSelectedSizes(preAppPkgGroupItem.dataList, false);
                    if (psPkgSizes != null) {
                        if (psPkgSizes.length > 0) {
                            // Merges group 11's top two into the running pair. With group 10
                            // sorted as [0,5,20] and group 11 as [0,8,30], the pair starts at
                            // (20,5), 30 shifts it to (30,20), and 8 is too small, so 50 is added.
                            long temp = psPkgSizes[psPkgSizes.length - 1];
                            if (temp > prePosition1) {
                                prePosition2 = prePosition1;
                                prePosition1 = temp;
                            } else if (temp > prePosition2) {
                                prePosition2 = temp;
                            }
                        }
                        if (psPkgSizes.length > 1) {
                            long temp = psPkgSizes[psPkgSizes.length - 2];
                            if (temp > prePosition2) {
                                prePosition2 = temp;
                            }
                        }
                    }
                }
                Logger.d(TAG, "getMinSizeRequired, supportTransferCustomAppData, max app data size = " + prePosition1);
                Logger.d(TAG, "getMinSizeRequired, supportTransferCustomAppData, second app data size = " + prePosition2);
            } else {
                long[] appDataSizes = null;
                if (appDataGroupItem != null && String.valueOf(9).equals(appDataGroupItem.id)) {
                    appDataSizes = getSelectedSizes(appDataGroupItem.dataList, false);
                    // Here the service check comes after the sizes are read, but the positions are
                    // still filled only when the service is unavailable.
                    if (!appDataServiceAvailable && appDataSizes != null) {
                        if (appDataSizes.length > 0) {
                            prePosition1 = appDataSizes[appDataSizes.length - 1];
                        }
                        if (appDataSizes.length > 1) {
                            prePosition2 = appDataSizes[appDataSizes.length - 2];
                        }
                    }
                }
                if (preAppPkgGroupItem != null && String.valueOf(11).equals(preAppPkgGroupItem.id) && !appDataServiceAvailable) {
                    long[] psPkgSizes = getSelectedSizes(preAppPkgGroupItem.dataList, false);
                    if (psPkgSizes != null) {
                        if (psPkgSizes.length > 0) {
                            long temp = psPkgSizes[psPkgSizes.length - 1];
                            if (temp > prePosition1) {
                                prePosition2 = prePosition1;
                                prePosition1 = temp;
                            } else if (temp > prePosition2) {
                                prePosition2 = temp;
                            }
                        }
                        if (psPkgSizes.length > 1) {
                            long temp = psPkgSizes[psPkgSizes.length - 2];
                            if (temp > prePosition2) {
                                prePosition2 = temp;
                            }
                        }
                    }
                }
                Logger.d(TAG, "getMinSizeRequired, max app data size = " + prePosition1);
                Logger.d(TAG, "getMinSizeRequired, second app data size = " + prePosition2);
            }
            // An example: 100 of plain data plus an app pair of (30,20) gives 150; if no groups
            // exist at all, the method returns 0.
            incremental += prePosition1;
            incremental += prePosition2;
        }
        Logger.d(TAG, "getMinSizeRequired size =" + incremental);
        return incremental;
    }

    private long[] getSelectedSizes(List<DataItem> list, boolean realSize) {
        // Unchecked items count as 0, so the array length always equals the list length and the
        // zeros sort with the rest. A null or empty list returns null, which callers check for.
        if (list != null && list.size() > 0) {
            int total = list.size();
            long[] list1 = new long[total];
            for (int i = 0; i < total; i++) {
                DataItem item = list.get(i);
                if (item.checked) {
                    // `realSize` selects `apkSize`; otherwise the item's `dataSize` is used.
                    long size = realSize ? item.apkSize : item.dataSize;
                    list1[i] = size;
                } else {
                    list1[i] = 0;
                }
            }
            // Both callers take the last one or two entries of this sorted array as the largest
            // sizes.
            quickSort(list1, 0, list1.length - 1);
            return list1;
        }
        return null;
    }

    /**
     * 返回需要传输应用数据的包名列表
     */
    public ArrayList<String> getTransferDataPackages() {
        // A recorded resume list wins outright, even when it is empty, and the current checkboxes
        // are ignored.
        if (breakResumeAppDataPackages != null) {
            Logger.logObject(TAG, (Object) ("getTransferDataPackages ,mBreakResumeAppDataPackages:" + breakResumeAppDataPackages));
            return breakResumeAppDataPackages;
        }
        ArrayList<String> pkgList = new ArrayList<String>();
        if (allDataList != null && allDataList.size() > 0) {
            // Checked packages from groups 10 and 11 are appended in list order; a package checked
            // in both groups appears twice.
            for (GroupItem groupItem : allDataList) {
                if (groupItem.id.equals(String.valueOf(10))) {
                    for (DataItem dataItem : groupItem.dataList) {
                        if (dataItem.checked) {
                            pkgList.add(dataItem.packageName);
                        }
                    }
                }
                if (String.valueOf(11).equals(groupItem.id)) {
                    for (DataItem dataItem : groupItem.dataList) {
                        if (dataItem.checked) {
                            pkgList.add(dataItem.packageName);
                        }
                    }
                }
            }
        }
        Logger.logObject(TAG, (Object) ("getTransferDataPackages , return:" + pkgList));
        return pkgList;
    }

    /**
     * 获取展示用的分组列表，并对自定义数据进行合并
     */
    public ArrayList<GroupItem> getDisplayGroupItems(boolean isSelected) {
        ArrayList<GroupItem> displayList = getSelectedDataList(isSelected);
        // Without support for custom app data on both sides, the selected list is returned
        // unchanged.
        if (bothSupportCustomAppData) {
            GroupItem appPackageGroup = null;
            GroupItem appDataGroup = null;
            for (GroupItem item : displayList) {
                if (item.id.equals(String.valueOf(9))) {
                    appDataGroup = item;
                } else if (item.id.equals(String.valueOf(10))) {
                    appPackageGroup = item;
                }
            }
            //断点续传时按记录的包名设置选中状态
            if (breakResumeAppDataPackages != null && appPackageGroup != null) {
                for (DataItem dataItem : appPackageGroup.dataList) {
                    dataItem.checked = breakResumeAppDataPackages.contains(dataItem.packageName);
                }
            }
            //对两个进行合并
            if (appDataGroup != null && appPackageGroup != null) {
                // Each checked group 10 item adds its size to every group 9 item with the same
                // package name, so the displayed group 9 size covers both.
                for (DataItem itemApkData : appPackageGroup.dataList) {
                    if (itemApkData.checked) {
                        for (DataItem itemAppData : appDataGroup.dataList) {
                            if (itemApkData.packageName.equals(itemAppData.packageName)) {
                                itemAppData.size += itemApkData.size;
                            }
                        }
                    }
                }
            }
            // Group 10 is then dropped from the display list; when it was not found, this removes
            // nothing.
            displayList.remove(appPackageGroup);
        }
        return displayList;
    }

    /**
     * 应用断点还原信息到当前对象
     */
    public void applyBreakResumeInfo(BreakResumeData breakResumeData) {
        // A null argument leaves both the stored package list and all checked flags unchanged.
        if (breakResumeData != null) {
            ArrayList<String> doneBackup = breakResumeData.getDataTypes();
            ArrayList<String> doneBackUpPackages = breakResumeData.getPackages();
            boolean emptyPkgList = isEmptyList(doneBackUpPackages);
            boolean emptyTypeList = isEmptyList(doneBackup);
            // The stored list comes from `getAppDataPackages`, which is separate from
            // `getPackages`, the list used below to check groups 9 and 11.
            breakResumeAppDataPackages = breakResumeData.getAppDataPackages();
            //需要把 断点的数据，都设为true
            if (!isEmptyList(allDataList)) {
                for (GroupItem groupItem : allDataList) {
                    for (DataItem dataItem : groupItem.dataList) {
                        String groupId = groupItem.id;
                        // Groups 9 and 11 match items by package name, and every other group by
                        // item id; each item in the list is overwritten, so anything not recorded
                        // becomes unchecked, and an empty or missing list clears the whole group.
                        if (String.valueOf(9).equals(groupId)
                                || String.valueOf(11).equals(groupId)) {
                            dataItem.checked = !emptyPkgList && doneBackUpPackages.contains(dataItem.packageName);
                        } else {
                            dataItem.checked = !emptyTypeList && doneBackup.contains(dataItem.id);
                        }
                    }
                }
            }
        }
    }
}
