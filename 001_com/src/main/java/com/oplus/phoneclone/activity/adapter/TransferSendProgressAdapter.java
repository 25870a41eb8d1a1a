/*
 * Shows a list of data groups being sent and removes each group once it finishes, with the
 * remaining groups kept in sync with the transfer. Transfer callbacks such as completeItem update
 * the DataItems and group counters and push a finished group's title into host. DO_ANIMATION then
 * posts REMOVE_ITEM, which drops the group from displayGroups and mAllGroupItemList and shifts the
 * position-keyed checkedStates and progressPercents. Meanwhile UPDATE_MSG repeats every 500 ms,
 * diffing the shown copies against the live groups. isSuspended holds off ticks, taps and partial
 * binds while a removal runs. On abort, DISPLAY_RESULT_WHEN_ABORT rebuilds the list, with removed
 * groups first.
 */
package com.oplus.phoneclone.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.oplus.foundation.activity.GroupKey;
import com.oplus.foundation.activity.TransferBus;
import com.oplus.foundation.activity.adapter.BaseAdapter;
import com.oplus.foundation.activity.adapter.ProgressAdapter;
import com.oplus.foundation.activity.view.TransferItemAnimator;
import com.oplus.foundation.TransferCallback;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for showing progress when data is transferring.
 */
public class TransferSendProgressAdapter extends ProgressAdapter implements TransferCallback {
    private static String TAG = "TransferSendProgressAdapter";
    /**
     * 用作更新显示列表的util.
     */
    private DiffUtilCallback mDiffCallback = new DiffUtilCallback();
    /**
     * 已折叠的分组标题，折叠后的分组不再响应展开点击.
     */
    private ArrayList<String> mListFolded = new ArrayList<String>();
    /**
     * 已移除的分组id.
     */
    private ArrayList<String> mRemoveIDList = new ArrayList<String>();
    /**
     * 未移除的分组原始条目，与mDisplayDataList按位置对应，用于计算差异刷新.
     */
    private ArrayList<ProgressGroupItem> mAllGroupItemList = new ArrayList<ProgressGroupItem>();
    /**
     * Set once every group has been removed.
     */
    private boolean mIsRemoveComplete;

    /**
     * host is built on the same updateHandler that handleMessage serves. Finished groups are
     * pushed into it under increasing pendingCount keys by addToRemoveStack and
     * REMOVE_FOLDED_GROUP.
     */
    public TransferSendProgressAdapter(Context context, AdapterConfig config) {
        super(context, config, 3);
        host = new TransferBus(updateHandler, 1);
    }

    /**
     * A null allDataList only logs an error and leaves the adapter untouched. Otherwise the base
     * data is set first, because the per-group arrays below are sized from groupItemMap, which
     * that call fills.
     */
    @Override
    public void setAllData(ArrayList<DataItem> allDataList,
                           ArrayList<String> anotherIdList,
                           ArrayList<String> anotherKeyIdList,
                           HashMap<String, Long> anotherGroupSize,
                           HashMap<String, Long> anotherGroupCount) {
        if (allDataList != null) {
            super.setAllData(allDataList, anotherIdList, anotherKeyIdList,
                    anotherGroupSize, anotherGroupCount);
            // Every group starts collapsed with zero progress, keyed by group position, so these
            // arrays must stay aligned with displayGroups.
            for (int i = 0; i < groupItemMap.size(); i++) {
                checkedStates.put(i, false);
                progressPercents.put(i, 0f);
            }
            // The two lists are filled in the same order, so index i of displayGroups and of
            // mAllGroupItemList refer to the same group. displayGroups gets a copy, so the diff
            // in UPDATE_MSG can compare the last shown state with the live one.
            Iterator<ProgressGroupItem> iterator = groupItemMap.values().iterator();
            while (iterator.hasNext()) {
                ProgressGroupItem progressGroupItem = iterator.next();
                ProgressGroupItem copyItem = (ProgressGroupItem) copyParcelable(progressGroupItem);
                displayGroups.add(copyItem);
                mAllGroupItemList.add(progressGroupItem);
            }
            // The row types are rebuilt once displayGroups and checkedStates are filled, as they
            // are again after each tap, removal, fold and abort rebuild.
            rebuildViewTypes();
            return;
        }
        Logger.error(TAG, "setAllData, allDataList == null");
    }

    /**
     * If every group was already removed before a listener was set, onComplete fires at once, so a
     * late caller never waits for an event that has passed.
     */
    @Override
    public void setActionCallback(CompleteListener completeListener) {
        super.setActionCallback(completeListener);
        Logger.d(TAG, "setAllTransferAnimationEndListener mAllTransferAnimEnd:" + mIsRemoveComplete);
        if (mIsRemoveComplete) {
            this.completeListener.onComplete();
            return;
        }
    }

    /**
     * Queues a group for the removal sequence. Null items, groups no longer in displayGroups, ids
     * already removed and any call after cancel are ignored. mRemoveIDList only gets the id when
     * REMOVE_ITEM runs, so a group can be pushed more than once before then. The later pushes end
     * in DO_ANIMATION, because findGroupItem returns null once the group has left displayGroups.
     */
    protected void addToRemoveStack(ProgressGroupItem groupItem) {
        if (groupItem == null || groupItem.mainItem == null || isListEmpty(displayGroups) ||  !displayGroups.contains(groupItem)
                || (mRemoveIDList != null && mRemoveIDList.contains(groupItem.mainItem.id))) {
            Logger.d(TAG, "addToRemoveStack ,displayGroups is empty or item has been removed");
            return;
        }
        if (isCanceled) {
            Logger.d(TAG, "addToRemoveStack , user canceled . return");
            return;
        }
        Logger.d(TAG, "addToRemoveStack addToAnimBus:" + groupItem.mainItem.title);
        // The post-increment gives every push its own key, even when the same title is pushed
        // again after a fold.
        host.push((pendingCount++), groupItem.mainItem.title);
    }

    /**
     * Matches by title. If two groups share a title, the last one wins. Returns null once the
     * group has left displayGroups.
     */
    protected ProgressGroupItem findGroupItem(GroupKey groupTitle) {
        ProgressGroupItem foundProGroupItem = null;
        for (ProgressGroupItem pro : displayGroups) {
            if (pro.mainItem.title.equals(groupTitle.getTitle())) {
                foundProGroupItem = pro;
            }
        }
        if (foundProGroupItem != null) {
            return foundProGroupItem;
        } else {
            Logger.logObject(TAG, (Object) ("can't found progressGroupItem by:" + groupTitle + " , currentList:" + describeGroups()));
            return null;
        }
    }

    /**
     * Gives the result REMOVE_ITEM uses to pick an animated removal over a quiet one. Without a
     * layout manager, or while hideEmpty is set, the answer is false. Otherwise the adapter
     * position from indexOfItem must lie inside the visible range. For example, with rows 3 to 9
     * on screen, position 9 counts as visible and position 10 does not.
     */
    @Override
    public boolean isItemVisible(DataItem dataItem) {
        // 判断条目是否可见, 只有可见时才执行删除动画
        if (layoutManager == null) {
            Logger.d(TAG, "isGroupItemVisible ,layoutManager is null , return false");
            return false;
        }
        if (hideEmpty) {
            Logger.d(TAG, "isGroupItemVisible , Activity is in background , return false");
            return false;
        }
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int pos = indexOfItem(dataItem);
        return pos >= firstPosition && pos <= lastPosition;
    }

    @Override
    public void setExtras(Bundle extras) {
        super.setExtras(extras);
    }

    @Override
    public boolean canShowEmpty() {
        return super.canShowEmpty();
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
    }

    /**
     * These are the what codes that handleMessage switches on. DO_ANIMATION is never sent from
     * this class: it arrives with a GroupKey in obj, while the others are posted by the methods
     * here.
     */
    private static final int UPDATE_MSG = 1;
    private static final int FOLD_GROUP_ITEM = 4;
    private static final int DISPLAY_RESULT_WHEN_ABORT = 6;
    private static final int DO_ANIMATION = 66;
    private static final int REMOVE_ITEM = 3;
    private static final int REMOVE_FOLDED_GROUP = 5;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Pushes every group still shown into the removal queue, each through addToRemoveStack with
     * its usual checks. It does nothing when the adapter has no rows.
     */
    @Override
    public void onRelease() {
        if (getItemCount() == 0) {
            return;
        }
        Logger.d(TAG, "forcePushRemainGroupAfterSuccess ,remain group size:" + displayGroups.size());
        for (ProgressGroupItem groupItem : displayGroups) {
            Logger.logObject(TAG, (Object) ("forcePushRemainGroupAfterSuccess addToRemoveStack :" + groupItem));
            addToRemoveStack(groupItem);
        }
    }

    /**
     * Setting isCanceled makes addToRemoveStack, completeItem, DO_ANIMATION, REMOVE_ITEM,
     * FOLD_GROUP_ITEM and UPDATE_MSG all return early from now on. The result list is rebuilt at
     * once, or after 1 s if a removal is running, where the handler also retries until the
     * suspension is cleared.
     */
    @Override
    public void onPrepare() {
        isCompleted = true;
        isCanceled = true;
        Logger.d(TAG, "refreshRemainListWhenAbort , mIsAnimating:" + isSuspended + ",cachedKeys:" + cachedKeys);
        if (isSuspended) {
            updateHandler.sendEmptyMessageDelayed(DISPLAY_RESULT_WHEN_ABORT, 1000);
        } else {
            updateHandler.sendEmptyMessage(DISPLAY_RESULT_WHEN_ABORT);
        }
        host.stopAnim();
    }

    @Override
    public void initItem(Bundle bundle) {
        super.initItem(bundle);
    }

    @Override
    public void startItem(Bundle bundle) {
        super.startItem(bundle);
    }

    @Override
    public void updateItem(Bundle bundle) {
        super.updateItem(bundle);
    }

    @Override
    public void updateAppItem(Bundle bundle) {
        super.updateAppItem(bundle);
    }

    /**
     * Handles one finished type. Message types feed the group stored under key "816", system data
     * types feed the group under "832", and any other type completes its own group. In each case,
     * a group that has just finished is pushed for removal once, with cachedKeys guarding against
     * repeats. After that, the first DataItem whose id equals the type is updated.
     */
    @Override
    public void completeItem(Bundle bundle) {
        Logger.logObject(TAG, (Object) ("completeItem bundle =" + bundle));
        if (isCompleted || isCanceled) {
            Logger.w(TAG, "completeItem, don't update if canceled or completed, mIsCancel ="
                    + isCanceled + ", isCompleted =" + isCompleted);
            return;
        }
        String type = bundle.getString("type");
        // A value of -1 means the key was absent, and the fields below then keep their old values.
        // state is still written even when it is -1.
        int completeCount = bundle.getInt("completedCount", -1);
        int maxCount = bundle.getInt("maxCount", -1);
        int state = bundle.getInt("state", -1);
        String subTitle = bundle.getString("subTitle");

        if (containsString(ApplicationUtils.MESSAGE_TYPES, type)) {
            // The group under this key is cast to MessageGroupItem, so it must hold that subtype,
            // or a ClassCastException follows.
            ProgressGroupItem child = groupItemMap.get(String.valueOf(816));
            if (child != null) {
                if (String.valueOf(2).equals(type)) {
                    completionFlags.put(2, true);
                    if (completeCount != -1) {
                        ((MessageGroupItem) child).smsCompleteCount = completeCount;
                    }
                    if (maxCount != -1) {
                        ((MessageGroupItem) child).smsMaxCount = maxCount;
                    }
                } else if (String.valueOf(4).equals(type)) {
                    completionFlags.put(4, true);
                    if (completeCount != -1) {
                        ((MessageGroupItem) child).mmsCompleteCount = completeCount;
                    }
                    if (maxCount != -1) {
                        ((MessageGroupItem) child).mmsMaxCount = maxCount;
                    }
                }
                // The group totals are the sums of the two parts. For example, SMS at 3 of 5 and
                // MMS at 1 of 2 give 4 of 7.
                child.mainItem.completedCount =
                        ((MessageGroupItem) child).mmsCompleteCount
                                + ((MessageGroupItem)child).smsCompleteCount;
                child.mainItem.maxCount =
                        ((MessageGroupItem) child).mmsMaxCount + ((MessageGroupItem)child).smsMaxCount;
                // The message group is done only when both parts have reported, as tracked in
                // completionFlags, not when one part finishes.
                if (isArrayComplete(completionFlags)) {
                    child.mainItem.state = state;
                    // Looks the group up again by title among the shown groups. If it was already
                    // removed, the method returns here without setting needsRefresh.
                    ProgressGroupItem progressItem = getGroupByTitle(child.mainItem.title);
                    if (progressItem == null) {
                        return;
                    }
                    Logger.d(TAG, "completeItem: " + progressItem.mainItem.id + ","
                            + progressItem.mainItem.title + ", addToCompleteList");
                    if (!cachedKeys.contains(progressItem.mainItem.id)) {
                        cachedKeys.add(progressItem.mainItem.id);
                        Logger.d(TAG, "completeItem " + progressItem.mainItem.id + ", addToRemoveStack :"
                                + child.mainItem.title + " ,state:" + child.mainItem.state);
                        addToRemoveStack(progressItem);
                    }
                }
            }
        } else if (containsString(ApplicationUtils.getSystemDataTypes(), type)) {
            ProgressGroupItem child = groupItemMap.get(String.valueOf(832));
            if (child != null && child.mainItem != null) {
                // pendingKeys makes each system type count once, however often it reports. With a
                // maxCount of 3, the group completes only when the third distinct type arrives.
                if (!pendingKeys.contains(type)) {
                    child.mainItem.completedCount++;
                    pendingKeys.add(type);
                }
                // The group only completes on exact equality, so the check fails if completedCount
                // never lands on maxCount.
                if (child.mainItem.maxCount == child.mainItem.completedCount) {
                    child.mainItem.state = state;
                    ProgressGroupItem progressItem = getGroupByTitle(child.mainItem.title);
                    if (progressItem == null) {
                        return;
                    }
                    Logger.d(TAG, "completeItem:" + progressItem.mainItem.id
                            + "," + progressItem.mainItem.title + ", addToCompleteList");
                    if (!cachedKeys.contains(progressItem.mainItem.id)) {
                        cachedKeys.add(progressItem.mainItem.id);
                        Logger.d(TAG, "completeItem  ,addToRemoveStack :"
                                + child.mainItem.title + " ,state:" + child.mainItem.state);
                        addToRemoveStack(progressItem);
                    }
                }
            }
        }
        // Unlike the group branches above, this updates the item's own fields. These reach the
        // screen through the diff once needsRefresh is set.
        if (dataItems != null) {
            // 只更新第一个匹配type的条目
            for (DataItem item : dataItems) {
                if (item == null || !item.id.equals(type)) {
                    continue;
                }
                if (completeCount != -1) {
                    item.completedCount = completeCount;
                }
                if (maxCount != -1) {
                    item.maxCount = maxCount;
                }
                if (!TextUtils.isEmpty(subTitle)) {
                    item.subTitle = subTitle;
                }
                item.state = state;
                if (!containsString(ApplicationUtils.getSystemDataTypes(), type)
                        && !containsString(ApplicationUtils.MESSAGE_TYPES, type)) {
                    // This return also skips setting needsRefresh, so the next UPDATE_MSG does not
                    // redraw for this change.
                    ProgressGroupItem progressItem = getGroupByTitle(item.title);
                    if (progressItem == null) {
                        return;
                    }
                    int index = indexOfGroup(item.title);
                    Logger.d(TAG, "completeItem:" + progressItem.mainItem.title
                            + ", addToCompleteList , getGroupIndexByGroupTitle"
                            + item.title + " , index:" + index);
                    if (!cachedKeys.contains(progressItem.mainItem.id)) {
                        cachedKeys.add(progressItem.mainItem.id);
                        addToRemoveStack(progressItem);
                        Logger.logObject(TAG, (Object) ("completeItem addToRemoveStack item:"
                                + item.title + " ,state:" + item.state + ", index:" + index + " isVisibleGroup:" + isItemVisible(item)));
                    }
                }
                break;
            }
        }
        // This flag makes the next UPDATE_MSG tick diff and redraw, and that tick clears it again.
        needsRefresh = true;
    }

    /**
     * When is_success is missing it counts as success. On success, any suspension is cleared and a
     * refresh is run at once. On failure, the method takes the same abort path as onPrepare.
     */
    @Override
    public void completeAllItem(Bundle bundle) {
        super.completeAllItem(bundle);
        boolean isSuccess = bundle.getBoolean("is_success", true);
        if (isSuccess) {
            Logger.d(TAG, "completeAllItem   sendEmptyMessage UPDATE_MSG");
            isSuspended = false;
            updateHandler.sendEmptyMessage(UPDATE_MSG);
        } else {
            Logger.logObject(TAG, (Object) ("completeAllItem   refreshRemainListWhenAbort , cachedKeys:" + cachedKeys));
            onPrepare();
        }
    }

    /**
     * Every holder passed here comes from createProgressViewHolder, which makes the casts in these
     * overrides hold.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ProgressViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payLoad) {
        bindPayloadHolder((ProgressViewHolder)holder, position, payLoad);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProgressViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onHolderAttached((ProgressViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onHolderDetached((ProgressViewHolder) holder);
    }

    /**
     * A holder left shifted sideways is reset to 0 on detach, so it is not reused with an offset.
     */
    @Override
    public void onHolderDetached(ProgressViewHolder holder) {
        super.onHolderDetached(holder);
        if (holder.rootView.getTranslationX() != 0) {
            holder.rootView.setTranslationX(0);
        }
    }

    /**
     * While a removal is running, attach does nothing, so the rows being animated keep their
     * state. Otherwise the offset is reset, and child rows reload their icon for the item at their
     * stored position.
     */
    @Override
    public void onHolderAttached(ProgressViewHolder holder) {
        super.onHolderAttached(holder);
        if (isSuspended) {
            return;
        }
        if (holder.rootView.getTranslationX() != 0) {
            holder.rootView.setTranslationX(0);
        }
        if (holder instanceof BaseAdapter.ChildHolder) {
            BaseAdapter.ChildHolder childHolder = (BaseAdapter.ChildHolder) holder;
            DataItem item = getChildItemAt(childHolder.position);
            if (item == null) {
                return;
            }
            loadItemIcon(childHolder.iconView, item);
        }
    }

    @Override
    public ProgressViewHolder createProgressViewHolder(ViewGroup parent, int viewType) {
        ProgressViewHolder viewHolder = super.createProgressViewHolder(parent, viewType);
        // Type 1 is a group row and type 2 is a child row, as in the bind methods. Both hide the
        // checkbox, since this list is for progress only.
        if (viewType == 1) {
            GroupHolder groupHolder = (GroupHolder) viewHolder;
            groupHolder.checkBox.setVisibility(View.GONE);
            groupHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored during a removal, so the expand state cannot change under a
                    // running animation.
                    if (isSuspended) {
                        return;
                    }
                    // Every group whose title matches is toggled. Groups without children, and
                    // groups folded for removal, are skipped. checkedStates is keyed by the
                    // group's index in displayGroups, so i is the right key.
                    for (int i = 0; i < displayGroups.size(); i++) {
                        ProgressGroupItem item = displayGroups.get(i);
                        String groupTitle = groupHolder.getTitle();
                        if (!item.mainItem.title.equals(groupTitle)) {
                            continue;
                        }
                        if (isListEmpty(item.dataList) || mListFolded.contains(groupTitle)) {
                            continue;
                        }
                        boolean isExpand = checkedStates.get(i);
                        checkedStates.put(i, !isExpand);
                        rebuildViewTypes();
                        Logger.logObject(TAG, (Object) ("GroupItemView clicked , group:"
                                + groupTitle + " ,isExpand: " + !isExpand + ", notifyDataSetChanged()"));
                        // A full refresh is used because the toggle adds or removes the group's
                        // child rows.
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (viewType == 2) {
            ChildHolder childHolder = (ChildHolder) viewHolder;
            childHolder.checkBox.setVisibility(View.GONE);
            // An empty listener still makes the row clickable, but a tap does nothing.
            childHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return viewHolder;
    }

    /**
     * With no payload, a full bind runs. Otherwise only the last Bundle is used, with keys
     * "progress", "state" and "subtitle". During a removal, partial updates are skipped, and
     * updateItemLayout still runs before any payload is read.
     */
    public void bindPayloadHolder(ProgressViewHolder holder, int position, List<Object> payloads) {
        holder.position = position;
        if (isListEmpty(payloads)) {
            bindViewHolder(holder, position);
            return;
        }
        if (isSuspended) {
            return;
        }
        updateItemLayout(holder, position);
        Bundle bundle = (Bundle) payloads.get(payloads.size() - 1);
        float progressPercent = bundle.getFloat("progress");
        int currentState = bundle.getInt("state");
        if (holder.viewType == 1) {
            String subTitle = bundle.getString("subtitle", "");
            GroupHolder groupHolder = (GroupHolder) holder;
            ProgressGroupItem progressGroupItem = getGroupByTitle(groupHolder.getTitle());
            if (progressGroupItem == null) {
                return;
            }
            int index = indexOfGroup(groupHolder.getTitle());
            groupHolder.subtitleView.setText(subTitle);
            // The stored percent only ever rises, yet the bar below animates toward the payload
            // value. So if 0.4 is stored and 0.3 arrives, the stored value stays 0.4 while the bar
            // is asked to show 0.3.
            if (progressPercent > progressPercents.get(index)) {
                progressPercents.put(index, progressPercent);
            }
            if (progressGroupItem.mainItem.state == 8) {
                groupHolder.hideProgressView();
            } else {
                float currentPercent = groupHolder.progressView.getCurrentPercent();
                groupHolder.updateProgressPercent(currentPercent, progressPercent);
            }
            // A group counts as a success only when its state is finished and its counts match.
            // For example, a finished group at 10 of 10 succeeds, while one at 9 of 10 does not.
            boolean isSuccess = isFinishedState(progressGroupItem.mainItem.state)
                    && progressGroupItem.mainItem.completedCount == progressGroupItem.mainItem.maxCount;
            // A payload state of 0 hides the icon. A group that is neither finished nor in state 8
            // hides its icon and state text. Otherwise the success icon is shown only on success,
            // and this partial path never sets the fail icon.
            if (currentState == 0) {
                groupHolder.statusIcon.setVisibility(View.GONE);
            } else if (!(isFinishedState(progressGroupItem.mainItem.state)
                    || progressGroupItem.mainItem.state == 8)) {
                groupHolder.statusIcon.setVisibility(View.GONE);
                groupHolder.stateText.setVisibility(View.GONE);
            } else {
                groupHolder.statusIcon.clearAnimation();
                if (isSuccess) {
                    groupHolder.resultState = 1;
                    groupHolder.statusIcon.setImageResource(R.drawable.success_result);
                    groupHolder.statusIcon.setVisibility(View.VISIBLE);
                }
            }

            Logger.d(TAG, "onBindViewHolder payLoad:" + payloads
                    + " updateProgressPercent:" + progressPercent
                    + " ,pos:" + groupHolder.position
                    + ",title:" + groupHolder.titleView.getText()
                    + " , percent:" + progressPercent + " , progressArray:" + progressPercents.toString());

            // A successful group rebound through a payload is queued for removal here, in the same
            // way as in bindViewHolder.
            if (isSuccess) {
                Logger.d(TAG, "onBindViewHolder payload " + payloads + " needTransfer :"
                        + progressGroupItem.mainItem.title + ",state:" + progressGroupItem.mainItem.state);
                addToRemoveStack(progressGroupItem);
                return;
            }
            return;
        } else if (holder.viewType == 2) {
            // For a child row, the group is found through the child's title. The wait animation
            // replaces the state text only while the payload state is 5 and the transfer is not
            // canceled.
            ChildHolder childHolder = (ChildHolder) holder;
            ProgressGroupItem groupItem = getGroupOfChild(childHolder.getTitle());
            childHolder.hideProgressView();
            if (groupItem == null) {
                return;
            }
            childHolder.stateText.setText(getStateString(currentState));
            childHolder.stateText.setTextColor(getStateColor(currentState));
            if (currentState == 5 && !isCanceled) {
                childHolder.stateText.setVisibility(View.GONE);
                childHolder.startWaitAnimation();
            } else {
                childHolder.stateText.setVisibility(View.VISIBLE);
                childHolder.stopWaitAnimation();
            }
            // The highest percent is tracked per group, not per child, using the index of the
            // child's group.
            int indexOfGroups = indexOfChildGroup(childHolder.getTitle());
            if (progressPercent > progressPercents.get(indexOfGroups)) {
                progressPercents.put(indexOfGroups, progressPercent);
            }
            if (groupItem.mainItem.state == 8) {
                childHolder.hideProgressView();
                childHolder.stopWaitAnimation();
            }
            Logger.d(TAG, "onBindViewHolder payLoad:" + payloads
                    + " updateProgressPercent:" + progressPercent
                    + " ,pos:" + childHolder.position
                    + ",title:" + childHolder.titleView.getText()
                    + " , percent:" + progressPercent + " , progressArray:" + progressPercents.toString());
        }
    }

    /**
     * Does a full bind. For a group row, it sets the icon from the numeric id, where a non-numeric
     * id throws NumberFormatException. It then sets the progress, status icon, expand arrow and
     * subtitle. For a child row, it sets the title, subtitle and state text. A group that binds as
     * a success is queued for removal.
     */
    @Override
    public void bindViewHolder(BaseAdapter.ProgressViewHolder holder, int position) {
        updateItemLayout(holder, position);
        holder.position = position;
        if (holder.viewType == 1) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // getGroupPosition turns the adapter position into a group index, which is the key for
            // checkedStates.
            int groupIndex = getGroupPosition(position);
            ProgressGroupItem groupItem = getGroupItemAt(position);
            if (groupItem == null) {
                return;
            }
            DataItem dataItem = groupItem.mainItem;
            groupHolder.iconView.setImageResource(ApplicationUtils.getIconRes(Integer.parseInt(dataItem.id)));
            float progressPercent = getItemProgress(dataItem);
            if (groupItem.mainItem.state == 8) {
                groupHolder.hideProgressView();
            } else {
                groupHolder.setProgressPercent(progressPercent);
            }
            // The status icon follows these rules: state 0 hides it, a finished state shows fail
            // or success by comparing counts, state 8 shows success only when the counts match and
            // the id is in cachedKeys, and any other state hides it unless canceled, which shows
            // fail and hides the bar.
            boolean isSuccess = false;
            if (dataItem.state == 0) {
                groupHolder.statusIcon.setVisibility(View.GONE);
            } else if (isFinishedState(dataItem.state)) {
                groupHolder.statusIcon.clearAnimation();
                if (groupItem.mainItem.completedCount != groupItem.mainItem.maxCount) {
                    groupHolder.statusIcon.setImageResource(R.drawable.fail_result);
                } else {
                    isSuccess = true;
                    groupHolder.statusIcon.setImageResource(R.drawable.success_result);
                }
                groupHolder.statusIcon.setVisibility(View.VISIBLE);
            }  else if (dataItem.state == 8) {
                groupHolder.statusIcon.clearAnimation();
                if (dataItem.completedCount == dataItem.maxCount && cachedKeys.contains(dataItem.id)) {
                    groupHolder.statusIcon.setImageResource(R.drawable.success_result);
                } else {
                    groupHolder.statusIcon.setImageResource(R.drawable.fail_result);
                }
                groupHolder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                groupHolder.stateText.setVisibility(View.GONE);
                if (!isCanceled) {
                    groupHolder.statusIcon.setVisibility(View.GONE);
                } else {
                    groupHolder.statusIcon.clearAnimation();
                    groupHolder.statusIcon.setImageResource(R.drawable.fail_result);
                    groupHolder.statusIcon.setVisibility(View.VISIBLE);
                    groupHolder.hideProgressView();
                }
            }
            // The arrow appears only for groups with children. It plays the expand animation only
            // when the group is expanded and the arrow is visible.
            if (!isListEmpty(groupItem.dataList)) {
                groupHolder.rotateView.setVisibility(View.VISIBLE);
            } else {
                groupHolder.rotateView.setVisibility(View.GONE);
            }
            if (checkedStates.get(groupIndex) && groupHolder.rotateView.getVisibility() == View.VISIBLE) {
                groupHolder.rotateView.startExpandAnimation();
            } else {
                groupHolder.rotateView.startCollapseAnimation();
            }
            String title = dataItem.title;
            groupHolder.titleView.setText(title);
            // buildTitleText combines the count with either a state word or the size, depending on
            // the group state.
            CharSequence groupItemSubTitle = buildTitleText(groupItem);
            groupHolder.subtitleView.setText(groupItemSubTitle);
            if (isSuccess) {
                Logger.d(TAG, "onBindViewHolder needTransfer:" + position
                        + " , groupItem:" + groupItem.mainItem.title + ",state:"
                        + groupItem.mainItem.state + ",percent:" + progressPercent);
                addToRemoveStack(groupItem);
            }
            Logger.d(TAG, "onBindViewHolder pos:" + position
                    + " , groupItem:" + groupItem.mainItem.title
                    + ",state:" + groupItem.mainItem.state + ",percent:"
                    + progressPercent + " ,itemCount:" + getItemCount() + ",progressArray:" + progressPercents);
        } else if (holder.viewType == 2) {
            ChildHolder childHolder = (ChildHolder) holder;
            childHolder.hideProgressView();
            // The group is found by the child's title, but the child item itself comes from the
            // adapter position. progressPercent is only used in the log below.
            int indexOfGroup = indexOfChildGroup(childHolder.getTitle());
            ProgressGroupItem groupItem = getGroupItemAt(indexOfGroup);
            if (groupItem == null) {
                return;
            }
            DataItem dataItem = getChildItemAt(position);
            float progressPercent = 0;
            if (dataItem == null) {
                return;
            }
            progressPercent = getItemProgress(groupItem.mainItem);
            childHolder.iconView.setTag(dataItem.getIconKey());
            String title = dataItem.title;
            childHolder.titleView.setText(title);
            // A child without its own subtitle shows buildSelectionSummary only while isExpanded
            // is set and its id is "16". Otherwise the subtitle line is hidden.
            if (TextUtils.isEmpty(dataItem.subTitle)) {
                if (isExpanded && dataItem.id.equals(String.valueOf(16))) {
                    String size = buildSelectionSummary(dataItem);
                    childHolder.subtitleView.setText(size);
                    childHolder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    childHolder.subtitleView.setVisibility(View.GONE);
                }
            } else {
                childHolder.subtitleView.setText(dataItem.subTitle);
                childHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            childHolder.stateText.setText(getStateString(dataItem.state));
            childHolder.stateText.setTextColor(getStateColor(dataItem.state));
            if (dataItem.state == 5 && !isCanceled) {
                childHolder.stateText.setVisibility(View.GONE);
                childHolder.startWaitAnimation();
            } else {
                childHolder.stateText.setVisibility(View.VISIBLE);
                childHolder.stopWaitAnimation();
            }
            ProgressGroupItem groupOfChild = getGroupOfChild(childHolder.getTitle());
            if (groupOfChild == null) {
                return;
            }
            // A group in state 8 forces its children to stop the wait animation and hide the bar.
            if (groupOfChild.mainItem.state == 8) {
                childHolder.hideProgressView();
                childHolder.stopWaitAnimation();
            }
            Logger.d(TAG, "onBindViewHolder updateProgressPercent ,pos:" + childHolder.position
                    + ",title:" + childHolder.titleView.getText()
                    + " , percent:" + progressPercent + " , progressArray:" + progressPercents.toString());
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // This case drives the periodic refresh, which re-posts itself every 500 ms. During a
            // removal, any queued tick is dropped before the delayed retry is posted, so only one
            // tick is ever pending. An empty list, a cancel, or a queued REMOVE_ITEM ends the
            // chain, and the removal paths post it again.
            case UPDATE_MSG: {
                if (isSuspended) {
                    Logger.d(TAG, "handleMsg UPDATE_MSG , isSuspended ,send UPDATE_MSG delay");
                    updateHandler.removeMessages(UPDATE_MSG);
                    updateHandler.sendEmptyMessageDelayed(UPDATE_MSG, 500);
                    return;
                }
                if (isListEmpty(displayGroups)) {
                    updateHandler.removeMessages(UPDATE_MSG);
                    Logger.d(TAG, "handleMsg UPDATE_MSG  list empty, stop refresh");
                    return;
                }
                if (isCanceled) {
                    Logger.d(TAG, "handleMsg UPDATE_MSG isUserCancel return");
                    return;
                }
                Logger.d(TAG, "handleMsg UPDATE_MSG refresh list. isCompleted:"
                        + isCompleted + ",needsRefresh:" + needsRefresh + ",allCompleted:" + isAllFinished()
                        + ", have RemoveMessage in MessageQueue? :" + updateHandler.hasMessages(REMOVE_ITEM));
                if (updateHandler.hasMessages(REMOVE_ITEM)) {
                    Logger.d(TAG, "handleMsg UPDATE_MSG ,there are items waiting to remove, do remove first ,return");
                    return;
                }
                // When needsRefresh is set, the diff between the shown copies and the live groups
                // is computed, without move detection, and then dispatched. Then every shown entry
                // is replaced by a new copy, so the next diff starts from this state. While
                // hideEmpty is set, the dispatch is skipped but the copies are still replaced.
                if (!isCompleted) {
                    if (needsRefresh) {
                        mDiffCallback.setLists(displayGroups, mAllGroupItemList);
                        if (!hideEmpty) {
                            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(mDiffCallback, false);
                            diffResult.dispatchUpdatesTo(this);
                        }
                        // This loop indexes both lists with the same i, so it depends on their
                        // sizes being equal, which REMOVE_ITEM and setAllData keep.
                        for (int i = 0; i < mAllGroupItemList.size(); i++) {
                            ProgressGroupItem orig = mAllGroupItemList.get(i);
                            displayGroups.set(i, (ProgressGroupItem) copyParcelable(orig));
                        }
                        needsRefresh = false;
                    } else if (isAllFinished()) {
                        Logger.d(TAG, "isAllCompleted(), set isCompleted = true");
                        isCompleted = true;
                    }
                    updateHandler.sendEmptyMessageDelayed(UPDATE_MSG, 500);
                } else {
                    notifyDataSetChanged();
                    Logger.d(TAG, "isCompleted , removeMessages(UPDATE_MSG)");
                    updateHandler.removeMessages(UPDATE_MSG);
                    return;
                }
                break;
            }
            // Resolves the queued title to the group now shown and hands it to REMOVE_ITEM as a
            // separate message. UPDATE_MSG checks for that message and defers to it. A title whose
            // group has already left the list is dropped.
            case DO_ANIMATION: {
                if (isCanceled) {
                    return;
                }
                GroupKey data = (GroupKey) msg.obj;
                int duration = msg.arg1;
                ProgressGroupItem item = findGroupItem(data);
                if (item == null) {
                    Logger.d(TAG, "handleMsg DO_ANIMATION  progressGroupItem may be removed ,return");
                    return;
                }
                Logger.d(TAG, "sendMessageToRemove :" + item.mainItem.title);
                Message message = Message.obtain();
                message.what = REMOVE_ITEM;
                message.obj = item;
                updateHandler.sendMessage(message);
                break;
            }
            case REMOVE_ITEM: {
                final ProgressGroupItem removeItem = (ProgressGroupItem) msg.obj;
                if (isCanceled) {
                    Logger.d(TAG, "handleMsg REMOVE_ITEM isUserCancel return");
                    return;
                }
                // isSuspended is set before the index is used, so UPDATE_MSG ticks and group taps
                // hold off until the removal ends.
                boolean visible = isItemVisible(removeItem.mainItem) && !hideEmpty;
                Logger.logObject(TAG, (Object) ("handleMsg REMOVE_ITEM Group: " + removeItem.mainItem.title + " ,visible:" + visible));
                isSuspended = true;
                // An expanded group also has child rows. So it is folded first, and only its own
                // row remains for the single notifyItemRemoved below.
                int removeIndex = displayGroups.indexOf(removeItem);
                if (checkedStates.get(removeIndex)) {
                    int groupIndex = displayGroups.indexOf(removeItem);
                    Message message = Message.obtain();
                    message.what = FOLD_GROUP_ITEM;
                    message.arg1 = groupIndex;
                    message.obj = removeItem;
                    updateHandler.removeMessages(UPDATE_MSG);
                    updateHandler.sendMessage(message);
                    Logger.d(TAG, "handleMsg REMOVE_ITEM , isShowingChildren, sendMessage"
                            + " FOLD_GROUP_ITEM:" + removeItem.mainItem.title);
                } else {
                    if (displayGroups.contains(removeItem)) {
                        updateHandler.removeMessages(UPDATE_MSG);
                        // The adapter position is read before the group is removed, because
                        // indexOfItem can no longer find it afterwards.
                        int index = displayGroups.indexOf(removeItem);
                        int deleteIndex = indexOfItem(removeItem.mainItem);
                        Logger.d(TAG, "handleMsg REMOVE_ITEM Group :" + removeItem.mainItem.title + ",visible:" + visible + ",index:" + index
                                + ", layoutPos:" + deleteIndex + ",allTitleString:" + describeDisplayList());
                        displayGroups.remove(index);
                        mRemoveIDList.add(removeItem.mainItem.id);
                        // The same index is removed from both lists, which keeps the diff in
                        // UPDATE_MSG position-aligned.
                        mAllGroupItemList.remove(index);
                        if (itemListener != null) {
                            Logger.d(TAG, "handleMsg REMOVE_ITEM onTransferAnimStart title:"
                                    + removeItem.mainItem.title + " ,id:" + removeItem.mainItem.id);
                            itemListener.onItemUpdated(removeItem.mainItem, 0);
                        }
                        // A group off screen is removed without animation, and ticks resume at
                        // once after 300 ms. In the background, the completion fires once
                        // cachedKeys holds as many ids as groupItemMap holds groups.
                        if (!visible) {
                            Logger.d(TAG, "handleMsg REMOVE_ITEM. not visible, remove quietly :" + removeItem.mainItem.title
                                    + ",mCompleteList:" + cachedKeys + ",mGroupItemMapSize:"+ groupItemMap.size());
                            isSuspended = false;
                            updateHandler.sendEmptyMessageDelayed(UPDATE_MSG, 300);
                            if (hideEmpty && cachedKeys.size() == groupItemMap.size()) {
                                if (completeListener != null) {
                                    Logger.d(TAG, "REMOVE_ITEM invisible activity is in background, onAllTransferAnimationEnd ");
                                    completeListener.onComplete();
                                }
                                mIsRemoveComplete = true;
                                if (host.size() == 0) {
                                    host.stopAnim();
                                }
                                notifyDataSetChanged();
                            }
                        } else if (itemAnimator != null) {
                            Logger.d(TAG, "handleMsg REMOVE_ITEM. visible, use animation to remove:" + removeItem.mainItem.title);
                            // The listener replaces any earlier one, so it assumes only one
                            // animated removal at a time, which isSuspended enforces.
                            itemAnimator.setOnRemoveListener(new TransferItemAnimator.OnRemoveListener() {
                                @Override
                                public void onRemoveFinished() {
                                    Logger.d(TAG, "onRemoveFinished, remove success :" + removeItem.mainItem.title);
                                    Logger.d(TAG, "onRemoveFinished isEmptyList(displayGroups): "
                                            + isListEmpty(displayGroups) + ",remainItemCount:" + getItemCount()
                                            + ",mCompleteList:" + cachedKeys + ", mGroupItemMapSize:" + groupItemMap.size());
                                    isSuspended = false;
                                    if (getItemCount() == 0 && !isCanceled && host.size()
                                            == 0) {
                                        Logger.d(TAG, "remove finished, all items have been removed ,set "
                                                + "mAllTransferAnimEnd to True");
                                        mIsRemoveComplete = true;
                                        if (completeListener != null) {
                                            Logger.d(TAG, "handleMsg REMOVE_ITEM end onAllTransferAnimationEnd -----------------------");
                                            completeListener.onComplete();
                                        }
                                        host.stopAnim();
                                    } else {
                                        updateHandler.sendEmptyMessageDelayed(UPDATE_MSG, 300);
                                    }
                                }
                                @Override
                                public void onRemoveStart() {
                                }
                            });
                        }
                        // 被移除分组之后的展开状态和进度前移一位
                        for (int i = index; i < checkedStates.size(); i++) {
                            if (i < checkedStates.size() - 1) {
                                checkedStates.put(i, checkedStates.get(i + 1));
                            } else if (i == checkedStates.size() - 1) {
                                checkedStates.removeAt(i);
                            }
                        }
                        rebuildViewTypes();
                        // progressPercents is shifted the same way, so it stays aligned with the
                        // shortened displayGroups.
                        for (int i = index; i < progressPercents.size(); i++) {
                            if (i < progressPercents.size() - 1) {
                                progressPercents.put(i, progressPercents.get(i + 1));
                            } else if (i == progressPercents.size() - 1) {
                                progressPercents.removeAt(i);
                            }
                        }
                        // The removal is notified at the position read before the group was
                        // removed, which covers exactly the one group row.
                        notifyItemRemoved(deleteIndex);
                        return;
                    }
                }
                break;
            }
            case REMOVE_FOLDED_GROUP: {
                // The folded group is queued again under a new key. Because it is now collapsed,
                // the next REMOVE_ITEM for it takes the direct removal path.
                ProgressGroupItem removeItem = (ProgressGroupItem) msg.obj;
                Logger.d(TAG, "handleMsg REMOVE_FOLDED_GROUP , addToAnimBus:" + removeItem.mainItem.title);
                host.push((pendingCount++), removeItem.mainItem.title);
                updateHandler.sendEmptyMessage(UPDATE_MSG);
                return;
            }
            case FOLD_GROUP_ITEM: {
                Logger.d(TAG, "handleMsg FOLD_GROUP_ITEM notifyDataSetChanged");
                if (isCanceled) {
                    Logger.d(TAG, "handleMsg FOLD_GROUP_ITEM isUserCancel return");
                    return;
                }
                // The group is collapsed at the index held in arg1. displayGroups then holds the
                // live objects themselves, and not copies, until the next refresh replaces them.
                checkedStates.put(msg.arg1, false);
                displayGroups.clear();
                displayGroups.addAll(mAllGroupItemList);
                rebuildViewTypes();
                notifyDataSetChanged();
                ProgressGroupItem groupItem = (ProgressGroupItem) msg.obj;
                Logger.d(TAG, "handleMsg FOLD_GROUP_ITEM ， fold complete : " + groupItem.mainItem.title);
                // The fold is recorded before the re-queue, so taps cannot expand the group again
                // during the 500 ms delay.
                mListFolded.add(groupItem.mainItem.title);
                Message message = Message.obtain();
                message.obj = groupItem;
                message.what = REMOVE_FOLDED_GROUP;
                updateHandler.sendMessageDelayed(message, 500);
                return;
            }
            case DISPLAY_RESULT_WHEN_ABORT: {
                // If a removal is running, every pending message on the handler is discarded, the
                // suspension is cleared, and the rebuild is retried after 500 ms.
                if (isSuspended) {
                    updateHandler.removeCallbacksAndMessages(null);
                    isSuspended = false;
                    Logger.d(TAG, "handleMsg DISPLAY_RESULT_WHEN_ABORT , sendEmptyMessageDelayed "
                            + "DISPLAY_RESULT_WHEN_ABORT");
                    updateHandler.sendEmptyMessageDelayed(DISPLAY_RESULT_WHEN_ABORT, 500);
                    return;
                }
                Logger.logObject(TAG, (Object) ("handleMsg DISPLAY_RESULT_WHEN_ABORT , update resultList mDisPlayList:"
                        + displayGroups.size() + "," + displayGroups));
                updateHandler.removeMessages(UPDATE_MSG);
                // Removed groups are listed first and the rest after, each part in groupItemMap
                // order. For example, with A, B and C where only B was removed, the order is B, A,
                // C. Progress is recomputed and every group is collapsed, using keys 0 to n-1 that
                // match the new order.
                ArrayList<ProgressGroupItem> resultList = new ArrayList<>();
                progressPercents.clear();
                mListFolded.clear();
                checkedStates.clear();
                int progressIndex = 0;
                Collection<ProgressGroupItem> progressGroupItems = groupItemMap.values();
                for (ProgressGroupItem groupItem : progressGroupItems) {
                    if (mRemoveIDList.contains(groupItem.mainItem.id)) {
                        resultList.add(groupItem);
                        progressPercents.put(progressIndex, getItemProgress(groupItem.mainItem));
                        checkedStates.put(progressIndex, false);
                        Logger.d(TAG, "handleMsg DISPLAY_RESULT_WHEN_ABORT putSuccessful item:" + groupItem.mainItem.title);
                        progressIndex++;
                    }
                }
                for (ProgressGroupItem groupItem : progressGroupItems) {
                    if (!mRemoveIDList.contains(groupItem.mainItem.id)) {
                        resultList.add(groupItem);
                        progressPercents.put(progressIndex, getItemProgress(groupItem.mainItem));
                        checkedStates.put(progressIndex, false);
                        Logger.d(TAG, "handleMsg DISPLAY_RESULT_WHEN_ABORT putFailed item:" + groupItem.mainItem.title);
                        progressIndex++;
                    }
                }
                Logger.logObject(TAG, (Object) ("handleMsg DISPLAY_RESULT_WHEN_ABORT , update resultList resultList:"
                        + resultList.size() + "," + resultList));
                Logger.d(TAG, "handleMsg DISPLAY_RESULT_WHEN_ABORT , checkedStates:" + checkedStates
                        + ",progressPercents:" + progressPercents);
                // The list now shows the live groupItemMap objects, and the row types are rebuilt
                // to match before the full refresh.
                displayGroups.clear();
                displayGroups.addAll(resultList);
                rebuildViewTypes();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 构建一个title text，用来显示在条目下面.
     *
     * @param item 条目
     */
    @Override
    protected CharSequence buildTitleText(ProgressGroupItem item) {
        // Builds the group subtitle: the count text, five spaces, and then "waiting" for state 0,
        // "sending" for state 5, or the formatted size for any other state.
        StringBuilder builder = new StringBuilder();
        String countText = buildCountText(item);
        String sizeText = SizeFormatter.formatSize(context, item.mainItem.size);
        builder.append(countText);
        builder.append("     ");
        if (item.mainItem.state == 0) {
            builder.append(context.getString(R.string.text_state_waiting));
        } else if (item.mainItem.state == 5) {
            builder.append(context.getString(R.string.text_state_sending));
        } else {
            builder.append(sizeText);
        }
        return builder.toString();
    }

    /**
     * Always shows the app label and APK size. The data size is added only when the item's package
     * is in pendingPackages, and a null pendingPackages counts as not containing it.
     */
    public String buildSelectionSummary(DataItem dataItem) {
        StringBuilder builder = new StringBuilder();
        if (pendingPackages != null && pendingPackages.contains(dataItem.packageName)) {
            builder.append(context.getString(R.string.select_all_app_android));
            builder.append(" ").append(SizeFormatter.formatSize(context, dataItem.apkSize)).append("  ");
            builder.append(context.getString(R.string.data)).append(" ").append(SizeFormatter.formatSize(context, dataItem.dataSize));
        } else {
            builder.append(context.getString(R.string.select_all_app_android));
            builder.append(" ").append(SizeFormatter.formatSize(context, dataItem.apkSize));
        }
        return builder.toString();
    }
}
