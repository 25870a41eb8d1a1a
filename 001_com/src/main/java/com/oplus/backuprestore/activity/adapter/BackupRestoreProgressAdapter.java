/*
 * Progress list adapter that shows per-group and per-child transfer state. setAllData fills
 * progressGroups with the live group items and displayGroups with copyParcelable results. Message
 * 1 in handleMessage runs every 500 ms: it diffs displayGroups against progressGroups, dispatches
 * the changes and refreshes displayGroups. Once everything is finished it points displayGroups at
 * the live list, forces a full refresh and stops. Binds without a payload get a full rebind in
 * bindViewHolder; payload binds go through bindPayload, which applies only the last Bundle.
 * progressPercents holds one value per group index and is only ever raised.
 */
package com.oplus.backuprestore.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.foundation.TransferCallback;
import com.oplus.foundation.activity.adapter.BaseAdapter;
import com.oplus.foundation.activity.adapter.ProgressAdapter;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupRestoreProgressAdapter extends ProgressAdapter
        implements TransferCallback {

    private static String TAG = "BackupRestoreProgressAdapter";
    /**
     * The live items handleMessage treats as the new state; displayGroups is compared against
     * them.
     */
    protected ArrayList<ProgressGroupItem> progressGroups = new ArrayList<>();

    private DiffUtilCallback diffUtilCallback = new DiffUtilCallback();

    public BackupRestoreProgressAdapter(Context context, AdapterConfig adapterConfig, int i) {
        super(context, adapterConfig, i);
    }

    @Override
    public void setAllData(ArrayList<DataItem> arrayList, ArrayList<String> arrayList2, ArrayList<String> arrayList3, HashMap<String, Long> hashMap, HashMap<String, Long> hashMap2) {
        super.setAllData(arrayList, arrayList2, arrayList3, hashMap, hashMap2);
        // Seeds one entry per group index, collapsed and at 0 percent; both binds later read these
        // maps by group index.
        for (int i = 0; i < groupItemMap.size(); i++) {
            checkedStates.put(i, false);
            progressPercents.put(i, 0.0F);
        }

        for (ProgressGroupItem progressGroupItem : groupItemMap.values()) {
            // Each display entry is the result of copyParcelable, while progressGroups keeps the
            // original item in the same order, so index i refers to the same group in both lists.
            displayGroups.add((ProgressGroupItem) copyParcelable((Parcelable) progressGroupItem));
            progressGroups.add(progressGroupItem);
        }
        // View types are rebuilt only after both lists are filled.
        rebuildViewTypes();
    }

    public void bindPayload(BaseAdapter.ProgressViewHolder viewHolder,
                            int position, List<Object> payload) {
        if (isListEmpty(payload)) {
            bindViewHolder(viewHolder, position);
            Logger.d(TAG, "onBindViewHolder isEmpty Payload List ");
        } else {
            updateItemLayout(viewHolder, position);
            // Only the newest Bundle in the batch is applied; earlier payloads queued for the same
            // row are dropped.
            Bundle bundle = (Bundle) payload.get(payload.size() - 1);
            float percent = bundle.getFloat("progress");
            int anInt = bundle.getInt("state");
            if (viewHolder.viewType == 1) {
                String string = bundle.getString("subtitle", "");
                final BaseAdapter.GroupHolder groupHolder = (BaseAdapter.GroupHolder) viewHolder;
                int groupIndex = indexOfGroup(groupHolder.getTitle());
                groupHolder.subtitleView.setText(string);
                // Stored progress only rises. For example, with 0.4 stored, a payload of 0.3
                // leaves 0.4.
                if (percent > progressPercents.get(groupIndex)) {
                    progressPercents.put(groupIndex, percent);
                }
                ProgressGroupItem group = getGroupByTitle(groupHolder.getTitle());
                if (group == null) {
                    return;
                }
                // A group in state 8 hides its progress bar; in any other state the bar animates
                // from its current value to the payload percent.
                if (group.mainItem.state == 8) {
                    groupHolder.hideProgressView();
                } else {
                    groupHolder.updateProgressPercent(groupHolder.progressView.getCurrentPercent(), percent);
                }
                if (anInt == 0) {
                    groupHolder.statusIcon.setVisibility(View.GONE);
                } else if (isFinishedState(anInt) || anInt == 8) {
                    if (group.isCompleteAndSucceeded()) {
                        groupHolder.resultState = 1;
                        groupHolder.statusIcon.setImageResource(R.drawable.success_result);
                    } else {
                        groupHolder.resultState = 2;
                        groupHolder.statusIcon.setImageResource(R.drawable.fail_result);
                    }
                    groupHolder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    groupHolder.stateText.setVisibility(View.GONE);
                }
                Logger.logObject(TAG, (Object) ("onBindViewHolder Group. payload:" + payload + ", position:" + position +
                        ",title:" + group.mainItem.title + " , progressArray:" + progressPercents));
            } else if (viewHolder.viewType == 2) {
                final BaseAdapter.ChildHolder childHolder = (BaseAdapter.ChildHolder) viewHolder;
                childHolder.hideProgressView();
                childHolder.stateText.setText(getStateString(anInt));
                childHolder.stateText.setTextColor(getStateColor(anInt));
                // States 1 and 2 show a wait animation instead of text, but not after
                // cancellation.
                if ((anInt == 1 || anInt == 2) && !isCanceled) {
                    childHolder.stateText.setVisibility(View.GONE);
                    childHolder.startWaitAnimation();
                } else {
                    childHolder.stopWaitAnimation();
                    childHolder.stateText.setVisibility(View.VISIBLE);
                }
                int groupIndex = indexOfChildGroup(childHolder.getTitle());
                Float lastPercent = progressPercents.get(groupIndex);
                // A missing entry for this group index is only logged and leaves the map
                // unchanged.
                if (lastPercent != null) {
                    if (percent > lastPercent) {
                        progressPercents.put(groupIndex, percent);
                    }
                } else {
                    Logger.d(TAG, "lastPercent is null,groupIndex:" + groupIndex + " mProgressArray.size():" + progressPercents.size());
                }
                ProgressGroupItem group = getGroupOfChild(childHolder.getTitle());
                if (group == null) {
                    return;
                }
                // When the parent group is in state 8, the wait animation is stopped and the state
                // text is shown.
                if (group.mainItem.state == 8) {
                    childHolder.hideProgressView();
                    childHolder.stopWaitAnimation();
                    childHolder.stateText.setVisibility(View.VISIBLE);
                }
                Logger.logObject(TAG, (Object) ("onBindViewHolder Child. payload:" + payload + ", position:" + position +
                        ",title:" + childHolder.titleView.getText() + " , progressArray:" + progressPercents));
            }
        }
    }

    @Override
    protected int getStateColor(int i) {
        // State 10 gets the warning colour; every other state uses the base colour.
        if (i == 10) {
            return ContextCompat.getColor(context, R.color.state_color_warn);
        }
        return super.getStateColor(i);
    }

    @Override
    public void bindViewHolder(BaseAdapter.ProgressViewHolder viewHolder,
                               int position) {
        super.bindViewHolder(viewHolder, position);
        // Stored so the child branch below, and the log lines, can find the group through
        // getGroupPosition.
        viewHolder.position = position;
        if (viewHolder.viewType == 1) {
            BaseAdapter.GroupHolder groupHolder = (BaseAdapter.GroupHolder) viewHolder;
            int groupIndex = getGroupPosition(position);
            ProgressGroupItem groupItem = getGroupItemAt(position);
            if (groupItem == null) {
                return;
            }
            DataItem mainItem = groupItem.mainItem;
            // mainItem.type must be a numeric string; parseInt throws otherwise.
            groupHolder.iconView.setImageResource(ApplicationUtils.getIconRes(Integer.parseInt(mainItem.type)));
            if (mainItem.state == 0) {
                groupHolder.statusIcon.setVisibility(View.GONE);
            } else if (isFinishedState(mainItem.state) || mainItem.state == 8) {
                Logger.d(TAG, "onBindViewHolder CancelAnimation 1 , group:" + groupItem.mainItem.title +
                        " completeCount:" + mainItem.completedCount + " ,totalCount:" + mainItem.maxCount + " state:" + mainItem.state);
                // Any running animation is cleared before the final success or fail icon is set.
                groupHolder.statusIcon.clearAnimation();
                if (groupItem.isCompleteAndSucceeded()) {
                    groupHolder.statusIcon.setImageResource(R.drawable.success_result);
                } else {
                    groupHolder.statusIcon.setImageResource(R.drawable.fail_result);
                }
                groupHolder.statusIcon.setVisibility(View.VISIBLE);
            } else {
                groupHolder.statusIcon.setVisibility(View.GONE);
                groupHolder.stateText.setVisibility(View.GONE);
            }
            // The expand arrow appears only when the group has children.
            if (!isListEmpty(groupItem.dataList)) {
                groupHolder.rotateView.setVisibility(View.VISIBLE);
            } else {
                groupHolder.rotateView.setVisibility(View.GONE);
            }
            // The expand animation plays only for a checked group that has children; all others
            // collapse.
            if (checkedStates.get(groupIndex)) {
                if (groupHolder.rotateView.getVisibility() == View.VISIBLE) {
                    groupHolder.rotateView.startExpandAnimation();
                } else {
                    groupHolder.rotateView.startCollapseAnimation();
                }
            } else {
                groupHolder.rotateView.startCollapseAnimation();
            }
            String title = mainItem.title;
            groupHolder.titleView.setText(title);
            String countText = buildCountText(groupItem);
            groupHolder.subtitleView.setText(countText);
            // progressPercents is raised here, but the bar at 653 is set from groupPercent
            // directly, not from the stored maximum.
            float groupPercent = getItemProgress(mainItem);
            Float lastPercent = progressPercents.get(groupIndex);
            if (lastPercent != null) {
                if (groupPercent > lastPercent) {
                    progressPercents.put(groupIndex, groupPercent);
                }
            } else {
                Logger.d(TAG, "lastPercent is null,groupIndex:" + groupIndex + " mProgressArray.size():" + progressPercents.size());
            }
            // Groups in state 8 and failure groups show no progress bar.
            if (groupItem.mainItem.state == 8 || groupItem instanceof FailureProgressGroupItem) {
                groupHolder.hideProgressView();
            } else {
                groupHolder.setProgressPercent(groupPercent);
            }
            Logger.logObject(TAG, (Object) ("onBindViewHolder updateProgressPercent ,pos:" + position +
                    ",title:" + groupHolder.titleView.getText() +
                    ",state:" + groupItem.mainItem.state +
                    ",percent:" + progressPercents.get(getGroupPosition(groupHolder.position)) +
                    ",progressArray:" + progressPercents.toString()));
        } else if (viewHolder.viewType == 2) {
            BaseAdapter.ChildHolder childHolder = (BaseAdapter.ChildHolder) viewHolder;
            childHolder.hideProgressView();
            DataItem childItem = getChildItemAt(position);
            if (childItem == null) {
                return;
            }
            childHolder.iconView.setTag(childItem.getIconKey());
            loadItemIcon(childHolder.iconView, childItem);
            String title = childItem.title;
            childHolder.titleView.setText(title);
            // An empty subtitle hides the view, so a recycled holder does not show stale text.
            if (TextUtils.isEmpty(childItem.subTitle)) {
                childHolder.subtitleView.setVisibility(View.GONE);
            } else {
                childHolder.subtitleView.setText(childItem.subTitle);
                childHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            int groupIndex = getGroupPosition(childHolder.position);
            // The parent's progress is read from the displayGroups copy, not from the live item.
            ProgressGroupItem parentItem = displayGroups.get(groupIndex);
            DataItem groupItem = parentItem.mainItem;
            float groupPercent = getItemProgress(groupItem);
            if (groupPercent > progressPercents.get(groupIndex)) {
                progressPercents.put(groupIndex, groupPercent);
            }
            int state = childItem.state;
            childHolder.stateText.setText(getStateString(state));
            childHolder.stateText.setTextColor(getStateColor(state));
            if ((state == 1 || state == 2) && !isCanceled) {
                childHolder.stateText.setVisibility(View.GONE);
                childHolder.startWaitAnimation();
            } else {
                childHolder.stopWaitAnimation();
                childHolder.stateText.setVisibility(View.VISIBLE);
            }
            // A parent in state 8 also stops the child's wait animation; the text visibility set
            // just above stays as it is.
            if (groupItem.state == 8) {
                childHolder.hideProgressView();
                childHolder.stopWaitAnimation();
            }
            Logger.logObject(TAG, (Object) ("onBindViewHolder updateProgressPercent ,pos:" + childHolder.position + ",title:" + childHolder.titleView.getText() + " , percent:" + progressPercents.get(getGroupPosition(childHolder.position)) + " , progressArray:" + progressPercents.toString()));
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (!isCompleted) {
                    // needsRefresh is cleared after one diff; isAllFinished is checked only on
                    // ticks with no pending refresh.
                    if (needsRefresh) {
                        diffUtilCallback.setLists(displayGroups, progressGroups);
                        // Reference comparison: the lists become the same object only after 720,
                        // and from then on diffing is skipped.
                        if (displayGroups != progressGroups) {
                            // With hideEmpty set, no diff is dispatched, but the copies below are
                            // still refreshed.
                            if (!hideEmpty) {
                                DiffUtil.calculateDiff(diffUtilCallback, false).dispatchUpdatesTo(this);
                            }
                            // Replacing each copy makes the next diff compare against the state
                            // just shown.
                            for (int i = 0; i < progressGroups.size(); i++) {
                                displayGroups.set(i, (ProgressGroupItem) copyParcelable((Parcelable) progressGroups.get(i)));
                            }
                        }
                        needsRefresh = false;
                    } else if (isAllFinished()) {
                        isCompleted = true;
                        // From here on, rows bind straight from the live items.
                        displayGroups = progressGroups;
                        Logger.d(TAG, "handleMsg  isAllCompleted() , notifyDataSetChanged()");
                        notifyDataSetChanged();
                    }
                    // Schedules the next tick, so polling continues every 500 ms until isCompleted
                    // is set.
                    updateHandler.sendEmptyMessageDelayed(1, 500L);
                } else {
                    // After completion, one final full refresh runs and any queued tick is
                    // removed, which ends the loop.
                    notifyDataSetChanged();
                    Logger.d(TAG, "mIsCompleted , removeMessages(UPDATE_MSG)");
                    updateHandler.removeMessages(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Calls with no payload get a full rebind.
        bindViewHolder((BaseAdapter.ProgressViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // An empty payload list still ends in a full bind via bindViewHolder.
        bindPayload((BaseAdapter.ProgressViewHolder) holder, position, payloads);
    }
}
