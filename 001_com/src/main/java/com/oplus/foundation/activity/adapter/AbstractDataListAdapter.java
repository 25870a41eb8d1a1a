/*
 * Turns a list of groups, each holding child items, into one flat RecyclerView list. Each group
 * gets a group row (view type 1), followed by its child rows (view type 2) only while the group is
 * expanded; the expanded flag for each group index is kept in checkedStates. getItemCount,
 * getItemViewType, getGroupIndex and getChildItem each walk allDataList in order to map a flat
 * position to a group or child, and refreshViewTypes caches those types in itemTypes. Selection
 * lives in the checked flags of the items themselves: the checkbox listeners, setGroupSelected and
 * setAllSelected change those flags, notify the affected rows and call actionCallback. setData
 * must run first, since it builds allDataList and itemsByGroup; the size methods then add up
 * checked sizes, with extra rules for groups 9, 10 and 11.
 */
package com.oplus.foundation.activity.adapter;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.checkbox.COUICheckBox;
import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.model.GroupItem;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.utils.AccountUtils;
import com.oplus.foundation.utils.ApplicationUtils;
import com.oplus.phoneclone.feature.CloneFeatures;
import com.oplus.phoneclone.file.FileScanHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 根据datalist列表显示的基础类，提供了设置数据、刷新视图、子项点击事件监听和选中状态更新等操作
 **/
public abstract class AbstractDataListAdapter extends BaseAdapter {
    protected static final String TAG = "AbstractDataListAdapter";
    // 列表数据
    protected CopyOnWriteArrayList<GroupItem> allDataList;
    /**
     * Stored and returned through setCheckable and isCheckable; the binding and click code here
     * does not read it.
     */
    protected boolean checkable = false; // 是否支持选择
    /**
     * Width of the default display in pixels, used as an exact width when measuring child rows; it
     * stays 0 if no WindowManager is returned.
     */
    private int screenWidth;
    // 是否双侧都支持定制App
    protected boolean bothSupportCustomAppData;
    /**
     * Cleared at the start of every getSelectedDataList call and set only when that call appends
     * the item with id 870.
     */
    private boolean appPermissionCloned;
    /**
     * Group id to that group's item list as passed to setData or updateGroup. These lists hold the
     * same DataItem objects as allDataList, so checked flags changed through the list rows show up
     * in the size totals read from here.
     */
    private Map<String, List<DataItem>> itemsByGroup = new HashMap<>();
    /**
     * In modes 1 and 2, isGroupItemDisabled exempts group 9 as well as group 8 from being disabled
     * for lack of data.
     */
    protected int listMode;
    /**
     * Extra height added to a child row of layoutType 4 whose title and subtitle both wrap to two
     * lines.
     */
    private int blurBottomSize;

    /**
     * Every holder comes from createProgressViewHolder, so the cast to ProgressViewHolder holds
     * for all rows.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindProgressViewHolder((ProgressViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createProgressViewHolder(parent, viewType);
    }

    /**
     * Routed to onAttachedViewHolder, which itself calls super.onViewAttachedToWindow before
     * loading the icon.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        onAttachedViewHolder((ProgressViewHolder) holder);
    }

    /**
     * Reads the display width, the blur dimension and the custom-data support flag. setData
     * depends on bothSupportCustomAppData, so this constructor has to finish before any data is
     * set.
     */
    public AbstractDataListAdapter(Context context, AdapterConfig mAdapterConfig) {
        super(context, mAdapterConfig);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // If the service is missing, screenWidth keeps its default of 0 and child rows are then
        // measured at an exact width of 0.
        if (wm != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
        }
        blurBottomSize = context.getResources().getDimensionPixelSize(R.dimen.blur_background_bottom_blur_size);
        bothSupportCustomAppData = AccountUtils.supportCustomAppData(AccountUtils.getLocalInfo(), AccountUtils.getPairedInfo());
        Logger.d(TAG, "AbstractDataListAdapter , mBothSupportCustomAppData:" + bothSupportCustomAppData);
    }

    @Override
    public ProgressViewHolder createProgressViewHolder(ViewGroup parent, int viewType) {
        // The base class creates the holder. Type 1 is a group row and type 2 a child row; a
        // holder of any other type is returned without listeners.
        ProgressViewHolder holder = super.createProgressViewHolder(parent, viewType);
        if (viewType == 1) {
            final GroupHolder groupHolder = (GroupHolder) holder;
            // Applies the enabled state and alpha when the holder is created.
            // bindProgressViewHolder applies them again on every bind, because holders are reused
            // for other positions.
            updateGroupHolderStatus(groupHolder);
            // 单击事件监听器。用于切换复选框的状态。
            groupHolder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A hidden checkbox means the group cannot be selected, so a tap on the
                    // surrounding layout is ignored.
                    if (groupHolder.checkBox.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    // performClick lets the checkbox change its own state, so the selection work
                    // happens in the state listener set up below.
                    groupHolder.checkBox.performClick();
                }
            });

            // 设置复选框按钮状态变化监听器
            groupHolder.checkBox.setOnStateChangeListener((checkBox, state) -> {
                // Changes that arrive while the list is not idle (scroll state other than 0) or is
                // computing layout are dropped; RecyclerView does not allow adapter notify calls
                // in the middle of a layout pass.
                if (recyclerView == null || recyclerView.getScrollState() != 0 ||
                        recyclerView.isComputingLayout()) {
                    return;
                }

                // groupHolder.position is the flat position saved at bind time, so the group is
                // looked up again on each change rather than captured when the holder was created.
                int groupIndex = getGroupIndex(groupHolder.position);
                GroupItem group = allDataList.get(groupIndex);
                // State 2 means fully selected. Any other state, including the partial state 1,
                // clears every enabled child of the group through setGroupSelected.
                if (state != 2) {
                    setGroupSelected(groupHolder.position, group, false);
                } else {
                    setGroupSelected(groupHolder.position, group, true);
                }
            });

            // 用于展开或折叠类别数据的条目。
            groupHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row toggles the expanded flag stored under the group index.
                    // File-type groups never expand; the tap is only passed on to
                    // groupItemListener.
                    int index = getGroupIndex(groupHolder.position);
                    GroupItem group = allDataList.get(index);
                    boolean checked = checkedStates.get(index);
                    if (!group.isFileType) {
                        checkedStates.put(index, !checked);
                        // The cached view types must be rebuilt for the new row count before
                        // notifyDataSetChanged asks for the rows again.
                        refreshViewTypes();
                        notifyDataSetChanged();
                    }
                    if (groupItemListener != null) {
                        groupItemListener.onGroupClick(group);
                    }
                }
            });
        } else if (viewType == 2) {
            final ChildHolder childHolder = (ChildHolder) holder;
            updateChildHolderStatus(childHolder);

            // 设置子项复选框按钮状态监听器。
            childHolder.checkBox.setOnStateChangeListener((checkBox, state) -> {
                if (recyclerView == null || recyclerView.getScrollState() != 0 ||
                        recyclerView.isComputingLayout()) {
                    return;
                }

                // The group index and the child are both worked out from the same bound flat
                // position.
                int groupIndex = getGroupIndex(childHolder.position);
                DataItem child = getChildItem(childHolder.position);
                GroupItem group = allDataList.get(groupIndex);
                // getChildItem returns null when the position is a group row or beyond the list,
                // and then nothing is changed.
                if (child == null || group == null) {
                    return;
                }
                // The child's index inside its group tells how far the row sits below its group
                // row. For example, a group row at 3 and the child at index 2 give position 6, so
                // 6 - 2 - 1 = 3 is the group row.
                int index = group.dataList.indexOf(child);
                // Only states 2 and 0 change the child; a partial state 1 leaves its checked flag
                // as it was.
                if (state == 2) {
                    child.checked = true;
                } else if (state == 0) {
                    child.checked = false;
                }
                // The group row is redrawn as well, so its checkbox state and count follow the
                // change to this child.
                notifyItemChanged(childHolder.position - index - 1); // 刷新分组项
                notifyItemChanged(childHolder.position); // 刷新选项布局
                if (actionCallback != null) {
                    actionCallback.onSelectionChanged();
                }
            });

            // 选择子项复选框按钮点击事件监听器。
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int groupIndex = getGroupIndex(childHolder.position);
                    DataItem child = getChildItem(childHolder.position);
                    if (child == null) {
                        return;
                    }
                    int index = allDataList.get(groupIndex).dataList.indexOf(child);
                    // A tap on the row flips the checkbox directly between 0 and 2 and keeps
                    // child.checked in step with it; a child row never shows the partial state.
                    if (childHolder.checkBox.getState() == 2) {
                        child.checked = false;
                        childHolder.checkBox.setState(0);
                    } else if (childHolder.checkBox.getState() == 0) {
                        child.checked = true;
                        childHolder.checkBox.setState(2);
                    }
                    notifyItemChanged(childHolder.position - index - 1);// 刷新分组项
                    notifyItemChanged(childHolder.position); // 刷新选项布局
                    if (actionCallback != null) {
                        actionCallback.onSelectionChanged();
                    }
                }
            };
            // Only the row itself gets this click listener; taps on the checkbox go through the
            // state listener above.
            childHolder.rootView.setOnClickListener(clickListener);
        }
        return holder;
    }

    /**
     * Icons are loaded when a child row is attached to the window, not when it is bound; binding
     * only tags the icon view with the item's icon key.
     */
    public void onAttachedViewHolder(ProgressViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ChildHolder) {
            ChildHolder childHolder = (ChildHolder) holder;
            DataItem item = getChildItem(holder.position);
            if (item != null) {
                loadItemIcon(childHolder.iconView, item);
            }
        }
    }

    @Override
    public void bindProgressViewHolder(@NonNull final ProgressViewHolder holder, final int position) {
        super.bindProgressViewHolder(holder, position);
        // Saved after the base bind, because every listener set up in createProgressViewHolder
        // reads this position to find its group or child.
        holder.position = position;
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            updateGroupHolderStatus(groupHolder);
            int groupIndex = getGroupIndex(position);
            GroupItem group = allDataList.get(groupIndex);
            if (group == null) {
                Logger.error(TAG, "onBindViewHolder, groupItem is null , position:" + position);
                return;
            }

            // Group ids are parsed as decimal integers here and for the title below, so a
            // non-numeric id makes Integer.parseInt throw NumberFormatException.
            groupHolder.iconView.setImageResource(ApplicationUtils.getIconRes(Integer.parseInt(group.id)));
            // The arrow is shown only for non-file groups, since those are the only groups that
            // can expand.
            if (!group.isFileType) {
                groupHolder.rotateView.setVisibility(View.VISIBLE);
            } else {
                groupHolder.rotateView.setVisibility(View.GONE);
            }

            groupHolder.titleView.setText(ApplicationUtils.getGroupTitle(Integer.parseInt(group.id), bothSupportCustomAppData));

            // getGroupSelectState takes the group index rather than the flat position and returns
            // 0, 1 or 2 for none, partial or all selected.
            int state = getGroupSelectState(groupIndex);
            groupHolder.checkBox.setState(state);
            // The arrow animation follows the expanded flag on every bind, so a reused holder does
            // not keep the previous group's arrow.
            if (checkedStates.get(groupIndex)) {
                groupHolder.rotateView.startExpandAnimation();
            } else {
                groupHolder.rotateView.startCollapseAnimation();
            }
        } else if (holder instanceof ChildHolder) {
            ChildHolder childHolder = (ChildHolder) holder;
            updateChildHolderStatus(childHolder);
            DataItem item = getChildItem(position);
            if (item == null) {
                Logger.error(TAG, "onBindViewHolder getChildItemData is null , position:" + position);
                return;
            }

            // The icon key is stored as a tag so the icon loaded on attach can be matched to the
            // item.
            childHolder.iconView.setTag(item.getIconKey());
            childHolder.titleView.setText(item.title);
            boolean checked = item.checked;

            childHolder.checkBox.setState(checked ? 2 : 0);
            if (!TextUtils.isEmpty(item.subTitle)) {
                childHolder.subtitleView.setVisibility(View.VISIBLE);
                childHolder.subtitleView.setText(item.subTitle);
            } else {
                childHolder.subtitleView.setVisibility(View.GONE);
            }

            // Measures the row at the full screen width with an unspecified height to get the
            // height it needs for its current text.
            final ViewGroup.LayoutParams params = holder.rootView.getLayoutParams();
            final View viewItem = holder.rootView;
            int w = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            viewItem.measure(w, h);
            params.height = viewItem.getMeasuredHeight();
            // The measured height is applied only when both title and subtitle take two lines. For
            // layoutType 4 the blur size is added, for example 200 px measured plus a blur size of
            // 30 gives 230.
            if (childHolder.titleView.getLineCount() == 2 && childHolder.subtitleView.getLineCount() == 2) {
                if (childHolder.layoutType == 4) {
                    params.height = params.height + blurBottomSize;
                }
                childHolder.rootView.setLayoutParams(params);
            }
        }
    }

    /**
     * Counts one row per group, plus the children of each expanded non-file group. For example, A
     * (non-file, 3 children, expanded), B (file type) and C (non-file, 2 children, collapsed) give
     * 1 + 3 + 1 + 1 = 6.
     */
    @Override
    public int getItemCount() {
        if (isListEmpty(allDataList)) {
            return 0;
        }
        int totalItem = 0;
        for (int i = 0; i < allDataList.size(); i++) {
            GroupItem group = allDataList.get(i);
            if (!group.isFileType) {
                if (checkedStates.get(i)) {
                    totalItem += group.dataList.size();
                }
            }
            totalItem++;
        }
        return totalItem;
    }

    /**
     * Walks the same row order with a counter that starts at -1; each group row uses one position,
     * and the children of an expanded non-file group with children use the next ones. With the
     * groups A, B and C above, position 2 returns A's child at index 1, while position 4 is B's
     * group row and returns null.
     */
    public DataItem getChildItem(int position) {
        if (allDataList == null || allDataList.size() == 0) {
            Logger.error(TAG, "getChildItemData , mAllDataList is null or empty , position:" + position);
            return null;
        }
        int totalItem = -1;
        for (int i = 0; i < allDataList.size(); i++) {
            GroupItem group = allDataList.get(i);
            if (group.isFileType) {
                totalItem++;
            } else {
                totalItem++;
                if (!isListEmpty(group.dataList) && checkedStates.get(i)) {
                    for (int j = 0; j < group.dataList.size(); j++) {
                        totalItem++;
                        if (totalItem == position) {
                            return group.dataList.get(j);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 for an empty list, 1 for a group row, 2 for a child row and -1 past the end. Here
     * a group counts as expanded when its list is not empty and its flag in checkedStates is set.
     */
    @Override
    public int getItemViewType(int position) {
        if (isListEmpty(allDataList)) {
            return 0;
        }
        int totalItem = -1;
        for (int i = 0; i < allDataList.size(); i++) {
            GroupItem categoryItem = allDataList.get(i);
            boolean checked = checkedStates.get(i);
            if (isListEmpty(categoryItem.dataList) || !checked) {
                totalItem++;
                if (totalItem == position) {
                    return 1;
                }
            } else {
                totalItem++;
                if (totalItem == position) {
                    return 1;
                }
                for (int j = 0; j < categoryItem.dataList.size(); j++) {
                    totalItem++;
                    if (totalItem == position) {
                        return 2;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * A collapsed or empty group matches only its own row. An expanded group matches any position
     * up to its last child. With A expanded holding 3 children, the counter goes from -1 to 3, so
     * positions 0 to 3 give index 0; position 4 then matches collapsed B and gives 1. Returns -1
     * for an empty list or when no group matches.
     */
    public int getGroupIndex(int layoutPosition) {
        if (allDataList == null || allDataList.size() == 0) {
            Logger.error(TAG, "getGroupIndexByLayoutPosition , mAllDataList is null");
            return -1;
        }
        int totalItem = -1;
        for (int i = 0; i < allDataList.size(); i++) {
            GroupItem group = allDataList.get(i);
            boolean checked = checkedStates.get(i);
            if (isListEmpty(group.dataList) || !checked) {
                totalItem++;
                if (totalItem == layoutPosition) {
                    return i;
                }
            } else {
                totalItem++;
                totalItem = totalItem + group.dataList.size();
                if (totalItem >= layoutPosition) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Has to be called after any change to the data or to the expanded flags, so that itemTypes
     * holds one entry per row as counted by getItemCount.
     */
    public void refreshViewTypes() {
        if (isListEmpty(allDataList)) {
            return;
        }
        if (itemTypes == null) {
            itemTypes = new SparseIntArray();
        } else {
            itemTypes.clear();
        }
        int itemCount = getItemCount();
        for (int i = 0; i < itemCount; i++) {
            itemTypes.put(i, getItemViewType(i));
        }
    }

    /**
     * True as soon as any child in any group is checked; the groups' own checked flags are not
     * looked at.
     */
    public boolean hasAnySelected() {
        if (allDataList != null && allDataList.size() > 0) {
            for (GroupItem group : allDataList) {
                if (hasSelected(group.dataList)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there are no groups. Otherwise it returns the adapter's own checked
     * DataItem objects, not copies as getSelectedDataList makes.
     */
    public ArrayList<DataItem> getSelectedItems() {
        if (isEmptyList(allDataList)) {
            return null;
        }
        ArrayList<DataItem> childItems = new ArrayList<>();
        for (final GroupItem group : allDataList) {
            for (DataItem child : group.dataList) {
                if (child.checked) {
                    childItems.add(child);
                }
            }
        }
        return childItems;
    }

    /**
     * Rebuilds the list from the given groups. When refresh is false, items are first marked
     * disabled where they have no data; when it is true, the disabled flags they already carry are
     * kept.
     */
    public void setData(List<GroupItem> groupDatas, boolean refresh) {
        // Each call starts a new list. The groups in it are new GroupItem objects, but their
        // dataList holds the same DataItem objects as the input.
        allDataList = new CopyOnWriteArrayList<>();
        GroupItem group9Item = null;
        GroupItem group10Item = null;
        if (groupDatas != null && groupDatas.size() > 0) {
            for (GroupItem groupItem : groupDatas) {
                // Groups 9 and 10 are remembered so their sizes can be merged after the loop.
                if (groupItem.id.equals(String.valueOf(9))) {
                    group9Item = groupItem;
                } else if (groupItem.id.equals(String.valueOf(10))) {
                    group10Item = groupItem;
                }
                if (!refresh) {
                    markDisabledItems(groupItem);
                }

                // Group 10 is added only when both sides support custom app data; every other
                // group is always added.
                if (bothSupportCustomAppData || !groupItem.id.equals(String.valueOf(10))) {
                    GroupItem group = new GroupItem(groupItem.id, groupItem.isFileType);
                    group.checked = groupItem.checked;
                    group.disabled = groupItem.disabled;
                    group.extras = groupItem.extras;
                    group.dataList.addAll(groupItem.dataList);
                    allDataList.add(group);
                    // The original input list is stored, so the size methods that read
                    // itemsByGroup see the same DataItem objects as the rows.
                    itemsByGroup.put(groupItem.id, groupItem.dataList);

                    // 取消勾选不支持的定制应用
                    if (bothSupportCustomAppData && groupItem.id.equals(String.valueOf(10))) {
                        // In group 10, items whose package CloneFeatures reports as unsupported
                        // are unchecked, even if they came in checked.
                        for (DataItem item : groupItem.dataList) {
                            if (!CloneFeatures.isSupported(context, item.packageName)) {
                                item.checked = false;
                            }
                        }
                    }
                }
            }

            // 不支持定制应用数据时，将10中同包名项的大小合并到9
            if (!bothSupportCustomAppData && group10Item != null && group9Item != null) {
                // Without custom-data support, each group 9 item gains the size of every group 10
                // item with the same package. For example, 100 plus 40 gives 140. The change is
                // made on the shared DataItem objects.
                for (DataItem item10 : group10Item.dataList) {
                    for (DataItem item9 : group9Item.dataList) {
                        if (item10.packageName.equals(item9.packageName)) {
                            item9.size += item10.size;
                        }
                    }
                }
            }

            // Every group starts collapsed before the view types are cached.
            for (int groupId = 0; groupId < groupDatas.size(); groupId++) {
                checkedStates.put(groupId, false);
            }
            refreshViewTypes();
        }
    }

    /**
     * 按给定列表更新选中状态
     */
    public void updateSelection(List<DataItem> manageItems) {
        // A null list changes nothing. Otherwise each child ends up checked exactly when
        // manageItems contains it (as judged by contains) and it is not disabled.
        if (manageItems != null) {
            for (GroupItem group : allDataList) {
                for (DataItem child : group.dataList) {
                    if (manageItems.contains(child) && !child.disabled) {
                        child.checked = true;
                    } else {
                        child.checked = false;
                    }
                }
            }
            // Resets the expanded flags for indexes 0 up to the size of manageItems before the
            // view types are rebuilt.
            for (int groupId = 0; groupId < manageItems.size(); groupId++) {
                checkedStates.put(groupId, false);
            }

            refreshViewTypes();
        }
    }

    /**
     * 返回是否额外选中了App权限项
     * @return true / false
     */
    public boolean isAppPermissionCloned() {
        return appPermissionCloned;
    }

    /**
     * Builds copies of the groups holding parcel copies of their checked items. When
     * clonePermission is set and an app item (id 16) is checked, the unchecked item 870 is added
     * as well and appPermissionCloned is set.
     */
    public ArrayList<GroupItem> getSelectedDataList(boolean clonePermission) {
        ArrayList<GroupItem> selectedList = new ArrayList<>();
        appPermissionCloned = false;
        if (allDataList != null && allDataList.size() > 0) {
            GroupItem group15Item = null;
            DataItem app870Item = null;
            boolean selectedApp = false;
            boolean isApp870Exist = false;
            for (GroupItem groupItem : allDataList) {
                // Empty and disabled groups are skipped. Every other group is added even if none
                // of its items is checked, so the result can hold groups with empty lists.
                if (groupItem.dataList.size() > 0 && !groupItem.disabled) {
                    String categoryId = groupItem.id;
                    GroupItem group = new GroupItem(categoryId, groupItem.isFileType);
                    group.checked = groupItem.checked;
                    selectedList.add(group);

                    for (DataItem item : groupItem.dataList) {
                        if (item.checked) {
                            Logger.logObject(TAG, (Object) ("getSelectedDataList, item = " + item.toString()));
                            // Each copy goes through a Parcel, so later changes to the adapter's
                            // items do not reach the returned list.
                            DataItem childItem = getSelectedDataItem(item);
                            group.dataList.add(childItem);
                            if (clonePermission && String.valueOf(16)
                                    .equals(item.id)) {
                                selectedApp = true;
                            }
                        } else {
                            // The unchecked 870 item and the copied group it belongs to are
                            // remembered; if more than one turns up, the last one found is used.
                            if (clonePermission && String.valueOf(870).equals(item.id)) {
                                isApp870Exist = true;
                                group15Item = group;
                                app870Item = item;
                            }
                        }
                    }
                }
            }
            Logger.d(TAG, "getSelectedDataList needAppPermission:" + clonePermission + ", selectApp:" +
                    selectedApp + ",hasPermissionItem:" + isApp870Exist);
            // The 870 item is added only if an app item was checked and an unchecked 870 item
            // exists. Its checked flag is also set on the adapter's own item, so it stays selected
            // in the list afterwards.
            if (clonePermission && selectedApp && isApp870Exist) {
                GroupItem group15 =  group15Item;
                group15.checked = true;
                app870Item.checked = true;
                DataItem childItem = getSelectedDataItem(app870Item);
                group15.dataList.add(childItem);
                appPermissionCloned = true;
                Logger.logObject(TAG, (Object) ("getSelectedDataList cloneAppPermission, item = " + app870Item.toString()));
            }
        }
        return selectedList;
    }

    /**
     * True when there are no groups or every group's item list is empty.
     */
    public boolean isAllGroupsEmpty() {
        if (allDataList == null || allDataList.size() == 0) {
            return true;
        }
        boolean allEmpty = true;
        for (GroupItem group : allDataList) {
            if (allEmpty && group.dataList.isEmpty()) {
                allEmpty = true;
            } else {
                allEmpty = false;
            }
        }
        return allEmpty;
    }

    /**
     * Adds up the sizes of checked children across all groups, then for groups 10 and 11 subtracts
     * per-app file sizes that the media groups may already count.
     */
    public synchronized long getSelectedSize() {
        long totalSize = 0;
        if (allDataList != null && allDataList.size() > 0) {
            boolean isSelectInternalApp = false;
            // The flags start true, so a media group that is missing still counts as selected.
            // Group 4 clears the first flag, 5 the second, 6 the third and 7 the fourth, whatever
            // their names suggest.
            boolean isSelectGallery = true;
            boolean isSelectPhoto = true;
            boolean isSelectVideo = true;
            boolean isSelectMusic = true;
            String appId10 = String.valueOf(10);
            String imageId4 = String.valueOf(4);
            String videoId5 = String.valueOf(5);
            String musicId6 = String.valueOf(6);
            String recordId7 = String.valueOf(7);
            String cameraId11 = String.valueOf(11);
            GroupItem appGroup = null;
            GroupItem cameraGroup = null;
            boolean isSelectApp = true;
            boolean isSelectCamera = true;
            for (GroupItem item : allDataList) {
                if (item.dataList == null) {
                    continue;
                }
                if (appId10.equals(item.id)) {
                    if (!item.checked) {
                        isSelectApp = false;
                    }
                    appGroup = item;
                } else if (imageId4.equals(item.id)) {
                    if (!item.checked) {
                        isSelectGallery = false;
                    }
                } else if (videoId5.equals(item.id)) {
                    if (!item.checked) {
                        isSelectPhoto = false;
                    }
                } else if (musicId6.equals(item.id)) {
                    if (!item.checked) {
                        isSelectVideo = false;
                    }
                } else if (recordId7.equals(item.id)) {
                    if (!item.checked) {
                        isSelectMusic = false;
                    }
                } else if (cameraId11.equals(item.id)) {
                    if (!item.checked) {
                        isSelectCamera = false;
                    }
                    cameraGroup = item;
                }
                for (DataItem childItem : item.dataList) {
                    if (childItem.checked) {
                        totalSize = totalSize + childItem.size;
                    }
                }
            }
            // The deduction for group 10 applies only when that group is present and checked and
            // at least one media flag is still true; group 11 below follows the same rule.
            if (isSelectApp && appGroup != null) {
                if (isSelectGallery || isSelectPhoto || isSelectVideo || isSelectMusic) {
                    totalSize = deductFileSize(appGroup, isSelectGallery, isSelectPhoto, isSelectVideo, isSelectMusic, totalSize);
                }
            }
            if (isSelectCamera && cameraGroup != null) {
                if (isSelectGallery || isSelectPhoto || isSelectVideo || isSelectMusic) {
                    totalSize = deductFileSize(cameraGroup, isSelectGallery, isSelectPhoto, isSelectVideo, isSelectMusic, totalSize);
                }
            }

        }
        return totalSize;
    }

    /**
     * For each checked item, subtracts the file size FileScanHelper reports for its package under
     * each type key whose flag is true. The flags follow the same order as the media groups in
     * getSelectedSize.
     */
    private long deductFileSize(GroupItem appGroup, boolean b, boolean b2, boolean b3, boolean b4, long totalSize) {
        for (DataItem item : appGroup.dataList) {
            if (item.checked) {
                if (b) {
                    totalSize -= FileScanHelper.INSTANCE.getAppFileSize(String.valueOf(32), item.packageName);
                }
                if (b2) {
                    totalSize -= FileScanHelper.INSTANCE.getAppFileSize(String.valueOf(96), item.packageName);
                }
                if (b3) {
                    totalSize -= FileScanHelper.INSTANCE.getAppFileSize(String.valueOf(64), item.packageName);
                }
                if (b4) {
                    totalSize -= FileScanHelper.INSTANCE.getAppFileSize(String.valueOf(128), item.packageName);
                }
            }
        }
        return totalSize;
    }

    /**
     * Disabled groups are skipped. A non-file group passes only if every child that is not
     * disabled is checked, and a file group only if the group itself is checked. No groups at all
     * also gives true.
     */
    public boolean isAllItemsSelected() {
        boolean isAllSelected = false;
        if (allDataList != null && allDataList.size() > 0) {
            for (GroupItem group : allDataList) {
                if (group.disabled) {
                    continue;
                }
                if (!group.isFileType) {
                    for (DataItem child : group.dataList) {
                        if (!child.checked && !child.disabled) {
                            return isAllSelected;
                        }
                    }
                } else if (!group.checked) {
                    return isAllSelected;
                }
            }
        }
        return true;
    }

    public String getSelectedSizeText() {
        // This text comes from getSelectedSizeTotal, which counts only groups 9, 10 and 11, not
        // the all-group total of getSelectedSize.
        long totalSize = getSelectedSizeTotal();
        return SizeFormatter.formatSize(context, totalSize);
    }

    /**
     * Adds up the checked child sizes of group 4 and formats them; if the group is absent the
     * result is a formatted 0. The next three methods do the same for groups 5, 6 and 7.
     */
    public String getGroup4SizeText() {
        long totalSize = 0;
        if (allDataList != null && allDataList.size() > 0) {
            String imageId4 = String.valueOf(4);
            for (GroupItem item : allDataList) {
                if (imageId4.equals(item.id)) {
                    for (DataItem childItem : item.dataList) {
                        if (childItem.checked) {
                            totalSize = totalSize + childItem.size;
                        }
                    }
                }
            }
        }
        return SizeFormatter.formatSize(context, totalSize);
    }

    public String getGroup5SizeText() {
        long totalSize = 0;
        if (allDataList != null && allDataList.size() > 0) {
            String videoId5 = String.valueOf(5);
            for (GroupItem item : allDataList) {
                if (videoId5.equals(item.id)) {
                    for (DataItem childItem : item.dataList) {
                        if (childItem.checked) {
                            totalSize = totalSize + childItem.size;
                        }
                    }
                }
            }
        }
        return SizeFormatter.formatSize(context, totalSize);
    }

    public String getGroup6SizeText() {
        long totalSize = 0;
        if (allDataList != null && allDataList.size() > 0) {
            String musicId6 = String.valueOf(6);
            for (GroupItem item : allDataList) {
                if (musicId6.equals(item.id)) {
                    for (DataItem childItem : item.dataList) {
                        if (childItem.checked) {
                            totalSize = totalSize + childItem.size;
                        }
                    }
                }
            }
        }
        return SizeFormatter.formatSize(context, totalSize);
    }

    public String getGroup7SizeText() {
        long totalSize = 0;
        if (allDataList != null && allDataList.size() > 0) {
            String recordId7 = String.valueOf(7);
            for (GroupItem item : allDataList) {
                if (recordId7.equals(item.id)) {
                    for (DataItem childItem : item.dataList) {
                        if (childItem.checked) {
                            totalSize = totalSize + childItem.size;
                        }
                    }
                }
            }
        }
        return SizeFormatter.formatSize(context, totalSize);
    }

    /**
     * 计算选中的应用（9 及 10 中关联项）或 11 组中单项的（所需）占用空间，取其中最大值，
     * 未选中时按0计算；
     *      9 组的项按 自身size + 10 组中关联项的size 计算
     *
     * @return 所需空间
     */
    public long getMaxRequiredSize() {
        // For example, a checked group 9 item of size 100, linked to a checked group 10 item of
        // size 50, needs 150; a checked group 11 item of 120 does not raise the maximum, so 150 is
        // returned. When several group 10 items match, the last one found wins.
        List<DataItem> items9 = itemsByGroup.get(String.valueOf(9));
        List<DataItem> items10 = itemsByGroup.get(String.valueOf(10));
        List<DataItem> items11 = itemsByGroup.get(String.valueOf(11));
        long requiredSize = 0;
        // 9+10
        if (!isListEmpty(items9)) {
            for (DataItem item9 : items9) {
                if (item9.checked) {
                    long size9 = item9.size;
                    long size10 = 0;
                    if (!isListEmpty(items10)) {
                        for (DataItem item10 : items10) {
                            if (item10.packageName.equals(item9.linkedPackageName) && item10.checked) {
                                size10 = item10.size;
                            }
                        }
                    }
                    long totalSize = size9 + size10;
                    if (totalSize > requiredSize) {
                        requiredSize = totalSize;
                    }
                }
            }
        }
        // 11
        if (!isListEmpty(items11)) {
            for (DataItem item : items11) {
                if (item.checked) {
                    long size = item.size;
                    if (size > requiredSize) {
                        requiredSize = size;
                    }
                }
            }
        }
        return requiredSize;
    }

    /**
     * Puts the given group object in place of the list entry with the same id and stores its list
     * in itemsByGroup. No rows are notified here; only actionCallback is called at the end.
     */
    public void updateGroup(GroupItem group) {
        if (isListEmpty(allDataList)) {
            return;
        }

        for (int i = 0; i < allDataList.size(); i++) {
            if (allDataList.get(i).id.equals(group.id)) {
                allDataList.set(i, group);
                itemsByGroup.put(group.id, group.dataList);
                break;
            }
        }

        // 10 中选中的项，同步选中 9 中对应的项
        if (group.id.equals(String.valueOf(10))) {
            GroupItem group9 = null;
            for (GroupItem categoryItem : allDataList) {
                if (categoryItem.id.equals(String.valueOf(9))) {
                    group9 = categoryItem;
                    break;
                }
            }
            if (group9 != null) {
                for (DataItem child10 : group.dataList) {
                    if (child10.checked) {
                        for (DataItem child9 : group9.dataList) {
                            if (child10.packageName.equals(child9.packageName)) {
                                if (!child9.disabled) {
                                    child9.checked = true;
                                } else {
                                    child9.checked = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // 9 中未选中的项，同步取消选中 10 中对应的项
        else if (group.id.equals(String.valueOf(9))) {
            // Only unchecking flows this way: a checked group 9 item leaves its group 10 partner
            // as it is.
            GroupItem group10 = null;
            for (GroupItem categoryItem : allDataList) {
                if (categoryItem.id.equals(String.valueOf(10))) {
                    group10 = categoryItem;
                    break;
                }
            }
            if (group10 != null) {
                for (DataItem child9 : group.dataList) {
                    if (!child9.checked) {
                        for (DataItem child10 : group10.dataList) {
                            if (child10.packageName.equals(child9.packageName)) {
                                child10.checked = false;
                            }
                        }
                    }
                }
            }
        }
        if (actionCallback != null) {
            actionCallback.onSelectionChanged();
        }
    }

    /**
     * 获取分组的总项数以及已选中的项数。
     */
    protected int[] getGroupCounts(GroupItem group) {
        // Returns {checked, total}. For a file group both counts are sums of maxCount, so items
        // with maxCount 3 (checked) and 5 give {3, 8}; for other groups they count items.
        int itemCount = 0;
        int checkedItemCount = 0;
        // 获取分组的总项数以及已选中的项数
        if (group != null && group.dataList != null) {
            itemCount = group.dataList.size();
            if (itemCount > 0) {
                if (group.isFileType) {
                    itemCount = 0;
                    for (DataItem dataItem : group.dataList) {
                        itemCount = itemCount + dataItem.maxCount;
                        if (dataItem.checked) {
                            checkedItemCount = checkedItemCount + dataItem.maxCount;
                        }
                    }
                } else {
                    for (DataItem dataItem : group.dataList) {
                        if (dataItem.checked) {
                            checkedItemCount++;
                        }
                    }
                }
            }
        }
        return new int[]{checkedItemCount, itemCount};
    }

    /**
     * File groups and groups with nothing selected show only the total, otherwise
     * "selected/total", for example 2 of 5 gives "2/5". The text is then placed into the
     * unitSystem format string.
     */
    protected String formatGroupCount(int selecedItemCount, int itemCount, GroupItem group) {
        // 选项即显示已选数量也显示总数
        Locale locale = Locale.getDefault();
        StringBuilder build = new StringBuilder();
        if (group.isFileType) {
            build.append(String.format(locale, "%d", itemCount));
        } else if (selecedItemCount == 0) {
            build.append(String.format(locale, "%d", itemCount));
        } else {
            build.append(String.format(locale, "%d", selecedItemCount));
            build.append("/");
            build.append(String.format(locale, "%d", itemCount));
        }
        return String.format(locale, unitSystem, build.toString());
    }

    @Override
    protected void bindViewType(int viewType) {
        // formatGroupCount depends on unitSystem, so this string has to be loaded before any count
        // is formatted.
        unitSystem = resources.getString(R.string.unit_system);
    }

    /**
     * Sorts a[left..right] in place in ascending order; both bounds are inclusive and a[left] is
     * the pivot. For example, [3, 1, 2] with 0 and 2 becomes [2, 1, 3] after the first pass, and
     * the left part then sorts to [1, 2, 3].
     */
    protected void quickSort(long[] a, int left, int right) {
        if (left > right) {
            return;
        }
        int i = left;
        int j = right;
        long temp = a[i]; //temp中存的就是基准数
        while (i < j) {
            // 找到一个小于基准的值
            while (i < j && a[j] >= temp) {
                j--;
            }
            if (i < j) {
                a[i] = a[j];
                i++;
            }
            // 找到不小于基准的值
            while (i < j && a[i] < temp) {
                i++;
            }
            if (i < j) {
                a[j] = a[i];
                j--;
            }
        }
        //  将基准数放回正确位置
        a[i] = temp;
        quickSort(a, left, i - 1);
        quickSort(a, i + 1, right);
    }

    /**
     * Returns {checked size, total size}, or {0, 0} for a null or empty list.
     */
    protected long[] getSizeSums(List<DataItem> items) {
        long checkedSize = 0;
        long totalSize = 0;
        if (!isListEmpty(items)) {
            for (DataItem dataItem : items) {
                if (dataItem.checked) {
                    checkedSize = checkedSize + dataItem.size;
                }
                totalSize = totalSize + dataItem.size;
            }
        }
        return new long[]{checkedSize, totalSize};
    }

    public boolean isEmptyList(List<? extends Object> list) {
        return list == null || list.isEmpty();
    }

    /**
     * A copy of a chosen item for the selected list, so the list can be handed on without the
     * adapter's own items.
     */
    protected DataItem getSelectedDataItem(DataItem item) {
        // The read position must be set back to 0 after writing, or createFromParcel would read
        // from the end. The finally block recycles the Parcel even if reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            item.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return DataItem.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Uses the same group 9 and group 10 pairing as getMaxRequiredSize but adds the sizes up
     * instead of keeping the largest. For example, 100 + 50 for a linked pair plus 120 from group
     * 11 gives 270.
     */
    private long getSelectedSizeTotal() {
        long totalSize = 0;
        List<DataItem> items9 = itemsByGroup.get(String.valueOf(9));
        List<DataItem> items10 = itemsByGroup.get(String.valueOf(10));
        List<DataItem> items11 = itemsByGroup.get(String.valueOf(11));
        // 9+10
        if (!isListEmpty(items9)) {
            for (DataItem item9 : items9) {
                if (item9.checked) {
                    long size9 = item9.size;
                    long size10 = 0;
                    if (!isListEmpty(items10)) {
                        for (DataItem item10 : items10) {
                            if (item10.packageName.equals(item9.linkedPackageName) && item10.checked) {
                                size10 = item10.size;
                            }
                        }
                    }
                    totalSize += size9 + size10;
                }
            }
        }
        // 11
        if (!isListEmpty(items11)) {
            for (DataItem item : items11) {
                if (item.checked) {
                    totalSize += item.size;
                }
            }
        }
        return totalSize;
    }

    private boolean hasSelected(List<DataItem> items) {
        boolean hasSelected = false;
        if (!isListEmpty(items)) {
            for (DataItem dataItem : items) {
                if (dataItem.checked) {
                    hasSelected = true;
                    break;
                }
            }
        }
        return hasSelected;
    }

    /**
     * 获取分组项状态：0-未选中，1-部分选中，2-全选中
     */
    private int getGroupSelectState(int position) {
        // An index past the end gives 2 and a disabled group gives 0. In groups that can be
        // disabled, disabled items count as checked, so 4 items with 1 disabled and 3 checked give
        // 4 == 4, which is state 2; with no item checked the state is still 0.
        int state;
        if (allDataList == null || allDataList.size() == 0) {
            return 0;
        }
        if (position >= allDataList.size()) {
            return 2;
        }
        GroupItem group = allDataList.get(position);
        if (group.disabled) {
            state = 0;
        } else {
            List<DataItem> dataList = group.dataList;
            if (!isListEmpty(dataList)) {
                int total = dataList.size();
                int count = 0;
                int excludeCount = 0;
                for (DataItem dataItem : dataList) {
                    if (dataItem.checked) {
                        count++;
                    }
                    if (dataItem.disabled) {
                        excludeCount++;
                    }
                }
                int checkedCount = count;
                if (isGroupItemDisabled(group)) {
                    checkedCount += excludeCount;
                }
                if (count == 0) {
                    // 无选中项，状态：未选中
                    state = 0;
                } else if (checkedCount == total) {
                    // 全选中
                    state = 2;
                } else {
                    // 部分选中
                    state = 1;
                }
            } else {
                // 空分组视为全选中
                state = 2;
            }
        }
        return state;
    }

    /**
     * 更新group的child数据
     *
     * @param groupPosition 组的position
     * @param group 组
     * @param selected 是否选中
     */

    protected void setGroupSelected(int groupPosition, GroupItem group, boolean selected) {
        // Disabled groups are left alone, and disabled children are always set unchecked. With an
        // empty item list only group.checked changes, and no row is notified and no callback is
        // made.
        if (allDataList != null && allDataList.size() > 0) {

            if (group.disabled) {
                return;
            }
            group.checked = selected;
            List<DataItem> dataList = group.dataList;
            if (!isListEmpty(dataList)) {
                for (DataItem dataItem : dataList) {
                    if (!dataItem.disabled) {
                        dataItem.checked = selected;
                    } else {
                        dataItem.checked = false;
                    }
                }
                // Group ids 8 to 11, when expanded, redraw the group row and all its child rows
                // (size + 1 rows from groupPosition); every other case redraws only the group row.
                int index = getGroupIndex(groupPosition);
                if (group.id.equals(String.valueOf(8)) ||
                        group.id.equals(String.valueOf(9)) ||
                        group.id.equals(String.valueOf(10)) ||
                        group.id.equals(String.valueOf(11))) {
                    if (checkedStates.get(index)) {
                        notifyItemRangeChanged(groupPosition, group.dataList.size() + 1);
                    } else {
                        notifyItemChanged(groupPosition); // 刷新组布局
                    }
                } else {
                    notifyItemChanged(groupPosition); // 刷新组布局
                }
                if (actionCallback != null) {
                    actionCallback.onSelectionChanged();
                }
            }
        }
    }

    /**
     * Disabled groups are set unchecked but their children are left untouched. The list is redrawn
     * and the callback made even when there are no groups.
     */
    public void setAllSelected(boolean selected) {
        if (allDataList != null && allDataList.size() > 0) {
            for (GroupItem group : allDataList) {
                if (!group.disabled) {
                    List<DataItem> dataList = group.dataList;
                    for (DataItem dataItem : dataList) {
                        if (!dataItem.disabled) {
                            dataItem.checked = selected;
                        } else {
                            dataItem.checked = false;
                        }
                    }
                    group.checked = selected;
                } else {
                    group.checked = false;
                }
            }
        }
        notifyDataSetChanged();
        if (actionCallback != null) {
            actionCallback.onSelectionChanged();
        }
    }

    /**
     * 设置是否可选
     *
     * @param checkable 是否可选
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * 是否可选
     *
     * @return 是否可选
     */
    public boolean isCheckable() {
        return checkable;
    }

    /**
     * Only a group that can be disabled and is flagged disabled is forced unchecked, given a
     * disabled checkbox and dimmed to 0.3; every other group is enabled at full alpha.
     */
    protected void updateGroupHolderStatus(GroupHolder groupHolder) {
        int index = getGroupIndex(groupHolder.position);
        GroupItem group = allDataList.get(index);
        if (!isGroupItemDisabled(group)) {
            groupHolder.checkBox.setEnabled(true);
            groupHolder.setContentAlpha(1f);
        } else {
            if (group.disabled) {
                Logger.d(TAG, "setGroupStatus: " + group.id);
                group.checked = false;
                groupHolder.checkBox.setEnabled(false);
                groupHolder.checkBox.setState(0);
                groupHolder.setContentAlpha(0.3f);
            } else {
                groupHolder.checkBox.setEnabled(true);
                groupHolder.setContentAlpha(1f);
            }
        }
    }

    /**
     * Returns with nothing changed for groups that cannot be disabled. Otherwise a disabled child
     * is forced unchecked and dimmed, and any other child is enabled at full alpha.
     */
    protected void updateChildHolderStatus(ChildHolder childHolder) {
        DataItem child = getChildItem(childHolder.position);
        int index = getGroupIndex(childHolder.position);
        GroupItem group = allDataList.get(index);
        if (!isGroupItemDisabled(group)) {
            return;
        }
        if (child != null && child.disabled) {
            Logger.d(TAG, "setChildStatus: " + child.id);
            child.checked = false;
            childHolder.checkBox.setEnabled(false);
            childHolder.checkBox.setState(0);
            childHolder.setContentAlpha(0.3f);
        } else {
            childHolder.checkBox.setEnabled(true);
            childHolder.setContentAlpha(1f);
        }
    }

    /**
     * Only applies to groups that can be disabled. Items with no data are disabled and unchecked.
     * If every item is disabled, the group is too; an empty group also ends up disabled, because
     * its 0 count equals its 0 size.
     */
    protected void markDisabledItems(GroupItem group) {
        if (!isGroupItemDisabled(group)) {
            return;
        }

        int count = 0;
        for (DataItem child : group.dataList) {
            if (!hasSize(group, child)) {
                count++;
                child.disabled = true;
                child.checked = false;
            } else {
                child.disabled = false;
            }
        }

        if (count == group.dataList.size()) {
            Logger.d(TAG, "setGroupData hasNoSize, group id: " + group.id);
            group.disabled = true;
            group.checked = false;
        } else {
            group.disabled = false;
        }
    }

    /**
     * File groups have data when maxCount is above 0, other groups when size is above 0; groups
     * that cannot be disabled always count as having data.
     */
    private boolean hasSize(GroupItem group, DataItem item) {
        if (!isGroupItemDisabled(group)) {
            return true;
        }
        if (group.isFileType) {
            return item.maxCount > 0;
        } else {
            return item.size > 0L;
        }
    }

    /**
     * 分组在没有文件的时候是否不可用
     *
     * @return true：不可用
     * false：可用
     */

    protected boolean isGroupItemDisabled(GroupItem groupItem) {
        // Returns whether the group may be disabled for lack of data: in list modes 1 and 2 every
        // group except 8 and 9, otherwise every group except 8. Each call writes a log line.
        boolean disabled;
        if (listMode == 1
                || listMode == 2) {
            disabled = !groupItem.id.equals(String.valueOf(9))
                    && !groupItem.id.equals(String.valueOf(8));
        } else {
            disabled = !groupItem.id.equals(String.valueOf(8));
        }
        Logger.d(TAG, "isGroupItemDisableWhenNoData: " + disabled + ", " + groupItem.id);
        return disabled;
    }

    /**
     * 是否存在未选中的 1290 项
     *
     * @return true：存在，false：不存在
     */
    public boolean hasUnselectedSpecialItem() {
        // Looks at every child in every group, disabled ones included, and returns true on the
        // first item with id 1290 that is not checked.
        if (allDataList != null && allDataList.size() > 0) {
            for (GroupItem group : allDataList) {
                for (DataItem child : group.dataList) {
                    if (String.valueOf(1290).equals(child.id) && !child.checked) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
