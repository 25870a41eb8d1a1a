/*
 * Drives the receiving side's transfer progress list in a RecyclerView. Type groups appear one at
 * a time as their transfer finishes, and in a second step the list shows restore progress.
 * completeItem, updateAppItem and setTransferFinished update the groups in groupItemMap and queue
 * finished ones through addToInsertStack onto the TransferBus. handleMessage turns message 66 into
 * message 2, which appends the group to displayGroups and animates the insertion. Once every group
 * is shown, expandAllGroups is set and the complete listener fires; setTransmissionComplete then
 * moves mStep to 2 and starts a 500 ms refresh loop (message 1) that diffs the drawn groups
 * against the live map entries.
 */
package com.oplus.phoneclone.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.ixlalor.backuprestore.BackupRestoreApplication;
import com.oplus.foundation.TransferCallback;
import com.oplus.foundation.activity.GroupKey;
import com.oplus.foundation.activity.TransferBus;
import com.oplus.foundation.activity.adapter.ProgressAdapter;
import com.oplus.foundation.activity.view.TransferItemAnimator;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Keeps two index-aligned views of the displayed groups. displayGroups holds what the list last
 * drew, and mInsertedGroupItems holds the groupItemMap objects at the same indices, so each
 * refresh can work out what changed. handleMessage handles three message codes: 66 and 2 for the
 * staged insertions and 1 for the periodic refresh.
 */
public class TransferReceiveProgressAdapter extends ProgressAdapter implements TransferCallback {
    private static String TAG = "TransferReceiveProgressAdapter";

    /**
     * Collects the data items that completeItem reports with state 10. Items are only ever
     * appended, so a type reported more than once with that state appears more than once.
     */
    private List<DataItem> mCompleteItems = new ArrayList<>();

    // 用来在每个step插入数据 [ {1,2} -> {1,2,3} ]
    private ArrayList<ProgressGroupItem> mInsertedGroupItems = new ArrayList<>();
    /**
     * Type ids of the groups appended by message 2, in insertion order. addToInsertStack refuses
     * any group whose id is already here, and onPrepare skips these types when it fills in the
     * remaining groups.
     */
    private ArrayList<String> mInsertedTypes = new ArrayList<>();

    // 当前界面可见item的个数
    private int mMaxVisibleCount;

    // 传输完成后为2
    private int mStep;

    /**
     * One callback is reused for every refresh; setLists is given the current old and new lists
     * just before each diff.
     */
    private DiffUtilCallback mDiffCallback;

    /**
     * 构造函数
     *
     * @param context mContext
     * @param adapterConfig mAdapterConfig
     */
    public TransferReceiveProgressAdapter(Context context, AdapterConfig adapterConfig) {
        super(context, adapterConfig, 4);
        host = new TransferBus(updateHandler, 2);
        mDiffCallback = new DiffUtilCallback();

        progressEnabled = true;
        mStep = 1;
        // Both arrays start empty. setTransferFinished adds keys 2 and 4 to msgTransferDone as
        // those types finish. In systemTransferDone it only sets flags for keys that are already
        // present, so those keys must be registered before any system type can count.
        msgTransferDone = new SparseBooleanArray();
        systemTransferDone = new SparseBooleanArray();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ProgressViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List payLoad) {
        // Payload binds only touch status and progress; an empty payload list falls back to a full
        // bind inside bindProgressWithPayload.
        bindProgressWithPayload((ProgressViewHolder) holder, position, payLoad);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createProgressViewHolder(viewGroup, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Icons are loaded when a holder is attached rather than during bind, so only holders that
        // reach the window request an icon.
        onHolderAttached((ProgressViewHolder) holder);
    }

    /**
     * 设置全部数据并重建列表类型
     *
     * @param allDataList allDataList
     * @param transferredTypes transferredTypes
     * @param completeIdList completeIdList
     * @param transferredTypes2Bytes transferredTypes2Bytes
     * @param transferredCompletedBytesByType transferredCompletedBytesByType
     */
    @Override
    public void setAllData(ArrayList<DataItem> allDataList, ArrayList<String> transferredTypes,
                           ArrayList<String> completeIdList,
                           HashMap<String, Long> transferredTypes2Bytes,
                           HashMap<String, Long> transferredCompletedBytesByType) {
        // A null list leaves all existing data untouched and only logs. Otherwise the parent fills
        // the shared maps and lists, and rebuildViewTypes recomputes the row types from them
        // before anything is drawn.
        if (allDataList != null) {
            super.setAllData(allDataList, transferredTypes, completeIdList, transferredTypes2Bytes,
                    transferredCompletedBytesByType);
            rebuildViewTypes();
            // just for debug
            final Iterator it = groupItemMap.keySet().iterator();
            String nextKey;
            while (it.hasNext()) {
                nextKey = (String) it.next();
                Logger.d(TAG, " setAllData , type " + nextKey + ", size:" +
                        groupItemMap.get(nextKey).mainItem.size);
            }
        } else {
            Logger.error(TAG, "setAllData, allDataList == null");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The list height is only known after layout, so the visible row count is measured in the
        // first global layout pass.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int recyclerHeight = recyclerView.getHeight();
                        int itemHeight = context.getResources().getDimensionPixelSize(
                                R.dimen.list_item_height);
                        // A zero row height would divide by zero, so in that case the count keeps
                        // its previous value, which is 0 until measured. Example: a 1200 px list
                        // with 200 px rows gives 6.
                        if (itemHeight != 0) {
                            mMaxVisibleCount = recyclerHeight / itemHeight;
                            Logger.d(TAG, "onAttachedToRecyclerView , onGlobalLayout maxVisibleCount:" +
                                    mMaxVisibleCount);
                        }
                        // Removing the listener makes the measurement one-shot, so later size
                        // changes do not update mMaxVisibleCount.
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                    }
                });
    }

    @Override
    public void onHolderAttached(ProgressViewHolder viewHolder) {
        // Child rows always load their icon. Group rows load one only when hasPathItem holds,
        // because those are the groups that bindViewHolder may tag with an icon key instead of a
        // fixed resource.
        super.onHolderAttached(viewHolder);
        if (viewHolder instanceof ChildHolder) {
            ChildHolder childHolder = (ChildHolder) viewHolder;
            // The position read here is the one stored by the holder's last bind.
            DataItem dataItem = getChildItemAt(childHolder.position);
            if (dataItem != null) {
                Logger.logObject(TAG, (Object) ("bindImageView: " + dataItem.packageName));
                loadItemIcon(childHolder.iconView, dataItem);
            }
        } else if (viewHolder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) viewHolder;
            DataItem mainItem = groupHolder.groupItem.mainItem;
            if (hasPathItem(groupHolder.groupItem)) {
                if (mainItem != null) {
                    loadItemIcon(groupHolder.iconView, mainItem);
                }
            }
        }
    }

    /**
     * True only for a group whose main item has id "8" and a non-empty package name. A null group
     * or null main item gives false rather than throwing.
     */
    private boolean hasPathItem(ProgressGroupItem progressGroupItem) {
        return progressGroupItem != null && progressGroupItem.mainItem != null &&
                String.valueOf(8).equals(progressGroupItem.mainItem.id) &&
                !TextUtils.isEmpty(progressGroupItem.mainItem.packageName);
    }


    @Override
    public void setActionCallback(CompleteListener callback) {
        super.setActionCallback(callback);
        // If every staged insertion already finished before this callback was set, the listener is
        // notified at once, so a late listener still receives onComplete.
        if (expandAllGroups) {
            completeListener.onComplete();
        }
    }

    @Override
    public ProgressViewHolder createProgressViewHolder(ViewGroup viewGroup, int viewType) {
        ProgressViewHolder viewHolder = super.createProgressViewHolder(viewGroup, viewType);
        // viewType 1 is a group row and 2 a child row, as the casts show; type 3, the label row,
        // is only handled in bindViewHolder. Selection check boxes are hidden for groups and
        // children.
        if (viewType == 1) {
            GroupHolder groupHolder = (GroupHolder) viewHolder;
            groupHolder.checkBox.setVisibility(View.GONE);

            // Tapping a group toggles its expanded flag in checkedStates, rebuilds the row types
            // and redraws the whole list. The group is found by its title, so groups sharing a
            // title resolve to whatever indexOfGroup returns.
            groupHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int groupIndex = indexOfGroup(
                            groupHolder.groupItem.mainItem.title);
                    if (groupIndex == -1) {
                        Logger.error(TAG, "onClick , getGroupIndexByTitle  groupIndex is " +
                                "invalid(-1)");
                    } else {
                        // Nothing toggles while checkedStates is still empty or the group has no
                        // children, so childless groups never expand.
                        if (checkedStates.size() > 0) {
                            boolean showChildren = checkedStates.get(groupIndex);
                            if (groupHolder.groupItem != null
                                    && !isListEmpty(groupHolder.groupItem.dataList)) {
                                checkedStates.put(groupIndex, !showChildren);
                                rebuildViewTypes();
                                notifyDataSetChanged();
                            }
                        }
                        Logger.d(TAG, "onGroupClick  groupIndex:" + groupIndex
                                + ",mShowingChildrenArray:" + checkedStates);
                    }
                }
            });
        } else if (viewType == 2) {
            ChildHolder childHolder = (ChildHolder) viewHolder;
            childHolder.checkBox.setVisibility(View.GONE);
        }
        return viewHolder;
    }

    @Override
    public void bindViewHolder(ProgressViewHolder holder, final int position) {
        // Every full bind starts with progress views hidden; payload binds make them visible again
        // while progress is reported.
        if (progressEnabled) {
            holder.hideProgressView();
        }
        updateItemLayout(holder, position);
        // bind之后设置position信息
        holder.position = position;
        if (holder.viewType == 1) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // getGroupPosition maps the flat row position, which counts expanded children and
            // labels, to the group index used by checkedStates.
            int groupIndex = getGroupPosition(position);
            ProgressGroupItem item = getGroupItemAt(position);
            if (item == null) {
                return;
            }
            DataItem dataItem = item.mainItem;
            // A fixed icon resource takes priority. Failing that, groups passing hasPathItem get
            // their icon key as a tag for the load at attach time. All other groups clear the tag
            // so a recycled view keeps no stale key.
            int res = ApplicationUtils.getIconRes(
                    Integer.parseInt(dataItem.id));
            if (res != 0) {
                groupHolder.iconView.setImageResource(res);
                groupHolder.iconView.setTag(null);
            } else if (hasPathItem(item)) {
                //dynamic icon
                groupHolder.iconView.setTag(dataItem.getIconKey());
            } else {
                groupHolder.iconView.setTag(null);
            }
            groupHolder.groupItem = item;

            // Status icon branches, checked in order: state 0 hides the icon; a
            // FailureProgressGroupItem always shows the fail icon; a finished transfer shows
            // success or fail only in step 2; a cancel state shows success or fail in either step;
            // otherwise step 2 starts the waiting animation. Example: a regular group at state 4
            // in step 1 leaves the icon as it was.
            if (dataItem.state == 0) {
                groupHolder.statusIcon.setVisibility(View.GONE);
            } else if (item instanceof FailureProgressGroupItem) {
                groupHolder.statusIcon.clearAnimation();
                groupHolder.statusIcon.setImageResource(
                        R.drawable.fail_result);
                groupHolder.statusIcon.setVisibility(View.VISIBLE);
                groupHolder.hideProgressView();
            } else if (isTransferDone(dataItem)) { //判断是否传输结束
                groupHolder.statusIcon.clearAnimation();
                if (mStep == 2) {
                    groupHolder.progressView.setVisibility(View.VISIBLE);
                    if (item.isCompleteAndSucceeded()) {
                        groupHolder.statusIcon.setImageResource(
                                R.drawable.success_result);
                    } else {
                        groupHolder.statusIcon.setImageResource(
                                R.drawable.fail_result);
                    }
                    groupHolder.statusIcon.setVisibility(View.VISIBLE);
                }
            } else if (isCancelState(dataItem.state)) {
                groupHolder.statusIcon.clearAnimation();
                if (item.isCompleteAndSucceeded()) {
                    groupHolder.statusIcon.setImageResource(
                            R.drawable.success_result);
                } else {
                    groupHolder.statusIcon.setImageResource(
                            R.drawable.fail_result);
                }
                groupHolder.statusIcon.setVisibility(View.VISIBLE);
            } else if (mStep == 2) {
                groupHolder.progressView.setVisibility(View.VISIBLE);
                groupHolder.startWaitAnimation();
            }

            // The arrow is shown only for groups with children, and it is drawn expanded only when
            // the group is expanded and the arrow is visible.
            if (!isListEmpty(item.dataList)) {
                groupHolder.rotateView.setVisibility(View.VISIBLE);
            } else {
                groupHolder.rotateView.setVisibility(View.GONE);
            }
            // is showing
            if (checkedStates.get(groupIndex)
                    && groupHolder.rotateView.getVisibility() == View.VISIBLE) {
                groupHolder.rotateView.setExpanded(true);
            } else {
                groupHolder.rotateView.setExpanded(false);
            }

            // The paused check runs after the state branches, so it overrides any progress view
            // they made visible.
            if (isPaused) {
                groupHolder.hideProgressView();
            }
            // The title comes straight from the main item. The subtitle comes from buildTitleText,
            // which switches form between step 1 and step 2.
            String title = dataItem.title;
            groupHolder.titleView.setText(title);
            groupHolder.subtitleView.setText(buildTitleText(item));
            Logger.d(TAG, "onBindViewHolder ,group:" +
                    item.mainItem.title + ",position:" + position + " ,state:" + item.mainItem.state +
                    ", completedNum：" + item.mainItem.completedCount + ", totalCount：" +
                    item.mainItem.maxCount);
        } else if (holder.viewType == 2) {
            ChildHolder childHolder = (ChildHolder) holder;
            DataItem dataItem = getChildItemAt(position);
            if (dataItem == null) {
                return;
            }
            // Every child is tagged with its icon key, which onHolderAttached uses to load the
            // icon.
            childHolder.iconView.setTag(dataItem.getIconKey());

            String title = dataItem.title;
            childHolder.titleView.setText(title);
            if (TextUtils.isEmpty(dataItem.subTitle)) {
                childHolder.subtitleView.setVisibility(View.GONE);
            } else {
                childHolder.subtitleView.setText(dataItem.subTitle);
                childHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            childHolder.stateText.setVisibility(View.VISIBLE);
            // Children show their state as coloured text, and any wait animation left on a
            // recycled holder is stopped.
            childHolder.stateText.setText(getStateString(dataItem.state));
            childHolder.stateText.setTextColor(getStateColor(dataItem.state));
            if (progressEnabled) {
                childHolder.stopWaitAnimation();
            }
            Logger.d(TAG, "onBindViewHolder ,child:" +
                    dataItem.title + ",position:" + position + " ,state:" + dataItem.state +
                    ", completedNum：" + dataItem.completedCount + ", totalCount：" +
                    dataItem.maxCount);
        } else if (holder.viewType == 3) {
            LabelHolder labelHolder = (LabelHolder) holder;
            ProgressGroupItem item = getGroupItemAt(position);
            // Only a LabelProgressGroupItem sets the label text; any other item at this position
            // leaves the old text in place.
            if (item instanceof LabelProgressGroupItem) {
                LabelProgressGroupItem labelItem = (LabelProgressGroupItem) item;
                labelHolder.labelText.setText(labelItem.label);
            }
        }
    }

    /**
     * 带payload的局部刷新，只更新状态和进度条
     *
     * @param viewHolder viewHolder
     * @param position position
     * @param list list
     */
    public void bindProgressWithPayload(ProgressViewHolder viewHolder,
                                        int position, List<Object> list) {
        // The position is stored before the early returns, so later lookups through this holder
        // see the current row.
        viewHolder.position = position;
        if (isListEmpty(list)) {
            bindViewHolder(viewHolder, position);
        } else {
            // While suspended, partial updates are dropped entirely, and the row stays as last
            // drawn until the next bind.
            if (isSuspended) {
                return;
            }
            updateItemLayout(viewHolder, position);
            // Only the last payload counts; when several updates were merged into one bind, the
            // earlier bundles are ignored.
            Bundle data = (Bundle) list.get(list.size() - 1);
            float percent = data.getFloat("progress");
            int state = data.getInt("state");
            // 只更新状态和进度条
            if (viewHolder.viewType == 1) {
                // The group subtitle is taken from the payload and defaults to empty; it is not
                // rebuilt from the item.
                String currentResult = data.getString("subtitle", "");
                GroupHolder groupHolder = (GroupHolder) viewHolder;
                ProgressGroupItem item =
                        getGroupByTitle(groupHolder.getTitle());
                if (item == null) {
                    return;
                }
                int groupIndex = indexOfGroup(
                        groupHolder.getTitle());
                groupHolder.subtitleView.setText(currentResult);
                // The stored percent only grows, so a late bundle with a smaller value never moves
                // it backwards. Example: stored 0.6 and payload 0.4 keeps 0.6.
                if (percent > progressPercents.get(groupIndex)) {
                    progressPercents.put(groupIndex, percent);
                }
                // The bar animates from its current value to the new percent only while the group
                // is neither cancelled nor paused.
                if (!isCancelState(item.mainItem.state) && !isPaused) {
                    groupHolder.progressView.setVisibility(View.VISIBLE);
                    Logger.d(TAG, "updateProgressPercent: "
                            + groupHolder.progressView.getCurrentPercent() + " --->" + percent +
                            ", "
                            + groupHolder.getTitle() + ", visible:" +
                            (groupHolder.progressView.getVisibility() == View.VISIBLE) + ", " +
                            item.mainItem);
                    groupHolder.updateProgressPercent(
                            groupHolder.progressView.getCurrentPercent(),
                            percent);
                } else {
                    groupHolder.hideProgressView();
                }

                // While paused, the final success or fail icon is set here, before the state check
                // below, which can still hide it for state 0.
                if (isPaused) {
                    groupHolder.hideProgressView();
                    groupHolder.statusIcon.clearAnimation();
                    boolean allSuccess = item.isCompleteAndSucceeded();
                    groupHolder.statusIcon.setImageResource(
                            allSuccess ? R.drawable.success_result
                                    : R.drawable.fail_result);
                    groupHolder.statusIcon.setVisibility(View.VISIBLE);
                }

                // The first test uses the payload's state, while the later branches use the
                // group's own main-item state. In step 2, resultState records 1 for full success
                // and 2 otherwise, and the success icon is set here only when the bar already
                // reads 1.
                if (state == 0) {
                    groupHolder.statusIcon.setVisibility(View.GONE);
                } else if (isTransferDone(item.mainItem) || isCancelState(item.mainItem.state)) {
                    groupHolder.statusIcon.clearAnimation();
                    if (mStep == 2) {
                        if (item.isCompleteAndSucceeded()) {
                            groupHolder.resultState = 1;
                            if (groupHolder.progressView.getCurrentPercent() == 1) {
                                groupHolder.statusIcon.setImageResource(
                                        R.drawable.success_result);
                            }
                        } else {
                            groupHolder.resultState = 2;
                        }
                        groupHolder.statusIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // In step 2 a group still restoring (state 2) swaps its state text for the
                    // waiting animation; any other unfinished state hides the status icon.
                    if (mStep == 2
                            && item.mainItem.state == 2) {
                        groupHolder.stateText.setVisibility(View.GONE);
                        groupHolder.startWaitAnimation();
                    } else {
                        groupHolder.statusIcon.setVisibility(View.GONE);
                    }
                }

                Logger.d(TAG, "onBindViewHolder payLoad:" + list
                        + " updateProgressPercent:" + percent
                        + " ,pos:" + groupHolder.position + ",title:" + groupHolder.titleView.getText()
                        + " , percent:" + percent + " , progressArray:" + progressPercents.toString());
            } else if (viewHolder.viewType == 2) {
                ChildHolder childHolder = (ChildHolder) viewHolder;
                ProgressGroupItem childData =
                        getGroupOfChild(childHolder.getTitle());
                childHolder.hideProgressView();
                if (childData == null) {
                    return;
                }

                childHolder.stateText.setText(getStateString(state));
                childHolder.stateText.setTextColor(getStateColor(state));
                // State 5 shows the wait animation in place of the state text, unless the transfer
                // was cancelled.
                if (state == 5 && !isCanceled) {
                    childHolder.stateText.setVisibility(View.GONE);
                    childHolder.startWaitAnimation();
                } else {
                    childHolder.stopWaitAnimation();
                    childHolder.stateText.setVisibility(View.VISIBLE);
                }

                // Children use their own slot in progressPercents, found by indexOfChildGroup, and
                // follow the same only-increasing rule.
                int fileIndex = indexOfChildGroup(childHolder.getTitle());
                if (percent > progressPercents.get(fileIndex)) {
                    progressPercents.put(fileIndex, percent);
                }
                // A cancelled parent group overrides the state handling above and stops any child
                // animation.
                if (isCancelState(childData.mainItem.state)) {
                    childHolder.hideProgressView();
                    childHolder.stopWaitAnimation();
                }
                Logger.d(TAG, "onBindViewHolder payLoad:" + list
                        + " updateProgressPercent:" + percent
                        + " ,pos:" + childHolder.position + ",title:" + childHolder.titleView.getText()
                        + " , percent:" + percent + " , progressArray:" + progressPercents.toString());
            }
        }
    }

    protected boolean isTransferDone(DataItem dataItem) {
        // Small groups count as done at state 6 or 10, all other groups at state 4 or 10. Example:
        // a small group at state 4 is not done yet, while a regular group at state 4 is.
        if (ApplicationUtils.isSmallGroup(dataItem.id)) {
            if (dataItem.state == 6 || dataItem.state == 10) {
                return true;
            }
        } else {
            if (dataItem.state == 4 || dataItem.state == 10) {
                return true;
            }
        }
        return false;

    }

    protected void addToInsertStack(ProgressGroupItem progressGroupItem) {
        // Rejects null, groups already in displayGroups, types already inserted, and anything
        // after a cancel. Otherwise the group's title goes onto the bus with pendingCount as its
        // sequence number. pendingCount is post-incremented, so each push takes the next number.
        if (progressGroupItem == null
                || displayGroups.contains(progressGroupItem)
                || mInsertedTypes.contains(progressGroupItem.mainItem.id)) {
            Logger.d(TAG, "addToInsertStack , progressGroupItem has exist , return");
        } else if (isCanceled) {
            Logger.d(TAG, "addToInsertStack , user canceled ,return");
        } else {
            Logger.d(TAG, "addToInsertStack :" +
                    progressGroupItem.mainItem.title + ", state:" + progressGroupItem.mainItem.state +
                    ", complete:" + progressGroupItem.mainItem.completedCount);
            host.push(pendingCount++, progressGroupItem.mainItem.title);
        }
    }

    public void setTransferFinished(String type) {
        // Type "16" is skipped here because updateAppItem queues the app group once all its
        // children finish. An empty or null type is ignored as well.
        if (!String.valueOf(16).equals(type) && !TextUtils.isEmpty(type)) {
            Logger.d(TAG, "setTransferFinished :" + type);
            ProgressGroupItem progressGroupItem = null;
            // Finds the group whose main id equals the type, keeping the first match. If there is
            // none and the type is not one of the combined kinds below, the method only logs.
            Iterator<ProgressGroupItem> it = groupItemMap.values().iterator();
            while (it.hasNext()) {
                ProgressGroupItem item = it.next();
                if (item.mainItem.id.equals(type)) {
                    progressGroupItem = item;
                    break;
                }
            }

            // Message data reports as two parts, 2 and 4, and each sets its own flag. Once
            // isArrayComplete reports the flags complete, the combined group "816" replaces
            // whatever the id search found; before that, the id search result is queued as is.
            if (containsString(ApplicationUtils.MESSAGE_TYPES,
                    type)) {
                if (String.valueOf(2).equals(type)) {
                    msgTransferDone.put(2,
                            true);
                } else if (String.valueOf(4)
                        .equals(type)) {
                    msgTransferDone.put(4, true);
                }
                if (isArrayComplete(msgTransferDone)) {
                    progressGroupItem = groupItemMap.get(String.valueOf(
                            816));
                }
            } else if (containsString(ApplicationUtils.getSystemDataTypes(), type)) {
                // Only keys that are already registered are marked, so an unregistered system type
                // cannot advance the array. Once the array is complete, the combined group "832"
                // is queued.
                int typeIndex = Integer.parseInt(type);
                // 只标记已登记的类型
                if (systemTransferDone.indexOfKey(typeIndex) >= 0) {
                    systemTransferDone.put(typeIndex, true);
                }
                if (isArrayComplete(systemTransferDone)) {
                    progressGroupItem = groupItemMap.get(String.valueOf(
                            832));
                } else {
                    Logger.d(TAG,
                            "setTransferFinished mTransferCompleteSystemDataArray  not complete:"
                                    + systemTransferDone);
                }
            }
            if (progressGroupItem != null) {
                // Queues the result of copyParcelable rather than the map object. addToInsertStack
                // rejects the type once message 2 has inserted it, so repeated calls for the same
                // finished group stop pushing after that.
                addToInsertStack((ProgressGroupItem) copyParcelable(progressGroupItem));
            } else {
                Logger.d(TAG,
                        "setTransferFinished progressGroupItem is null for type:" + type);
            }
        }
    }

    /**
     * 传输完成后进入恢复阶段：
     * 已完成的条目计数归零并置为恢复中状态，然后开始定时刷新
     */
    public void setTransmissionComplete() {
        Logger.d(TAG, " setTransmissionComplete mStep:" + mStep);

        // Proceeds only after every staged insertion has finished. Called earlier, it leaves mStep
        // at 1 and the refresh loop unstarted, and nothing here schedules a retry.
        if (!expandAllGroups) {
            Logger.d(TAG, " setTransmissionComplete , transfer animation not " +
                    "end , return ");
            return;
        }
        mStep = 2;

        // Message data is ready when completeItem has flagged both parts. System data is ready
        // when completeItem has counted as many distinct system types as systemTransferDone has
        // keys.
        boolean isMessageReadyForUpdate = isArrayComplete(completionFlags);
        boolean isSystemReadyForUpdate = pendingKeys.size() == systemTransferDone.size();

        // for each completed type
        for (String finishType : cachedKeys) {
            // Each finished type restarts its displayed group for the restore step: count 0 and
            // state 2 for regular groups, state 0 for small ones, so the subtitle reads 0/max with
            // restoring or waiting. These edits land in displayGroups, so the first diff compares
            // them against the live map entries.
            Logger.d(TAG, "setTransmissionComplete , completed: " + finishType);
            for (ProgressGroupItem item : displayGroups) {
                if (item.mainItem.id.equals(finishType)) {
                    // reset completeNum to 0
                    item.mainItem.completedCount = 0;
                    // set state to restoring
                    if (!ApplicationUtils.isSmallGroup(finishType)) {
                        item.mainItem.state = 2;
                    } else {
                        item.mainItem.state = 0;
                    }
                    Logger.d(TAG, "setTransmissionComplete , reset completeNum : 0 " +
                            ", type " + finishType + ", " +
                            item.mainItem.state);
                }
            }
        }

        // The combined groups "816" and "832" are reset to restoring with a zero count only when
        // their readiness checks above hold.
        for (ProgressGroupItem item : displayGroups) {
            if (isMessageReadyForUpdate &&
                    item.mainItem.id.equals(String.valueOf(816))) {
                item.mainItem.completedCount = 0;
                // set state to restoring
                item.mainItem.state = 2;
                Logger.d(TAG, "setTransmissionComplete , reset completeNum: 0 type 832");
            } else if (isSystemReadyForUpdate &&
                    item.mainItem.id.equals(String.valueOf(832))) {
                item.mainItem.completedCount = 0;
                // set state to restoring
                item.mainItem.state = 2;
                Logger.d(TAG, "setTransmissionComplete , reset completeNum: 0 type 832");
            }
        }
        // Starts the refresh loop; from here handleMessage reposts message 1 every 500 ms.
        updateHandler.sendEmptyMessage(1);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 66:
                // After a cancel, queued groups are dropped and no insertion is posted.
                if (isCanceled) {
                    return;
                }
                GroupKey animationGroup = (GroupKey) msg.obj;
                int emptyLength = msg.arg1;
                // The queued key is matched by title against groupItemMap; a miss only logs, since
                // the group may already have been inserted.
                ProgressGroupItem progressGroupItem = findGroupItemByKey(animationGroup);
                if (progressGroupItem == null) {
                    Logger.d(TAG, "handleMsg DO_ANIMATION  progressGroupItem " +
                            "may be inserted ,return");
                } else {
                    Message messageToInsert;
                    Logger.d(TAG,
                            "sendMessageToInsert :" + progressGroupItem.mainItem.title);
                    // The insertion is posted as its own message 2 rather than done inline, so it
                    // runs after the messages already queued on updateHandler.
                    messageToInsert = Message.obtain();
                    messageToInsert.what = 2;
                    messageToInsert.obj = progressGroupItem;
                    updateHandler.sendMessage(messageToInsert);
                }
                break;
            case 2:
                final ProgressGroupItem needInsert = (ProgressGroupItem) msg.obj;
                final List<Integer> insertedPositions = new ArrayList<>();
                // The new group always goes at the end of displayGroups. buildInsertedIndex
                // converts that group index into a flat row position before the list grows.
                final int displayDataPosition = displayGroups.size();
                insertedPositions.add(displayDataPosition);
                buildInsertedIndex(insertedPositions);
                ProgressGroupItem mapProgressGroupItem =
                        groupItemMap.get(needInsert.mainItem.id);
                // displayGroups receives copyParcelable's result, while mInsertedGroupItems
                // receives the map's own object at the same index. The refresh diff therefore
                // compares what was drawn against entries that completeItem and updateAppItem keep
                // changing. The group's progress slot starts at 0.
                if (mapProgressGroupItem != null) {
                    displayGroups.add(displayDataPosition,
                            copyParcelable(mapProgressGroupItem));
                    mInsertedGroupItems.add(displayDataPosition, mapProgressGroupItem);
                    mInsertedTypes.add(needInsert.mainItem.id);
                    progressPercents.put(displayDataPosition, 0f);
                    Logger.d(TAG, "handleMsg INSERT_ITEM put:"
                            + displayDataPosition + ", mProgressArray " + progressPercents);
                } else {
                    Logger.error(TAG,
                            "handleMsg INSERT_ITEM  can't find group ! type:" +
                                    needInsert.mainItem.id);
                }
                Logger.d(TAG,
                        "handleMsg INSERT_ITEM , needInsert:" + needInsert.mainItem.title
                                + ", state:" + needInsert.mainItem.state +
                                ", complete:" + needInsert.mainItem.completedCount);
                // An insertion is animated only while the whole list fits on screen. Example: with
                // mMaxVisibleCount 6, a list of 5 rows animates and one of 7 inserts quietly.
                // Before the first layout the count is 0, so any non-empty list inserts quietly.
                final boolean isVisible
                        = getItemCount() <= mMaxVisibleCount;
                if (isVisible && !hideEmpty) {
                    Logger.logObject(TAG,
                            (Object) ("insert " + needInsert.mainItem.title + ", use animation"));
                    if (itemAnimator != null) {
                        // With animation, the completion check waits for onInsertFinished. When
                        // the bus is empty, every map group is shown and nothing was cancelled,
                        // expandAllGroups is set. If a listener is present it is notified and
                        // message 1 is posted 500 ms later. The bus is then cleared.
                        itemAnimator.setInsertCallback(new TransferItemAnimator.InsertCallback() {
                            @Override
                            public void onInsertFinished() {
                                Logger.d(TAG, "onInsertFinished:" +
                                        needInsert.mainItem.title + ", groupItem is visible . itemCount:" +
                                        getItemCount() + ", mDisplayDataListSize: " + displayGroups.size() + ",mGroupMapSize:"
                                        + groupItemMap.size() + ",mBusSize:" + host.size() + ",mIsCancel:" + isCanceled);
                                if (host.size() == 0
                                        && displayGroups.size() >= groupItemMap.size()
                                        && !isCanceled) {
                                    Logger.d(TAG, "onInsertFinished , set mAllTransferAnimEnd to " +
                                            "True");
                                    expandAllGroups = true;
                                    if (completeListener != null) {
                                        Logger.d(TAG,
                                                "onAllTransferAnimationEnd ------------------------------------");
                                        completeListener.onComplete();
                                        updateHandler.removeMessages(1);
                                        updateHandler.sendEmptyMessageDelayed(1, 500);
                                    }
                                    host.clear();
                                }
                            }

                            @Override
                            public void onInsertStart() {
                            }
                        });
                    } else {
                        Logger.d(TAG, " mAnimator is null !!");
                    }
                } else {
                    // Without animation the same completion check runs at once. It requires the
                    // displayed count to equal the map size exactly and posts no refresh message.
                    Logger.d(TAG, "insert quietly:" + needInsert.mainItem.title
                            + ", groupItem is not visible. itemCount:" +
                            getItemCount() + ", mDisplayDataListSize: " + displayGroups.size() + ",mGroupMapSize:"
                            + groupItemMap.size() + ",mBusSize:" + host.size() + ",mIsCancel:" + isCanceled);
                    if (host.size() == 0 && displayGroups.size() ==
                            groupItemMap.size() && !isCanceled) {
                        Logger.d(TAG, "onInsertFinished, all item insert finished , set " +
                                "mAllTransferAnimEnd to True");
                        expandAllGroups = true;
                        if (completeListener != null) {
                            Logger.d(TAG, "onAllTransferAnimationEnd -----------------------------");
                            completeListener.onComplete();
                        }
                        host.clear();
                    }
                }
                // The new group starts collapsed. Row types are rebuilt before notifyItemInserted
                // so the adapter's count already includes the new row at the computed position.
                checkedStates.put(displayDataPosition, false);
                rebuildViewTypes();
                for (Integer position : insertedPositions) {
                    notifyItemInserted(position);
                }
                break;
            case 1:
                // 每隔500ms刷新一次数据
                if (mStep < 2) {
                    Logger.d(TAG,
                            "handleMsg UPDATE_MSG ,mTransmissionComplete not " +
                                    "complete , return");
                    return;
                }
                if (isSuspended) {
                    Logger.d(TAG,
                            "handleMsg UPDATE_MSG , isAnimating ,send UPDATE_MSG " +
                                    "delay");
                    updateHandler.removeMessages(1);
                    updateHandler.sendEmptyMessageDelayed(1, 500);
                } else {
                    // An empty display list stops the loop by removing the pending refresh and not
                    // reposting.
                    if (isListEmpty(displayGroups)) {
                        updateHandler.removeMessages(1);
                        Logger.d(TAG,
                                "handleMsg UPDATE_MSG  list empty, stop refresh " +
                                        "remove UPDATE_MSG");
                    } else {
                        Logger.d(TAG, "handleMsg UPDATE_MSG refresh list. mIsCompleted:" +
                                isCompleted + ",mRealChanged:" + needsRefresh
                                + ",allCompleted:" + isAllFinished() + ", have RemoveMessage " +
                                "in" +
                                " MessageQueue? :"
                                + updateHandler.hasMessages(3));
                        // Diffs displayGroups (old) against mInsertedGroupItems (new). When
                        // hideEmpty is set the diff is skipped and no rows are notified, but
                        // displayGroups is still updated below.
                        mDiffCallback.setLists(displayGroups, mInsertedGroupItems);
                        if (!hideEmpty) {
                            DiffUtil.calculateDiff(mDiffCallback, false).dispatchUpdatesTo(this);
                        }

                        // 每次更新完成后更新 DisplayGroups
                        for (int i = 0; i < mInsertedGroupItems.size(); i++) {
                            displayGroups.set(i, (ProgressGroupItem) copyParcelable(
                                    mInsertedGroupItems.get(i)));
                        }

                        // Cancelling ends the loop after this final diff, because nothing is
                        // reposted.
                        if (isCanceled) {
                            Logger.d(TAG, "handleMsg UPDATE_MSG isUserCancel return");
                            return;
                        }
                        updateHandler.sendEmptyMessageDelayed(1, 500);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 将组下标换算为列表中的位置（加上已展开组的子项数）
    public void buildInsertedIndex(List<Integer> insertedPositions) {
        // Sorts the indices in place. For each index it adds the child count of every expanded
        // group up to and including it, plus one extra row for an expanded
        // FailureProgressGroupItem. Example: inserting group 3 while group 1 is expanded with 3
        // children gives 3 + 3 = 6.
        insertedPositions.sort(Comparator.naturalOrder());
        for (int i = 0; i < insertedPositions.size(); i++) {
            int groupCount = insertedPositions.get(i);
            int count = groupCount;
            // The bound is inclusive, so the group at the index itself counts its children when it
            // is expanded.
            for (int j = 0; j <= groupCount; j++) {
                if (checkedStates.get(j)) {
                    if (displayGroups.get(j) instanceof FailureProgressGroupItem) {
                        count++;
                    }
                    count += displayGroups.get(j).dataList.size();
                }
            }
            Log.d(TAG, "buildInsertedIndex: count " + count);
            insertedPositions.set(i, count);
        }
    }

    @Override
    public void onRelease() {
        // Nothing is done when every map group is already shown. Otherwise each map group with no
        // displayed match on both id and title is queued through addToInsertStack; label rows are
        // skipped in the comparison.
        if (displayGroups.size() == groupItemMap.size()) {
            return;
        }
        Logger.d(TAG,
                "forcePushRemainGroupAfterSuccess ,now group size:" +
                        displayGroups.size() + ",allGroupSize:" + groupItemMap.size());

        for (ProgressGroupItem item : groupItemMap.values()) {
            // hasChanged ends true when some displayed group has the same id and title as this map
            // group.
            boolean hasChanged = false;
            for (ProgressGroupItem group : displayGroups) {
                if (group instanceof LabelProgressGroupItem) {
                    continue;
                }
                if (item.mainItem.id.equals(group.mainItem.id)
                        && item.mainItem.title.equals(group.mainItem.title)) {
                    hasChanged = true;
                }
            }
            if (!hasChanged) {
                Logger.logObject(TAG, (Object) ("forcePushRemainGroupAfterSuccess addToInsertStack :" + item));
                addToInsertStack(item);
            }
        }
    }

    @Override
    public void setExtras(Bundle Extras) {
        super.setExtras(Extras);
        // A success extra pauses the list, so binds hide progress and show final icons. Ten
        // seconds later, any pending refresh message is removed so the loop stops.
        boolean isSuccess = Extras.getBoolean("is_success", false);
        if (isSuccess) {
            Logger.d(TAG, "updateMainView: mIsSuccess is true");
            isPaused = true;
            notifyDataSetChanged();
            updateHandler.postDelayed(() -> cancelUpdateMessage(), 10000);
        }
    }

    private void cancelUpdateMessage() {
        // Removes only the pending refresh message 1; no other messages are affected.
        updateHandler.removeMessages(1);
    }

    @Override
    public void onPrepare() {
        Logger.logObject(TAG, (Object) ("refreshRemainListWhenAbort ,mCompleteIdList:" + cachedKeys));
        // Clearing the bus drops the insertions still queued, and the remaining groups are added
        // here directly without animation.
        host.clear();

        int currentDisplayDataPosition = displayGroups.size();
        Iterator<ProgressGroupItem> it = groupItemMap.values().iterator();
        while (it.hasNext()) {
            ProgressGroupItem progressGroupItem = it.next();
            // Appends every map group whose type never went through message 2, collapsed and with
            // progress from getItemProgress. These groups are not added to mInsertedGroupItems or
            // mInsertedTypes.
            if (!mInsertedTypes.contains(progressGroupItem.mainItem.id)) {
                displayGroups.add(progressGroupItem);
                Logger.logObject(TAG,
                        (Object) ("refreshRemainListWhenAbort ,mDisplayDataList add :" +
                                progressGroupItem));
                checkedStates.put(currentDisplayDataPosition, false);
                progressPercents.put(currentDisplayDataPosition,
                        getItemProgress(progressGroupItem.mainItem));
                currentDisplayDataPosition++;
            }
            // Runs for each map group, appended or not, so groups already on screen also pick up
            // the latest state and counts from the map entry with the same id.
            for (ProgressGroupItem item : displayGroups) {
                if (item.mainItem.id.equals(progressGroupItem.mainItem.id)) {
                    item.mainItem.state = progressGroupItem.mainItem.state;
                    item.mainItem.completedCount = progressGroupItem.mainItem.completedCount;
                    item.mainItem.maxCount = progressGroupItem.mainItem.maxCount;
                }
            }
        }
        rebuildViewTypes();
        notifyDataSetChanged();
    }

    /**
     * 通过groupKey寻找对应的组条目
     *
     * @param groupKey groupKey
     * @return ProgressGroupItem
     */
    protected ProgressGroupItem findGroupItemByKey(GroupKey groupKey) {
        ProgressGroupItem progressGroupItem = null;
        // Scans every map group and keeps the last whose title matches. When none matches, it logs
        // the current groups and returns null.
        Iterator<ProgressGroupItem> it = groupItemMap.values().iterator();
        while (it.hasNext()) {
            ProgressGroupItem item = it.next();
            if (item.mainItem.title.equals(groupKey.getTitle())) {
                progressGroupItem = item;
            }
        }
        if (progressGroupItem == null) {
            Logger.logObject(TAG, (Object) ("can't found progressGroupItem by:" + groupKey
                    + " , currentList:" + describeGroups()));
            return null;
        }
        return progressGroupItem;
    }

    @Override
    public void initItem(Bundle bundle) {
        // initItem, startItem and updateItem defer entirely to ProgressAdapter; only app updates
        // and completions carry extra logic here.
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
        // Ignored once cancelled or completed. Missing bundle keys read as -1 or null and leave
        // the matching fields unchanged.
        if (!isCanceled && !isCompleted) {
            int completeCount = bundle.getInt("completedCount", -1);
            int totalCount = bundle.getInt("maxCount", -1);
            int state = bundle.getInt("state", -1);
            String currentMessage = bundle.getString("subTitle");
            String packagerName = bundle.getString("appPackageName");
            Logger.d(TAG,
                    "updateAppItem  completeCount:" + completeCount + ", totalCount:" +
                            totalCount + ", state:" + state + ", " + packagerName);
            // Only the app group, keyed "16", is updated. Each child with the reported package
            // takes the new state, except that during a retry a child already at state 6 keeps it.
            ProgressGroupItem item = groupItemMap.get(String.valueOf(16));
            if (item != null) {
                long packageCount = 0;
                long transferCompleteCount = 0;
                if (item.dataList != null && item.dataList.size() > 0) {
                    packageCount = item.dataList.size();
                    for (DataItem dataItem : item.dataList) {
                        if (dataItem.packageName.equals(
                                packagerName)) {
                            Logger.d(TAG, " updateAppItem  :" + dataItem);
                            if (isRetrying) {
                                if (dataItem.state != 6) {
                                    Logger.d(TAG, "updateAppItem  " + item.mainItem + ", setState:" + state);
                                    dataItem.state = state;
                                }
                            } else {
                                Logger.d(TAG, "updateAppItem " + item.mainItem + ", setState:" + state);
                                dataItem.state = state;
                            }
                        }
                        // Counts children in states 9, 2, 4, 10, 6 or 7, and queues the group when
                        // that count equals the child total. Example: three apps at 4, 6 and 2
                        // give 3 of 3 and queue it; one app still at 5 gives 2 of 3. An empty
                        // child list gives 0 and never queues.
                        if (dataItem.state == 9 || dataItem.state == 2
                                || dataItem.state == 4
                                || dataItem.state == 10
                                || dataItem.state == 6
                                || dataItem.state == 7) {
                            transferCompleteCount++;
                        }
                    }
                }
                if (completeCount != -1) {
                    item.mainItem.completedCount = completeCount;
                }
                if (totalCount != -1) {
                    item.mainItem.maxCount = totalCount;
                }
                if (!TextUtils.isEmpty(currentMessage)) {
                    item.mainItem.subTitle = currentMessage;
                }
                if (transferCompleteCount != 0
                        && transferCompleteCount == packageCount) {
                    Logger.d(TAG, "----updateAppItem addToInsertStack  " + item.mainItem);
                    addToInsertStack(item);
                }
                Logger.d(TAG, "updateAppItem item " + item.mainItem + ", transferCompleteCount "
                        + transferCompleteCount + ", restoreComplete:" + item.mainItem.completedCount
                        + ", total:" + item.mainItem.maxCount);
                needsRefresh = true;
            } else {
                Logger.d(TAG, "item is null " + item + ", " + groupItemMap);
                return;
            }
        } else {
            Logger.logObject(TAG,
                    (Object) ("updateAppItem, don't update state if canceled or completed, " +
                            "bundle =" + bundle
                            + ", mIsCancel =" + isCanceled + ", mIsCompleted =" + isCompleted));
        }
    }

    @Override
    public void completeItem(Bundle bundle) {
        Logger.logObject(TAG, (Object) ("completeItem bundle =" + bundle));
        // Ignored once cancelled or completed, like updateAppItem.
        if (!isCanceled && !isCompleted) {
            String finishType = bundle.getString("type");
            int completeCount = bundle.getInt("completedCount", -1);
            int totalCount = bundle.getInt("maxCount", -1);
            int state = bundle.getInt("state", -1);
            String currentMessage = bundle.getString("subTitle");
            Logger.d(TAG, "completeItem :" + finishType + " , completeCount " + completeCount +
                    ", totalCount " + totalCount);
            ProgressGroupItem progressGroupItem = null;
            // Message parts 2 and 4 fold into group "816": each part keeps its own counts, and the
            // main counts are their sums. Example: SMS 10 of 12 plus MMS 3 of 3 gives 13 of 15.
            // The casts require the "816" entry to be a MessageGroupItem.
            if (containsString(ApplicationUtils.MESSAGE_TYPES,
                    finishType)) {
                progressGroupItem = groupItemMap.get(String.valueOf(816));
                if (finishType.equals(String.valueOf(2))) {
                    //标记完成标志
                    completionFlags.put(2, true);
                    if (completeCount != -1) {
                        ((MessageGroupItem) progressGroupItem).smsCompleteCount =
                                completeCount;
                    }
                    if (totalCount != -1) {
                        ((MessageGroupItem) progressGroupItem).smsMaxCount = totalCount;
                    }
                } else if (finishType.equals(String.valueOf(4))) {
                    //标记完成标志
                    completionFlags.put(4, true);
                    if (completeCount != -1) {
                        ((MessageGroupItem) progressGroupItem).mmsCompleteCount =
                                completeCount;
                    }
                    if (totalCount != -1) {
                        ((MessageGroupItem) progressGroupItem).mmsMaxCount = totalCount;
                    }
                }

                progressGroupItem.mainItem.completedCount =
                        ((MessageGroupItem) progressGroupItem).smsCompleteCount
                                + ((MessageGroupItem) progressGroupItem).mmsCompleteCount;
                progressGroupItem.mainItem.maxCount = ((MessageGroupItem) progressGroupItem)
                        .smsMaxCount
                        + ((MessageGroupItem) progressGroupItem)
                        .mmsMaxCount;
                //全部都完成
                if (isArrayComplete(completionFlags)) {
                    if (!cachedKeys.contains(progressGroupItem.mainItem.id)) {
                        cachedKeys.add(progressGroupItem.mainItem.id);
                    }
                    progressGroupItem.mainItem.state = state;
                    Logger.d(TAG, "completeItem:" + progressGroupItem.mainItem.id + ",title:" +
                            progressGroupItem.mainItem.title + ",type:" + finishType + ",state"
                            + state + ",completeNum:" + progressGroupItem.mainItem.completedCount);
                } else {
                    if (state == 4) { //一个完成一个未完成时显示为正在恢复
                        progressGroupItem.mainItem.state = 2;
                    } else {
                        progressGroupItem.mainItem.state = state;
                    }
                }
            } else if (containsString(
                    ApplicationUtils.getSystemDataTypes(), finishType)) {
                // System types fold into group "832". pendingKeys makes each distinct type raise
                // completedCount only once, and the matching child takes the reported state.
                progressGroupItem = groupItemMap.get(String.valueOf(832));
                if (progressGroupItem != null && progressGroupItem.mainItem != null) {
                    if (!pendingKeys.contains(finishType)) { //只完全相同的类型计算一次
                        progressGroupItem.mainItem.completedCount++;
                        pendingKeys.add(finishType);
                    }
                    //设置每项状态
                    for (DataItem dataItem : progressGroupItem.dataList) {
                        if (finishType.equals(String.valueOf(dataItem.id))) {
                            dataItem.state = state;
                            break;
                        }
                    }
                    //全部完成
                    if (progressGroupItem.mainItem.maxCount ==
                            progressGroupItem.mainItem.completedCount) {
                        // When completedCount reaches maxCount, the group becomes 10 if any child
                        // failed and 4 otherwise. Example: maxCount 3 with three distinct types
                        // reported completes it.
                        progressGroupItem.mainItem.state = progressGroupItem.hasFailedChild() ? 10 : 4;
                        Logger.d(TAG, "completeItem:" + progressGroupItem.mainItem.id + ",title:"
                                + progressGroupItem.mainItem.title);
                        if (!cachedKeys.contains(progressGroupItem.mainItem.id)) {
                            cachedKeys.add(progressGroupItem.mainItem.id);
                        }
                    }
                }
            }
            if (progressGroupItem != null && progressGroupItem.mainItem != null) {
                Logger.d(TAG,
                        "completeItem:" + progressGroupItem.mainItem.id + ",title:" +
                                progressGroupItem.mainItem.title + ",type:" + finishType + ",state"
                                + state + ", completeCount:" + completeCount + ", " +
                                "totalCount:" + totalCount);
            }
            //赋类型完成量数值
            if (dataItems != null) {
                // The flat dataItems entry for this type receives the reported counts, subtitle
                // and state. The state is written before isTransferDone runs, so that check sees
                // the new value. Example: a regular type reported at 4 joins cachedKeys here.
                for (DataItem item : dataItems) {
                    if (item != null && item.id.equals(finishType)) {
                        if (completeCount != -1) {
                            item.completedCount = completeCount;
                        }
                        if (state == 10) { //部分失败
                            mCompleteItems.add(item);
                        }
                        if (totalCount != -1) {
                            item.maxCount = totalCount;
                        }
                        if (!TextUtils.isEmpty(currentMessage)) {
                            item.subTitle = currentMessage;
                        }
                        Logger.d(TAG, "completeItem , item " + item + ",item.state : " +
                                item.state + ", mCompletedIdList " + cachedKeys);
                        item.state = state;
                        if (!cachedKeys.contains(item.id)) {
                            if (isTransferDone(item)) {
                                cachedKeys.add(item.id);
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            Logger.w(TAG,
                    "completeItem, don't update if canceled or completed, mIsCancel =" +
                            isCanceled + ", mIsCompleted =" + isCompleted);
        }
    }

    @Override
    protected CharSequence buildTitleText(ProgressGroupItem item) {
        // In step 1 the subtitle is count plus size, using the done/total form only for state 8.
        // In step 2 it is always done/total followed by waiting (0 or 5), restoring (2) or the
        // size (4 or 6), with nothing after it for other states.
        StringBuilder sb = new StringBuilder();
        if (mStep == 2) {
            sb.append(formatCount(item, true));
            sb.append("     ");
            if (item.mainItem.state == 0
                    || item.mainItem.state == 5) {
                sb.append(context.getString(R.string.text_state_waiting));
            } else if (item.mainItem.state == 2) {
                sb.append(context.getString(R.string.text_state_restoring));
            } else if (item.mainItem.state == 4
                    || item.mainItem.state == 6) {
                formatCount(item, false);
                String sizeString = SizeFormatter
                        .formatSize(context, item.mainItem.size);
                Logger.d(TAG,
                        "getNumAndSizeString " + item.mainItem.size + ", " + item);
                sb.append(sizeString);
            }
        } else {
            String countString;
            if (item.mainItem.state == 8) {
                countString = formatCount(item, true);
            } else {
                countString = formatCount(item, false);
            }
            String sizeString = SizeFormatter
                    .formatSize(context,
                            item.mainItem.size);
            Logger.d(TAG,
                    "getNumAndSizeString " + item.mainItem.size + ", " + item);
            sb.append(countString);
            sb.append("     ");
            sb.append(sizeString);
        }
        return sb.toString();
    }

    @Override
    protected String formatCount(ProgressGroupItem item, boolean complete) {
        DataItem dataItem = item.mainItem;
        bindViewType(Integer.parseInt(dataItem.id));
        Locale locale = Locale.getDefault();
        StringBuilder countBuilder = new StringBuilder();
        int current;
        // For the app group "16", the done count subtracts the size of the application's string
        // list. Example: 5 done with 2 listed gives 3. A result of exactly -1 is raised to 0.
        if (String.valueOf(16).equals(dataItem.id)) {
            ArrayList<String> completes =
                    ((BackupRestoreApplication) context.getApplicationContext()).getStringList();
            current = dataItem.completedCount - completes.size();
            if (current == -1) {
                current = 0;
            }
        } else {
            // Other groups show -1, the unset value, as 0.
            current = dataItem.completedCount != -1 ? dataItem.completedCount : 0;
        }

        // The complete form is done/total, with a negative total shown as 0, e.g. 3/10. Otherwise
        // only the total is shown: the child list size when it is non-empty and differs from
        // maxCount, else maxCount.
        if (complete) {
            countBuilder.append(String.format(locale, "%d", current));
            countBuilder.append("/");
            countBuilder.append(
                    String.format(locale, "%d", Math.max(dataItem.maxCount, 0)));
        } else {
            if (item.dataList != null && item.dataList.size() > 0
                    && item.dataList.size() != dataItem.maxCount) {
                countBuilder.append(String.format(locale, "%d", item.dataList.size()));
            } else {
                countBuilder.append(String.format(locale, "%d", dataItem.maxCount));
            }
        }
        // The count string is passed as the argument to the unitSystem format pattern.
        return String.format(locale, unitSystem, countBuilder.toString());
    }

    @Override
    protected boolean isMessageComplete() {
        // Always true here, whatever completionFlags holds.
        return true;
    }
}
