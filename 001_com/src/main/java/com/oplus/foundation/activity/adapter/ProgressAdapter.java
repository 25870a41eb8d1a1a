/*
 * Turns the per-type transfer items into display groups and shows their progress as rows of a
 * RecyclerView. setAllData fills groupItemMap: message types merge into one MessageGroupItem under
 * key "816", system data types merge into one group under key "832" with a child per item, app
 * types get a group with one child per package, and every other type gets a single-row group. The
 * TransferCallback methods (initItem, startItem, updateItem, updateAppItem, completeItem,
 * completeAllItem) write states and counts into those groups and into dataItems, then set
 * needsRefresh. Rows are a flattened walk over displayGroups: a header row per group, then its
 * child rows when checkedStates expands it. getItemViewType, getItemCount, getGroupPosition and
 * getChildItemAt must agree on that walk, and DiffUtilCallback repeats it to compare old and new
 * group lists and build Bundle payloads.
 */
package com.oplus.foundation.activity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.oplus.backuprestore.compat.utils.DeviceUtilCompat;
import com.ixlalor.backuprestore.BackupRestoreApplication;
import com.oplus.foundation.TransferCallback;
import com.oplus.foundation.activity.TransferBus;
import com.oplus.foundation.activity.view.TransferItemAnimator;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.utils.AccountUtils;
import com.oplus.foundation.utils.ApplicationUtils;
import com.oplus.foundation.utils.ConnectInfo;
import com.oplus.foundation.utils.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 进度适配器
 * 主要用作显示传输进度
 */
public class ProgressAdapter extends BaseAdapter implements TransferCallback {
    /**
     * Tag passed to the Logger calls made by this adapter and its nested classes.
     */
    private static String logTag = "ProgressAdapter";

    /**
     * One combined group for short and multimedia messages. It keeps separate counts per kind so
     * that mainItem.maxCount and completedCount can be rebuilt as sums; for example, 30 short
     * messages and 5 multimedia messages give a header maxCount of 35.
     */
    public static class MessageGroupItem extends ProgressGroupItem {

        public int smsMaxCount;// 短信总数

        public int smsCompleteCount;// 短信已经传输数

        public int mmsMaxCount;// 彩信总数

        public int mmsCompleteCount;// 彩信已经传输数

        /**
         * Used by setAllData for the first message item; all four counts start at 0 until items or
         * callbacks fill them.
         */
        protected MessageGroupItem() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: the base fields first, then short max,
         * short completed, multimedia max and multimedia completed. Changing the order on one side
         * alone shifts every later value.
         */
        protected MessageGroupItem(Parcel in) {
            super(in);
            this.smsMaxCount = in.readInt();
            this.smsCompleteCount = in.readInt();
            this.mmsMaxCount = in.readInt();
            this.mmsCompleteCount = in.readInt();
        }

        @Override
        public String toString() {
            return "MessageGroupItem:" +
                    "mainItem:" + super.mainItem +
                    " smsCompleteCount:" + smsCompleteCount +
                    " smsMaxCount:" + smsMaxCount +
                    " mmsCompleteCount:" + mmsCompleteCount +
                    " mmsMaxCount:" + mmsMaxCount +
                    ", dataList:" + super.dataList;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The base fields go first so that the Parcel constructor, which calls super(in)
            // before reading the four counts, finds them in the same place.
            super.writeToParcel(out, flags);
            out.writeInt(smsMaxCount);
            out.writeInt(smsCompleteCount);
            out.writeInt(mmsMaxCount);
            out.writeInt(mmsCompleteCount);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel readers use this creator to rebuild a MessageGroupItem, so the four counts
         * survive the round trip along with the base fields.
         */
        public static final Parcelable.Creator<MessageGroupItem> CREATOR
                = new Parcelable.Creator<MessageGroupItem>() {
            @Override
            public MessageGroupItem createFromParcel(Parcel in) {
                return new MessageGroupItem(in);
            }

            @Override
            public MessageGroupItem[] newArray(int size) {
                return new MessageGroupItem[size];
            }
        };
    }

    /**
     * Marker type with no members of its own. When it is expanded, the row walks in
     * getItemViewType, getItemCount, getGroupPosition and getChildItemAt add one extra row after
     * its header, and that row has view type 4.
     */
    public static class FailureProgressGroupItem extends ProgressGroupItem {

    }

    /**
     * One display group: mainItem feeds the header row and dataList feeds the child rows.
     * groupProgress travels through the Parcel with the other two fields.
     */
    public static class ProgressGroupItem implements Parcelable {
        public DataItem mainItem;
        public List<DataItem> dataList;
        public float groupProgress = 0f;

        /**
         * dataList starts empty rather than null, so the row walks can call size() on any group
         * built by this constructor.
         */
        public ProgressGroupItem() {
            this.dataList = new ArrayList<>();
        }

        protected ProgressGroupItem(Parcel in) {
            this.mainItem = in.readParcelable(DataItem.class.getClassLoader());
            // Rebuilds the children through DataItem.CREATOR. The list comes back in the order
            // writeTypedList wrote it.
            this.dataList = in.createTypedArrayList(DataItem.CREATOR);
            this.groupProgress = in.readFloat();
        }

        @Override
        public String toString() {
            return "mainItem:" + mainItem + ", dataList:" + dataList;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(mainItem, flags);
            out.writeTypedList(dataList);
            out.writeFloat(groupProgress);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ProgressGroupItem> CREATOR
                = new Parcelable.Creator<ProgressGroupItem>() {
            @Override
            public ProgressGroupItem createFromParcel(Parcel in) {
                return new ProgressGroupItem(in);
            }

            @Override
            public ProgressGroupItem[] newArray(int size) {
                return new ProgressGroupItem[size];
            }
        };

        /**
         * True as soon as one child has state 10 or 8. A null or empty dataList gives false.
         * completeItem uses this to choose between state 10 and state 4 for the system group
         * header.
         */
        public boolean hasFailedChild() {
            if (dataList != null) {
                for (DataItem item : dataList) {
                    if (item.state == 10 || item.state == 8) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

        /**
         * Needs a non-null mainItem. If 5 of 5 are complete and no child has state 10 or 8, the
         * result is true. If 4 of 5 are complete, the result is false whatever the children are.
         */
        public boolean isCompleteAndSucceeded() {
            if (mainItem.completedCount == mainItem.maxCount) {
                boolean hasFailedChild = hasFailedChild();
                return !hasFailedChild;
            } else {
                return false;
            }
        }
    }

    /**
     * Label row: getItemViewType returns 3 for it, getItemCount counts it as one row whatever its
     * children, and indexOfGroup and getGroupByTitle skip it.
     */
    public static class LabelProgressGroupItem extends ProgressGroupItem {
        public int labelIndex;
        public String label;
    }

    /**
     * Stored by setExtras and handed back by getExtras.
     */
    protected Bundle extras;
    /**
     * Chooses texts in getStateString and the payload subtitle in getChangePayload. Modes 1 and 2
     * also skip the animator and layout manager lookup in onAttachedToRecyclerView.
     */
    protected int transferMode;
    /**
     * Volatile so that a write on one thread is seen by readers on another without locking. Once
     * set by cancelAll or by completeAllItem with state 8, startItem, updateItem, updateAppItem
     * and completeItem return early, and state texts switch to their break or fail variants.
     */
    protected volatile boolean isCanceled;
    /**
     * Checked together with isCanceled at the start of each per-item callback; while it is true
     * those callbacks drop their bundles.
     */
    protected volatile boolean isCompleted;
    protected volatile boolean isSuspended;
    protected volatile boolean isPaused;
    /**
     * Set after each model change to mark the displayed rows as out of date.
     */
    protected volatile boolean needsRefresh;
    protected TransferBus host;

    /**
     * Both views are taken from the attached RecyclerView and cleared on detach. isItemVisible
     * answers false while layoutManager is null.
     */
    protected TransferItemAnimator itemAnimator;
    protected LinearLayoutManager layoutManager;

    /**
     * RefreshHandler instance created in the constructor, which also sends the first delayed
     * message.
     */
    protected Handler updateHandler;

    //data
    protected ArrayList<DataItem> dataItems = new ArrayList<>();
    /**
     * The list the rows are built from. Every position walk in this adapter and in
     * DiffUtilCallback iterates it in order, and checkedStates is indexed by the same group
     * positions.
     */
    protected ArrayList<ProgressGroupItem> displayGroups = new ArrayList<>();
    /**
     * LinkedHashMap keeps groups in the order setAllData first inserted them. Putting an existing
     * key again replaces the value but keeps its place. Keys are the item type string, or "816"
     * and "832" for the merged message and system groups.
     */
    protected LinkedHashMap<String, ProgressGroupItem> groupItemMap = new LinkedHashMap<>();
    /**
     * getCachedKeys hands out a copy of this list, so callers cannot change the adapter's list
     * through it.
     */
    protected ArrayList<String> cachedKeys = new ArrayList<>();
    protected ArrayList<String> pendingKeys = new ArrayList<>();

    //flags
    protected SparseBooleanArray messageFlags;
    /**
     * One entry per message type, key 2 or 4. setAllData sets the entry false and completeItem
     * sets it true. The message group takes its final state only when all entries are true;
     * messageFlags, used by isMessageComplete, is also set true when updateItem reports a
     * maxCount.
     */
    protected SparseBooleanArray completionFlags;
    /**
     * While true, updateItem and updateAppItem leave a stored state of 6 unchanged instead of
     * overwriting it.
     */
    protected boolean isRetrying;
    protected boolean hideEmpty = false;
    protected boolean isExpanded;
    protected boolean expandAllGroups = false;
    protected ArrayList<String> pendingPackages;
    protected int pendingCount;
    protected ItemUpdateListener itemListener;
    protected CompleteListener completeListener;
    /**
     * setAllData writes false here for each system data type, but only when the array is non-null.
     */
    protected SparseBooleanArray systemTransferDone;
    /**
     * Gets a false entry for type 2 or 4 in setAllData, but only when non-null.
     */
    protected SparseBooleanArray msgTransferDone;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createProgressViewHolder, which returns
        // ProgressViewHolder.
        bindViewHolder((ProgressViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createProgressViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        onHolderAttached((ProgressViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        onHolderDetached((ProgressViewHolder) holder);
    }

    /**
     * The handler is created before anything else, and message 1 is queued 500 ms later for
     * handleMessage. Both flag arrays are created here, so setAllData can write into them right
     * after construction.
     */
    public ProgressAdapter(Context context, AdapterConfig config, int transferMode) {
        super(context, config);
        this.transferMode = transferMode;
        updateHandler = new RefreshHandler(this);
        updateHandler.sendEmptyMessageDelayed(1, 500L);
        messageFlags = new SparseBooleanArray();
        completionFlags = new SparseBooleanArray();
    }

    public void setActionCallback(CompleteListener listener) {
        completeListener = listener;
    }

    public void setHideEmpty(boolean hideEmpty) {
        this.hideEmpty = hideEmpty;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The super call runs first; the null check then guards the recyclerView field before it
        // is used.
        super.onAttachedToRecyclerView(recyclerView);
        if (this.recyclerView != null) {
            // A view cache of 0 keeps no off-screen rows bound. A row that scrolls back in goes
            // through onViewAttachedToWindow again, which puts its progress back.
            this.recyclerView.setItemViewCacheSize(0);
            // The pool keeps up to 10 group holders (type 1) and 20 child holders (type 2).
            this.recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 10);
            this.recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 20);
            // Outside modes 1 and 2 the item animator is cast to TransferItemAnimator, so the
            // RecyclerView must carry one or the cast throws ClassCastException. The layout
            // manager is only taken if none is set yet.
            if (transferMode != 1 && transferMode != 2) {
                itemAnimator = (TransferItemAnimator) this.recyclerView.getItemAnimator();
                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
                }
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops every view reference so the detached adapter does not keep the list alive;
        // isItemVisible then returns false.
        this.recyclerView = null;
        itemAnimator = null;
        layoutManager = null;
    }

    public void onPrepare() {

    }

    public void onRelease() {

    }

    /**
     * Only state 8 counts as canceled. cancelAll writes this value into every group header.
     */
    protected boolean isCancelState(int state) {
        return state == 8;
    }

    /**
     * States 1, 2, 5 and 9 earn partial credit in getTotalProgress, in proportion to
     * completedCount.
     */
    protected boolean isTransferringState(int state) {
        return state == 1 || state == 2 || state == 5 || state == 9;
    }

    /**
     * States 3, 6, 4, 7 and 10 earn full weight in getTotalProgress. getItemProgress reports 1 for
     * a finished item with maxCount 0, and isAllFinished needs every group header in one of these
     * states.
     */
    protected boolean isFinishedState(int state) {
        return state == 3
                || state == 6
                || state == 4
                || state == 7
                || state == 10;
    }

    /**
     * Puts a row's progress bar back when its view reattaches. Nothing happens before
     * progressPercents holds any value, or after cancellation.
     */
    public void onHolderAttached(ProgressViewHolder holder) {
        if (progressPercents.size() == 0) {
            return;
        }
        if (holder.getItemViewType() == 1 && !isCanceled) {
            GroupHolder groupHolder = (GroupHolder) holder;
            // The group is found by its header title; indexOfGroup skips label groups when
            // counting.
            final int groupIndex = indexOfGroup(groupHolder.getTitle());
            ProgressGroupItem plist = getGroupByTitle(groupHolder.getTitle());
            Logger.logObject(logTag, (Object) ("onViewAttachedToWindow :" + groupHolder.getTitle()
                    + " updateProgressPercent:" + progressPercents.get(groupIndex)));
            if (plist != null) {
                isTransferringState(plist.mainItem.state);
                // A header in state 8 hides its bar instead of showing a stale percentage.
                if (plist.mainItem.state == 8) {
                    holder.hideProgressView();
                } else {
                    // If no percentage is cached for this group yet, it is computed from the
                    // group's header through getItemProgress and stored, so later attaches reuse
                    // it.
                    if (progressPercents.indexOfKey(groupIndex) < 0) {
                        Logger.d(logTag, " getGroupIndex :" + holder.groupItem + ", groupIndex:" + groupIndex);
                        progressPercents.put(groupIndex, getItemProgress(displayGroups.get(groupIndex).mainItem));
                    }
                    float percent = progressPercents.get(groupIndex);
                    holder.setProgressPercent(percent);
                }
            }
        } else if (holder.getItemViewType() == 2 && !isCanceled) {
            ChildHolder childHolder = (ChildHolder) holder;
            ProgressGroupItem plist = getGroupOfChild(childHolder.getTitle());
            // A child row shows its group's percentage: the group is the last one in displayGroups
            // that holds a child with this title.
            final int groupIndex = indexOfChildGroup(childHolder.getTitle());
            Logger.logObject(logTag, (Object) ("onViewAttachedToWindow :" + childHolder.getTitle()
                    + " updateProgressPercent:" + progressPercents.get(groupIndex)));
            if (plist != null) {
                if (plist.mainItem.state == 8) {
                    holder.hideProgressView();
                } else {
                    float percent = progressPercents.get(groupIndex);
                    holder.setProgressPercent(percent);
                }
            }
            // A visible status icon restarts its wait animation here, because onHolderDetached
            // cleared it.
            if (holder.statusIcon.getVisibility() == View.VISIBLE) {
                holder.startWaitAnimation();
            }
        }
    }

    /**
     * Clears the status icon animation on child rows whose icon is visible, pairing with
     * startWaitAnimation in onHolderAttached.
     */
    public void onHolderDetached(ProgressViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ChildHolder && holder.statusIcon.getVisibility() == View.VISIBLE) {
            holder.statusIcon.clearAnimation();
        }
    }

    @Override
    public boolean canShowEmpty() {
        return false;
    }

    @Override
    public void setLoading(boolean loading) {

    }

    /**
     * Appends allDataList to dataItems, then groups every entry of dataItems by type into
     * groupItemMap. A null list only logs an error. pkgNames, appNames and the two size maps are
     * used only for app types.
     */
    public void setAllData(ArrayList<DataItem> allDataList, ArrayList<String> pkgNames, ArrayList<String> appNames, HashMap<String, Long> apkSizes, HashMap<String, Long> apkDatas) {
        if (allDataList != null) {
            this.dataItems.addAll(allDataList);
            for (int i = 0; i < dataItems.size(); i++) {
                DataItem item = dataItems.get(i);
                // Short and multimedia messages share one group under key "816". The first message
                // item creates it and gives the header its title and packageName.
                if (containsString(ApplicationUtils.MESSAGE_TYPES, item.type)) {
                    // 短信和彩信合并显示为一组
                    String key = String.valueOf(816);
                    boolean smsTag = item.type.equals(String.valueOf(2));
                    boolean mmsTag = item.type.equals(String.valueOf(4));
                    ProgressGroupItem listItem = groupItemMap.get(key);
                    if (listItem == null) {
                        listItem = new MessageGroupItem();
                    }
                    if (listItem.mainItem == null) {
                        listItem.mainItem = new DataItem(key);
                        listItem.mainItem.title = context.getString(R.string.sms_title);
                        listItem.mainItem.packageName = item.packageName;
                    }
                    if (smsTag) {
                        MessageGroupItem messageGroupItem = (MessageGroupItem) listItem;
                        messageGroupItem.smsMaxCount = item.maxCount;
                        messageGroupItem.smsCompleteCount = item.completedCount;
                        // Registering the type as false makes isCompletedFlags report incomplete
                        // until updateItem or completeItem marks it true, so the group waits for
                        // both kinds.
                        messageFlags.put(2, false);
                        completionFlags.put(2, false);
                        if (msgTransferDone != null) {
                            msgTransferDone.put(2, false);
                        }
                    } else if (mmsTag) {
                        MessageGroupItem messageGroupItem = (MessageGroupItem) listItem;
                        messageGroupItem.mmsMaxCount = item.maxCount;
                        messageGroupItem.mmsCompleteCount = item.completedCount;
                        messageFlags.put(4, false);
                        completionFlags.put(4, false);
                        if (msgTransferDone != null) {
                            msgTransferDone.put(4, false);
                        }
                    }

                    // maxCount is recomputed as the sum after each item, so the result does not
                    // depend on which message type comes first. Sizes of all message items add up.
                    listItem.mainItem.maxCount = ((MessageGroupItem) listItem).mmsMaxCount + ((MessageGroupItem) listItem).smsMaxCount;
                    listItem.mainItem.size += item.size;
                    groupItemMap.put(key, listItem);
                } else if (containsString(ApplicationUtils.getSystemDataTypes(), item.type)) {
                    // 系统设置类数据合并显示为一组
                    String key = String.valueOf(832);
                    // System data types share one group under key "832". Each item becomes a
                    // child, adds 1 to maxCount and adds its size. Three system items give
                    // maxCount 3, which completeItem counts up to.
                    ProgressGroupItem listItem = groupItemMap.get(key);
                    if (listItem == null) {
                        listItem = new ProgressGroupItem();
                    }
                    if (listItem.mainItem == null) {
                        listItem.mainItem = new DataItem(key);
                        listItem.mainItem.title = context.getString(R.string.system_preferences);
                        ConnectInfo versionRemote = AccountUtils.getPairedInfo();
                        ConnectInfo versionLocal = AccountUtils.getLocalInfo();
                        boolean isRusData = "RU".equals(DeviceUtilCompat.getInstance().getRegionMark());
                        boolean isSameVersion;
                        // With no local info, only the region decides. Otherwise versionRemote
                        // must be non-null, since its version code is compared with the local one.
                        // A matching version outside the "RU" region gets system_data_subtitle;
                        // every other case gets the oversea subtitle.
                        if (versionLocal == null) {
                            Logger.d(logTag, "setAllData, versionLocal == null");
                            isSameVersion = !isRusData;
                        } else {
                            isSameVersion = versionRemote.getVersionCode() == versionLocal.getVersionCode() && !isRusData;
                        }
                        if (isSameVersion) {
                            listItem.mainItem.subTitle = context.getString(R.string.system_data_subtitle);
                        } else {
                            listItem.mainItem.subTitle = context.getString(R.string.system_data_oversea_subtitle);
                        }
                        listItem.mainItem.packageName = "com.android.settings";
                    }
                    if(systemTransferDone!=null){
                        // Integer.parseInt needs a decimal type string; any other text throws
                        // NumberFormatException.
                        systemTransferDone.put(Integer.parseInt(item.type),false);
                        Logger.d(logTag,"mTransferCompleteSystemDataArray put: "+item.type+", false");
                    }
                    listItem.mainItem.maxCount += 1;
                    listItem.dataList.add(item);
                    listItem.mainItem.size += item.size;
                    groupItemMap.put(key, listItem);
                } else if (containsString(ApplicationUtils.APP_TYPES, item.type)) {
                    ProgressGroupItem listItem = new ProgressGroupItem();
                    listItem.mainItem = item;
                    if (pkgNames != null && pkgNames.size() > 0 && appNames != null && appNames.size() > 0) {
                        if (pkgNames.size() == appNames.size()) {
                            for (int j = 0; j < pkgNames.size(); j++) {
                                DataItem dataItem = new DataItem(item.type);
                                dataItem.title = appNames.get(j);
                                dataItem.packageName = pkgNames.get(j);
                                // Both size maps must be present for the children to get apkSize
                                // and dataSize; otherwise only an error is logged.
                                if (apkSizes != null && apkDatas != null) {
                                    dataItem.apkSize = apkSizes.get(dataItem.packageName);
                                    dataItem.dataSize = apkDatas.get(dataItem.packageName);
                                } else {
                                    Logger.error(logTag, "apkSizeMap==null?" + (apkSizes == null)
                                            + ",appDataSizeMap==null?:" + (apkDatas == null));
                                }
                                listItem.dataList.add(dataItem);
                            }
                        }
                    }
                    // The group is keyed by its own type, so a second app item of the same type
                    // replaces the group but keeps the first one's place in the map.
                    groupItemMap.put(item.type, listItem);
                } else {
                    // Any other type gets a single-row group whose header is the item itself,
                    // keyed by its type.
                    ProgressGroupItem listItem = new ProgressGroupItem();
                    listItem.mainItem = item;
                    groupItemMap.put(item.type, listItem);
                }
            }
        } else {
            Logger.error(logTag, "setAllData, allDataList == null");
        }
    }

    /**
     * Whether every flag of the array is set (an empty array counts as complete).
     */
    protected boolean isArrayComplete(SparseBooleanArray array) {
        for (int i = 0; i < array.size(); i++) {
            if (!array.valueAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the decimal text of each int with item. For an array {2, 4}, "4" matches, while
     * "04" and null do not, so a missing bundle type falls through every group branch.
     */
    protected boolean containsString(int[] array, String item) {
        boolean contains = false;
        for (int i = 0; i < array.length; i++) {
            if (String.valueOf(array[i]).equals(item)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Passes each message on to the adapter's handleMessage, but only when the object it is given
     * is non-null.
     */
    protected static class RefreshHandler extends WeakHandler<ProgressAdapter> {

        public RefreshHandler(ProgressAdapter object) {
            super(object);
        }

        @Override
        protected void handleMessage(Message message, ProgressAdapter object) {
            if (object != null) {
                object.handleMessage(message);
            }
        }
    }

    /**
     * Receives message 1 queued by the constructor; the body here is empty.
     */
    protected void handleMessage(Message message) {

    }

    /**
     * Walks the groups counting rows. A header gives 1. The extra row after an expanded failure
     * group gives 4. Child rows give 2. A single-row label group gives 3. Example: A expanded with
     * 2 children, then B collapsed: positions 0, 1, 2, 3 give 1, 2, 2, 1, and position 4 gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (isListEmpty(displayGroups)) {
            return 0;
        }
        int index = -1;
        int group = 0;
        for (int i = 0; i < displayGroups.size(); i++) {
            ProgressGroupItem groupItem = displayGroups.get(i);
            // A group shows children only when it has some and checkedStates marks its position as
            // expanded; group always equals i here.
            if (!isListEmpty(groupItem.dataList) && checkedStates.get(group)) {
                index++;
                if (index == position) {
                    return 1;
                }
                if (groupItem instanceof FailureProgressGroupItem) {
                    index++;
                    if (index == position) {
                        return 4;
                    }
                }
                for (int j = 0; j < groupItem.dataList.size(); j++) {
                    index++;
                    if (index == position) {
                        return 2;
                    }
                }
            } else {
                index++;
                if (index == position) {
                    if (groupItem instanceof LabelProgressGroupItem) {
                        return 3;
                    }
                    return 1;
                }
            }
            group++;
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions rather than items, so a row's id changes when rows above it expand
        // or collapse.
        return position;
    }

    /**
     * Counts rows by the same expansion rule, except that label groups count as one row and
     * emptiness of children is not checked. In the example above, A gives 1 + 2 = 3 rows and B
     * gives 1, so the total is 4; an expanded failure group adds one more.
     */
    @Override
    public int getItemCount() {
        if (isListEmpty(displayGroups)) {
            return 0;
        }
        int index = 0;
        int group = 0;
        for (int i = 0; i < displayGroups.size(); i++) {
            ProgressGroupItem groupItem = displayGroups.get(i);
            if (!(groupItem instanceof LabelProgressGroupItem) && checkedStates.get(group)) {
                index = index + groupItem.dataList.size();
                index++;
                if (groupItem instanceof FailureProgressGroupItem) {
                    index++;
                }
            } else {
                index = index + 1;
            }
            group++;
        }
        return index;
    }

    /**
     * Caches getItemViewType for every position into itemTypes. The click handler calls it after
     * toggling a group, so the cache matches the new row layout. An empty displayGroups returns
     * early and leaves the previous cache as it was.
     */
    public void rebuildViewTypes() {
        if (isListEmpty(displayGroups)) {
            return;
        }
        if (itemTypes == null) {
            itemTypes = new SparseIntArray();
        } else {
            itemTypes.clear();
        }
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            int type = getItemViewType(i);
            itemTypes.put(i, type);
        }
    }

    @NonNull
    @Override
    public ProgressViewHolder createProgressViewHolder(ViewGroup parent, int viewType) {
        // Check boxes are hidden on group and child rows; a group row click toggles that group's
        // children instead.
        final ProgressViewHolder vh = super.createProgressViewHolder(parent, viewType);
        if (viewType == 1) {
            GroupHolder groupHolder = (GroupHolder) vh;
            groupHolder.checkBox.setVisibility(View.GONE);
            groupHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position field stored on the holder to find the group under the
                    // clicked header.
                    int groupIndex = getGroupPosition(groupHolder.position);
                    boolean selected = checkedStates.get(groupIndex);
                    ProgressGroupItem groupItem = getGroupItemAt(groupHolder.position);
                    if (groupItem != null && !isListEmpty(groupItem.dataList)) {
                        // Only groups with children toggle. The row count changes by the number of
                        // children, which is why the types are rebuilt and a full
                        // notifyDataSetChanged follows instead of a single row change.
                        checkedStates.put(groupIndex, !selected);
                        rebuildViewTypes();
                        Logger.logObject(logTag, (Object) ("itemView clicked , groupItem:"
                                + groupItem.mainItem.title
                                + ",isShowingChildren:" + !selected + " notifyDataSetChanged()"));
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (viewType == 2) {
            ChildHolder childHolder = (ChildHolder) vh;
            childHolder.checkBox.setVisibility(View.GONE);
        }
        return vh;
    }

    @Override
    public void bindViewHolder(ProgressViewHolder holder, int position) {
        super.bindProgressViewHolder(holder, position);
    }

    /**
     * Maps a row to its group position. For an expanded group, index jumps to the group's last row
     * and >= catches the header and every child. With A expanded (2 children) then B, rows 0 to 2
     * give 0 and row 3 gives 1. An empty list or a row past the end gives -1.
     */
    public int getGroupPosition(int position) {
        if (isListEmpty(displayGroups)) {
            return -1;
        }
        int index = -1;
        int group = 0;
        for (int i = 0; i < displayGroups.size(); i++) {
            ProgressGroupItem groupItem = displayGroups.get(i);
            if (!isListEmpty(groupItem.dataList) && checkedStates.get(group)) {
                index++;
                index = index + groupItem.dataList.size();
                if (groupItem instanceof FailureProgressGroupItem) {
                    index++;
                }
                if (index >= position) {
                    return group;
                }
            } else {
                index++;
                if (index == position) {
                    return group;
                }
            }
            group++;
        }
        return -1;
    }

    /**
     * Returns the group owning the row. A position past the last row makes getGroupPosition return
     * -1, which displayGroups.get rejects with IndexOutOfBoundsException, so callers must pass a
     * valid row.
     */
    public ProgressGroupItem getGroupItemAt(int position) {
        if (isListEmpty(displayGroups)) {
            Logger.error(logTag, "getGroupItemData , mDisplayDataList is null or empty , position:" + position);
            return null;
        }
        int groupPos = getGroupPosition(position);
        ProgressGroupItem groupItem = displayGroups.get(groupPos);
        return groupItem;
    }

    /**
     * Only child rows return an item: header rows, the extra row of a failure group and positions
     * beyond the end return null. With A expanded (2 children), position 1 gives A's first child
     * and position 0 gives null.
     */
    public DataItem getChildItemAt(int position) {
        if (isListEmpty(displayGroups)) {
            Logger.error(logTag, "getChildItemData , mDisplayDataList is null or empty , position:" + position);
            return null;
        }
        int index = -1;
        for (int i = 0; i < displayGroups.size(); i++) {
            ProgressGroupItem groupItem = displayGroups.get(i);
            if (!checkedStates.get(i)) {
                index++;
            } else {
                index++;
                if (groupItem instanceof FailureProgressGroupItem) {
                    index++;
                }
                if (!isListEmpty(groupItem.dataList)) {
                    for (int j = 0; j < groupItem.dataList.size(); j++) {
                        index++;
                        if (index == position) {
                            return groupItem.dataList.get(j);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Header titles joined with spaces, for log lines.
     */
    protected String describeGroups() {
        StringBuilder sb = new StringBuilder();
        for (ProgressGroupItem item : displayGroups) {
            sb.append(item.mainItem.title);
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Like describeGroups, but an expanded group is followed by its child titles in brackets, such
     * as "Apps [Mail Maps ] ".
     */
    protected String describeDisplayList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < displayGroups.size(); i++) {
            ProgressGroupItem groupItem = displayGroups.get(i);
            sb.append(groupItem.mainItem.title);
            sb.append(" ");
            if (checkedStates.get(i)) {
                sb.append("[");
                for (DataItem item : groupItem.dataList) {
                    sb.append(item.title);
                    sb.append(" ");
                }
                sb.append("] ");
            }
        }
        return sb.toString();
    }

    @Override
    public void initItem(Bundle bundle) {
        // This callback has no cancel or completion guard, so it also runs after cancellation. A
        // bundle without "type" matches no group and no item; needsRefresh is still set.
        String type = bundle.getString("type");
        int maxCount = bundle.getInt("maxCount", -1);
        boolean smsTag;
        boolean mmsTag;
        // Resets the message or system group header to state 0. For a message type the per-kind
        // maximum is stored first, then the header total is summed again; a missing maxCount
        // stores -1 into that kind.
        if (containsString(ApplicationUtils.MESSAGE_TYPES, type)) {
            String key = String.valueOf(816);
            smsTag = type.equals(String.valueOf(2));
            mmsTag = type.equals(String.valueOf(4));
            ProgressGroupItem listItem = groupItemMap.get(key);
            if (listItem != null) {
                if (smsTag) {
                    MessageGroupItem messageGroupItem = (MessageGroupItem) listItem;
                    messageGroupItem.smsMaxCount = maxCount;
                } else if (mmsTag) {
                    MessageGroupItem messageGroupItem = (MessageGroupItem) listItem;
                    messageGroupItem.mmsMaxCount = maxCount;
                }
                if (listItem.mainItem != null) {
                    listItem.mainItem.maxCount = ((MessageGroupItem) listItem).mmsMaxCount + ((MessageGroupItem) listItem).smsMaxCount;
                    listItem.mainItem.state = 0;
                }
            } else {
                Logger.w(logTag, "initItem, message group is null");
            }
        } else if(containsString(ApplicationUtils.getSystemDataTypes(), type)){
            String key = String.valueOf(832);
            ProgressGroupItem listItem = groupItemMap.get(key);
            if (listItem != null && listItem.mainItem != null) {
                listItem.mainItem.state = 0;
            }
        }

        // Only the first dataItems entry with this type is reset. Its maxCount changes only when
        // the bundle carries one, since -1 is the "absent" default.
        if (dataItems != null) {
            for (DataItem item : dataItems) {
                if (item != null && item.type.equals(type)) {
                    item.state = 0;
                    if (maxCount != -1) {
                        item.maxCount = maxCount;
                    }
                    break;
                }
            }
        }
        needsRefresh = true;
    }

    /**
     * Sets the start state for one type: on the message or system group header, and on the first
     * matching data item. A missing "state" writes -1. A missing maxCount or an empty subTitle
     * leaves those fields alone.
     */
    @Override
    public void startItem(Bundle bundle) {
        Logger.d(logTag, "startItem bundle =" + bundle);
        if (isCanceled || isCompleted) {
            Logger.w(logTag, "startItem, don't start if canceled or completed, mIsCancel =" + isCanceled + ", mIsCompleted =" + isCompleted);
            return;
        }

        String type = bundle.getString("type");
        int maxCount = bundle.getInt("maxCount", -1);
        int state = bundle.getInt("state", -1);
        String subTitle = bundle.getString("subTitle");

        if (containsString(ApplicationUtils.MESSAGE_TYPES, type)) {
            String key = String.valueOf(816);
            ProgressGroupItem listItem = groupItemMap.get(key);
            if (listItem != null && listItem.mainItem != null) {
                listItem.mainItem.state = state;
            }
        } else if (containsString(ApplicationUtils.getSystemDataTypes(), type)) {
            String key = String.valueOf(832);
            ProgressGroupItem listItem = groupItemMap.get(key);
            if (listItem != null && listItem.mainItem != null) {
                listItem.mainItem.state = state;
            }
        }

        if (dataItems != null) {
            for (DataItem item : dataItems) {
                if (item != null && item.type.equals(type)) {
                    item.state = state;
                    if (maxCount != -1) {
                        item.maxCount = maxCount;
                    }
                    if (!TextUtils.isEmpty(subTitle)) {
                        item.subTitle = subTitle;
                    }
                    break;
                }
            }
        }
        needsRefresh = true;
    }

    /**
     * Copies a progress report into the groups and dataItems. -1 counts and an empty subTitle mean
     * "not reported" and leave fields alone, while state is always applied unless a retry protects
     * a stored 6.
     */
    @Override
    public void updateItem(Bundle bundle) {
        if (isCanceled || isCompleted) {
            Logger.info(logTag, ("updateItem, don't update state if canceled or completed, bundle =" + bundle +
                    ", mIsCancel =" + isCanceled + ", mIsCompleted =" + isCompleted));
            return;
        }

        String type = bundle.getString("type");
        int completedCount = bundle.getInt("completedCount", -1);
        int maxCount = bundle.getInt("maxCount", -1);
        int state = bundle.getInt("state", -1);
        String subTitle = bundle.getString("subTitle");

        boolean smsTag;
        boolean mmsTag;

        // Message counts go into the per-kind fields. A reported maxCount marks that kind in
        // messageFlags. The header totals and state change only once every registered message kind
        // has reported; until then needsRefresh comes only from the dataItems loop below.
        if (containsString(ApplicationUtils.MESSAGE_TYPES, type)) {
            String key = String.valueOf(816);
            ProgressGroupItem listItem = groupItemMap.get(key);
            smsTag = String.valueOf(2).equals(type);
            mmsTag = String.valueOf(4).equals(type);
            if (listItem != null) {
                if (smsTag) {
                    if (completedCount != -1) {
                        ((MessageGroupItem) listItem).smsCompleteCount = completedCount;
                    }
                    if (maxCount != -1) {
                        messageFlags.put(2, true);
                        ((MessageGroupItem) listItem).smsMaxCount = maxCount;
                    }
                } else if (mmsTag) {
                    if (completedCount != -1) {
                        ((MessageGroupItem) listItem).mmsCompleteCount = completedCount;
                    }
                    if (maxCount != -1) {
                        messageFlags.put(4, true);
                        ((MessageGroupItem) listItem).mmsMaxCount = maxCount;
                    }
                }
                // Example: with short and multimedia messages both registered, a short-message
                // report with maxCount 30 sets flag 2, but the header stays unchanged until a
                // multimedia report also carries a maxCount.
                if (isMessageComplete()) {
                    listItem.mainItem.completedCount = ((MessageGroupItem) listItem).mmsCompleteCount + ((MessageGroupItem) listItem).smsCompleteCount;
                    listItem.mainItem.maxCount = ((MessageGroupItem) listItem).mmsMaxCount + ((MessageGroupItem) listItem).smsMaxCount;
                    if (isRetrying) {
                        if (listItem.mainItem.state != 6) {
                            listItem.mainItem.state = state;
                            needsRefresh = true;
                        }
                    } else {
                        listItem.mainItem.state = state;
                        needsRefresh = true;
                    }
                }
            }
        } else if (containsString(ApplicationUtils.getSystemDataTypes(), type)) {
            String key = String.valueOf(832);
            ProgressGroupItem listItem = groupItemMap.get(key);
            // Every child of the system group with this type takes the state; the loop does not
            // stop at the first match.
            if (listItem != null && listItem.dataList != null) {
                for (DataItem item : listItem.dataList) {
                    if (item.type.equals(type)) {
                        if (isRetrying) {
                            if (item.state != 6) {
                                item.state = state;
                            }
                        } else {
                            item.state = state;
                        }
                    }
                }
            }
            needsRefresh = true;
        }

        // Only the first dataItems entry with this type is updated.
        if (dataItems != null) {
            for (DataItem item : dataItems) {
                if (item != null && item.type.equals(type)) {
                    if (completedCount != -1) {
                        item.completedCount = completedCount;
                    }
                    if (maxCount != -1) {
                        item.maxCount = maxCount;
                    }
                    if (!TextUtils.isEmpty(subTitle)) {
                        item.subTitle = subTitle;
                    }
                    if (isRetrying) {
                        if (item.state != 6) {
                            item.state = state;
                            needsRefresh = true;
                        }
                    } else {
                        item.state = state;
                        needsRefresh = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reports progress for one package of the app group, found under key "16". The child whose
     * packageName equals appPackageName takes the state. The header takes the reported counts and
     * subtitle. Without an app group, nothing changes and needsRefresh stays as it was.
     */
    @Override
    public void updateAppItem(Bundle bundle) {
        if (isCanceled || isCompleted) {
            Logger.logObject(logTag, (Object) ("updateAppItem, don't update state if canceled or completed, bundle =" + bundle +
                    ", mIsCancel =" + isCanceled + ", mIsCompleted =" + isCompleted));
            return;
        }
        Logger.logObject(logTag, (Object) ("updateAppItem:" + bundle));
        int completedCount = bundle.getInt("completedCount", -1);
        int maxCount = bundle.getInt("maxCount", -1);
        int state = bundle.getInt("state", -1);
        String subTitle = bundle.getString("subTitle");
        String appPkgName = bundle.getString("appPackageName");

        String key = String.valueOf(16);
        ProgressGroupItem listItem = groupItemMap.get(key);
        if (listItem != null) {
            if (listItem.dataList != null && listItem.dataList.size() > 0) {
                for (DataItem item : listItem.dataList) {
                    // Child packageName must be non-null for this comparison; children built by
                    // setAllData take their names from pkgNames.
                    if (item.packageName.equals(appPkgName)) {
                        if (isRetrying) {
                            if (item.state != 6) {
                                item.state = state;
                            }
                        } else {
                            item.state = state;
                        }
                        break;
                    }
                }
            }
            if (completedCount != -1) {
                listItem.mainItem.completedCount = completedCount;
            }
            if (maxCount != -1) {
                listItem.mainItem.maxCount = maxCount;
            }
            if (!TextUtils.isEmpty(subTitle)) {
                listItem.mainItem.subTitle = subTitle;
            }
            needsRefresh = true;
        }
    }

    /**
     * Records that one type has finished and sets the final state on its group and its data item.
     * Ignored once canceled or completed.
     */
    @Override
    public void completeItem(Bundle bundle) {
        Logger.logObject(logTag, (Object) ("completeItem bundle =" + bundle));
        if (isCanceled || isCompleted) {
            Logger.w(logTag, "completeItem, don't update if canceled or completed, mIsCancel =" + isCanceled + ", mIsCompleted =" + isCompleted);
            return;
        }

        String type = bundle.getString("type");
        int completedCount = bundle.getInt("completedCount", -1);
        int maxCount = bundle.getInt("maxCount", -1);
        int state = bundle.getInt("state", -1);
        String subTitle = bundle.getString("subTitle");

        boolean smsTag;
        boolean mmsTag;

        if (containsString(ApplicationUtils.MESSAGE_TYPES, type)) {
            String key = String.valueOf(816);
            ProgressGroupItem listItem = groupItemMap.get(key);
            smsTag = String.valueOf(2).equals(type);
            mmsTag = String.valueOf(4).equals(type);
            if (listItem != null) {
                // Completion marks the kind in both messageFlags and completionFlags, so a kind
                // that never sent a maxCount still counts as reported here.
                if (smsTag) {
                    messageFlags.put(2, true);
                    completionFlags.put(2, true);
                    if (completedCount != -1) {
                        ((MessageGroupItem) listItem).smsCompleteCount = completedCount;
                    }
                    if (maxCount != -1) {
                        ((MessageGroupItem) listItem).smsMaxCount = maxCount;
                    }
                } else if (mmsTag) {
                    messageFlags.put(4, true);
                    completionFlags.put(4, true);
                    if (completedCount != -1) {
                        ((MessageGroupItem) listItem).mmsCompleteCount = completedCount;
                    }
                    if (maxCount != -1) {
                        ((MessageGroupItem) listItem).mmsMaxCount = maxCount;
                    }
                }
                if (isMessageComplete()) {
                    listItem.mainItem.completedCount = ((MessageGroupItem) listItem).mmsCompleteCount + ((MessageGroupItem) listItem).smsCompleteCount;
                    listItem.mainItem.maxCount = ((MessageGroupItem) listItem).mmsMaxCount + ((MessageGroupItem) listItem).smsMaxCount;
                    // When every registered kind has completed, the header takes the bundle's
                    // state if completed equals max, otherwise 10. Example: short messages finish
                    // 30 of 30 while multimedia is still pending; completionFlags is {2: true, 4:
                    // false}, so a state of 4 puts the header in 2.
                    if (isCompletedFlags(completionFlags)) {
                        if (listItem.mainItem.completedCount == listItem.mainItem.maxCount) {
                            listItem.mainItem.state = state;
                        } else {
                            listItem.mainItem.state = 10;
                        }
                    } else {
                        // 短信、彩信未全部完成时，组状态保持进行中
                        if (state == 4) {
                            listItem.mainItem.state = 2;
                        } else if (state == 3) {
                            listItem.mainItem.state = 1;
                        } else {
                            listItem.mainItem.state = state;
                        }
                    }
                    needsRefresh = true;
                }
            }
        } else if (containsString(ApplicationUtils.getSystemDataTypes(), type)) {
            String key = String.valueOf(832);
            ProgressGroupItem listItem = groupItemMap.get(key);
            if (listItem != null && listItem.mainItem != null) {
                // Each completion call adds 1, including a repeated call for the same type. Three
                // system items reach 3 of 3 on the third call, and the header then becomes 10 if
                // any child has state 10 or 8, otherwise 4.
                listItem.mainItem.completedCount = listItem.mainItem.completedCount + 1;
                for (DataItem item : listItem.dataList) {
                    // Only the first child with this type takes the state, which hasFailedChild
                    // reads below.
                    if (type.equals(String.valueOf(item.type))) {
                        item.state = state;
                        break;
                    }
                }
                if (listItem.mainItem.maxCount == listItem.mainItem.completedCount) {
                    listItem.mainItem.state = listItem.hasFailedChild()
                            ? 10 : 4;
                }
            }
            needsRefresh=true;
        }

        // The first matching data item takes the state unconditionally, even -1 when the bundle
        // has none.
        if (dataItems != null) {
            for (DataItem item : dataItems) {
                if (item != null && item.type.equals(type)) {
                    if (completedCount != -1) {
                        item.completedCount = completedCount;
                    }
                    if (maxCount != -1) {
                        item.maxCount = maxCount;
                    }
                    if (!TextUtils.isEmpty(subTitle)) {
                        item.subTitle = subTitle;
                    }
                    item.state = state;
                    break;
                }
            }
        }
    }


    /**
     * Puts every group header into one final state. It runs even after cancellation or completion.
     * State 8 also marks the adapter canceled, which changes later texts and colors.
     */
    @Override
    public void completeAllItem(Bundle bundle) {
        Logger.logObject(logTag, (Object) ("completeAllItem bundle =" + bundle));
        int state = bundle.getInt("state", -1);
        if (state == 8) {
            isCanceled = true;
        }
        ArrayList<ProgressGroupItem> list2 = new ArrayList<>();
        ArrayList<ProgressGroupItem> list3 = new ArrayList<>();
        for (ProgressGroupItem item : groupItemMap.values()) {
            DataItem dataItem = item.mainItem;
            // On cancellation, the app group's subtitle is chosen from its state before that state
            // is overwritten below: 2 gives the restore-fail text and 5 gives the transfer-fail
            // text.
            if (isCanceled) {
                if (dataItem.type.equals(String.valueOf(16))) {
                    switch (dataItem.state) {
                        case 2:
                            dataItem.subTitle = context.getString(R.string.phone_clone_app_restore_fail);
                            break;
                        case 5:
                            dataItem.subTitle = context.getString(R.string.phone_clone_app_transfer_fail);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Every group takes the final state; the displayed copies follow on the next refresh.
            dataItem.state = state;
            // Groups are split by whether their header count reached its maximum.
            if (dataItem.completedCount != dataItem.maxCount) {
                list2.add(item);
            } else {
                list3.add(item);
            }
        }
        needsRefresh = true;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
        needsRefresh = true;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * messageFlags holds one entry per message kind registered by setAllData. The result is true
     * once each has reported a maxCount or completed, and also true when no message kind was
     * registered, because the array is then empty.
     */
    protected boolean isMessageComplete() {
        return isCompletedFlags(messageFlags);
    }

    /**
     * Same rule as isArrayComplete, but it logs the first unset key. For {2: true, 4: false}, it
     * logs key 4 and returns false.
     */
    protected boolean isCompletedFlags(SparseBooleanArray condition) {
        boolean complete = true;
        for (int i = 0; i < condition.size(); i++) {
            int key = condition.keyAt(i);
            boolean value = condition.get(key);
            if (value) {
                continue;
            } else {
                Logger.d(logTag, "isArrayComplete :" + condition.keyAt(i) + ", " + condition.valueAt(i));
                complete = false;
                break;
            }
        }
        return complete;
    }

    /**
     * Weighted overall progress in the range 0 to 1. Each data item weighs grade * maxCount, with
     * a maxCount of 0 counted as 1. A finished item earns its full weight. An item in progress
     * earns grade * completedCount, with negative counts treated as 0. Example: grade 2, max 10,
     * completed 4, state 1 gives 8 of 20; adding grade 1, max 0, state 4 gives 1 of 1; the total
     * is 9/21, about 0.43.
     */
    public float getTotalProgress() {
        float totalWeight = 0;
        float currentProgress = 0;
        for (DataItem item : dataItems) {
            int typeId = ApplicationUtils.toTypeId(item.type);
            int grade = ApplicationUtils.getWeight(typeId);
            int maxCount = item.maxCount == 0 ? 1 : item.maxCount;
            float maxSize = grade * maxCount;
            totalWeight += maxSize;
            // Message items earn nothing until every registered message kind has reported,
            // matching the rule that the message group header follows.
            if (containsString(ApplicationUtils.MESSAGE_TYPES, item.type)) {
                if (isMessageComplete()) {
                    if (isFinishedState(item.state)) {
                        currentProgress += maxSize;
                    } else if (isTransferringState(item.state)) {
                        int progress = (int) (grade * (item.completedCount < 0 ? 0 : item.completedCount));
                        currentProgress += progress;
                    }
                }
            } else {
                if (isFinishedState(item.state)) {
                    currentProgress += maxSize;
                } else if (isTransferringState(item.state)) {
                    int progress = (int) (grade * (item.completedCount < 0 ? 0 : item.completedCount));
                    currentProgress += progress;
                }
            }
        }
        // With no items, or all weights 0, this is 0 rather than a division by zero. A
        // completedCount above maxCount could exceed 1, so the result is capped.
        float totalProgress = totalWeight > 0 ? (float) currentProgress / totalWeight : 0;
        return totalProgress > 1 ? 1 : totalProgress;
    }

    /**
     * Marks the adapter canceled and writes state 8 into every group header; children and
     * dataItems keep their states. An app header in state 5 gets the transfer-fail subtitle first.
     */
    public void cancelAll() {
        isCanceled = true;
        for (ProgressGroupItem item : groupItemMap.values()) {
            DataItem dataItem = item.mainItem;
            if (dataItem.type.equals(String.valueOf(16))) {
                if (dataItem.state == 5) {
                    item.mainItem.subTitle = context.getString(R.string.phone_clone_app_transfer_fail);
                }
            }
            item.mainItem.state = 8;
        }
    }

    /**
     * True only if every group header is in a finished state; an empty map also gives true.
     */
    public boolean isAllFinished() {
        for (ProgressGroupItem item : groupItemMap.values()) {
            if (!isFinishedState(item.mainItem.state)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The index skips label groups, while displayGroups still contains them, so it is not an index
     * into displayGroups. When no match is found, the index of the last non-label group comes
     * back, not -1.
     */
    public int indexOfGroup(String title) {
        int index = -1;
        for (int i = 0; i < displayGroups.size(); i++) {
            ProgressGroupItem groupItem = displayGroups.get(i);
            if (!(groupItem instanceof LabelProgressGroupItem)) {
                index++;
                if (groupItem.mainItem.title.equals(title)) {
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * Row of the first group header whose type matches item.type. Expanded groups add their child
     * count, with no extra failure row and no emptiness check. With no match, the count reached
     * after the final group is returned.
     */
    public int indexOfItem(DataItem item) {
        int index = -1;
        int group = 0;
        for (int i = 0; i < displayGroups.size(); i++) {
            ProgressGroupItem groupItem = displayGroups.get(i);
            index++;
            if (groupItem.mainItem.type.equals(item.type)) {
                return index;
            }
            if (checkedStates.get(group)) {
                index = index + groupItem.dataList.size();
            }
            group++;
        }
        return index;
    }

    /**
     * First non-label group whose header title equals title, or null. Header titles must be
     * non-null.
     */
    public ProgressGroupItem getGroupByTitle(String title) {
        for (ProgressGroupItem groupItem : displayGroups) {
            if (!(groupItem instanceof LabelProgressGroupItem) && groupItem.mainItem.title.equals(title)) {
                return groupItem;
            }
        }
        return null;
    }

    /**
     * Position in displayGroups of the last group holding a child with this title, since the loop
     * never stops early. An empty or null title, or no match, gives -1.
     */
    public int indexOfChildGroup(String title) {
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        int index = -1;
        for (int j = 0; j < displayGroups.size(); j++) {
            ProgressGroupItem listItem = displayGroups.get(j);
            for (DataItem pointer : listItem.dataList) {
                if (pointer != null && title.equals(pointer.title)) {
                    index = j;
                }
            }
        }
        return index;
    }

    /**
     * Null when no group holds a child with this title; otherwise the group found by
     * indexOfChildGroup.
     */
    public ProgressGroupItem getGroupOfChild(String title) {
        final int index = indexOfChildGroup(title);
        if (index != -1) {
            return displayGroups.get(index);
        }
        return null;
    }

    /**
     * Compares the header row from indexOfItem with the first and last visible positions of the
     * layout manager; both ends are inclusive.
     */
    public boolean isItemVisible(DataItem item) {
        if (layoutManager == null) {
            Logger.d(logTag, "isGroupItemVisible ,mLayoutManager is null , return false");
            return false;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int index = indexOfItem(item);
        return index >= firstVisibleItem && index <= lastVisibleItem;
    }

    /**
     * Fraction of an item that is done, without an upper cap. For the app type "16", count is
     * completedCount minus the size of the application's string list, with a result of exactly -1
     * turned into 0: completed 5 with 2 listed gives 3. Other types turn -1 into 0. With maxCount
     * 0, the result is 1 for a finished state and 0 otherwise.
     */
    protected float getItemProgress(DataItem item) {
        float progress = 0;
        if (item == null) {
            return 0;
        }

        int count = 0;

        if (String.valueOf(16).equals(item.type)) {
            // Casts the application context to BackupRestoreApplication, so this path relies on
            // that application class.
            BackupRestoreApplication app = (BackupRestoreApplication) context.getApplicationContext();
            ArrayList<String> pkgs = app.getStringList();
            count = (item.completedCount - pkgs.size()) == -1 ? 0 : (item.completedCount - pkgs.size());
        } else {
            count = (item.completedCount == -1) ? 0 : item.completedCount;
        }

        if (item.maxCount == 0) {
            if (isFinishedState(item.state)) {
                progress = 1;
            }
        } else {
            progress = count / (float) item.maxCount;
        }
        return progress;
    }

    @Override
    protected void bindViewType(int type) {
        // Ignores type and reloads unit_system, the format string that formatCount puts its number
        // text into.
        unitSystem = resources.getString(R.string.unit_system);
    }

    /**
     * Count text, five spaces, then the header size formatted by SizeFormatter, such as "3/10
     * 12 MB".
     */
    protected CharSequence buildTitleText(ProgressGroupItem item) {
        String countText = buildCountText(item);
        return countText + "     " + SizeFormatter.formatSize(context, item.mainItem.size);
    }

    protected String buildCountText(ProgressGroupItem item) {
        return formatCount(item, true);
    }

    /**
     * Builds the count text and puts it into unitSystem. With countOnly, the result is "count/max"
     * with max floored at 0, so completed 3 of 10 gives "3/10". Otherwise it is one number: count
     * when there are no children or the child count equals maxCount, else the child count. The
     * header type must parse as an int.
     */
    protected String formatCount(ProgressGroupItem item, boolean countOnly) {
        StringBuilder sb = new StringBuilder();
        DataItem dataItem = item.mainItem;
        bindViewType(Integer.parseInt(dataItem.type));
        Locale locale = Locale.getDefault();
        int count;
        if (String.valueOf(16).equals(dataItem.type)) {
            BackupRestoreApplication app = (BackupRestoreApplication) context.getApplicationContext();
            ArrayList<String> pkgs = app.getStringList();
            count = (dataItem.completedCount - pkgs.size()) == -1 ? 0 : (dataItem.completedCount - pkgs.size());
        } else {
            count = (dataItem.completedCount == -1) ? 0 : dataItem.completedCount;
        }
        if (countOnly) {
            sb.append(String.format(locale, "%d", count));
            sb.append("/");
            sb.append(String.format(locale, "%d", Math.max(dataItem.maxCount, 0)));
        } else {
            if (item.dataList == null || item.dataList.size() <= 0 || item.dataList.size() == dataItem.maxCount) {
                sb.append(String.format(locale, "%d", count));
            } else {
                sb.append(String.format(locale, "%d", item.dataList.size()));
            }
        }
        return String.format(locale, unitSystem, sb.toString());
    }

    /**
     * Default state color. The warn color is used for states 10, and for 0, 1, 2, 5 and 9 once the
     * adapter is canceled, so items left unfinished at cancellation stand out.
     */
    protected int getStateColor(int state) {
        int color = ContextCompat.getColor(context, R.color.list_item_state_text_color);
        if (isCanceled) {
            boolean isWarn = state == 0
                    || state == 1
                    || state == 2
                    || state == 5
                    || state == 9;
            if (isWarn) {
                color = ContextCompat.getColor(context, R.color.state_color_warn);
            }
        }
        if (state == 10) {
            color = ContextCompat.getColor(context, R.color.state_color_warn);
        }
        return color;
    }

    /**
     * Text for a state, chosen by transferMode and isCanceled. Combinations not listed return
     * null: for example, state 0 while canceled with transferMode 5 leaves text null.
     */
    protected CharSequence getStateString(int state) {
        Logger.d(logTag, "getStateString: state " + state);
        String text = null;
        switch (state) {
            case 0:
                if (isCanceled) {
                    if (transferMode == 3) {
                        text = context.getString(R.string.send_break);
                    } else if (transferMode == 4) {
                        text = context.getString(R.string.receive_break);
                    } else if (transferMode == 1) {
                        text = context.getString(R.string.backup_fail);
                    } else if (transferMode == 2) {
                        text = context.getString(R.string.restore_fail);
                    }
                } else {
                    text = context.getString(R.string.state_wait);
                }
                break;
            case 1:
                if (isCanceled) {
                    text = context.getString(R.string.state_backup_fail);
                } else {
                    text = context.getString(R.string.state_backuping);
                }
                break;
            case 3:
                text = context.getString(R.string.backup_complete);
                break;
            case 2:
                if (isCanceled) {
                    if (transferMode == 2) {
                        text = context.getString(R.string.restore_fail);
                    } else {
                        text = context.getString(R.string.restore_break);
                    }
                } else {
                    text = context.getString(R.string.state_restoring);
                }
                break;
            case 4:
                if (transferMode == 4) {
                    text = context.getString(R.string.transfer_complete);
                } else {
                    text = context.getString(R.string.restore_complete);
                }
                break;
            case 5:
                if (isCanceled) {
                    if (transferMode == 4) {
                        text = context.getString(R.string.receive_break);
                    } else {
                        text = context.getString(R.string.send_break);
                    }
                } else {
                    text = context.getString(R.string.state_send);
                }
                break;
            case 8:
                if (transferMode == 3) {
                    text = context.getString(R.string.send_break);
                } else if (transferMode == 4) {
                    text = context.getString(R.string.receive_break);
                } else if (transferMode == 1) {
                    text = context.getString(R.string.backup_fail);
                } else if (transferMode == 2) {
                    text = context.getString(R.string.restore_fail);
                }
                break;
            case 6:
            case 7:
                text = context.getString(R.string.transfer_complete);
                break;
            case 10:
                // State 10 goes through an overridable method, so subclasses can give their own
                // failure text.
                return getTransferFailureText();
            case 9:
                if (isCanceled) {
                    text = context.getString(R.string.restore_break);
                } else {
                    text = context.getString(R.string.state_send_complete);
                }
                break;
            default:
                break;
        }
        return text;
    }

    protected CharSequence getTransferFailureText() {
        return context.getString(R.string.transfer_failure);
    }

    /**
     * While retrying, update paths leave items already in state 6 unchanged.
     */
    public void setRetrying(boolean retrying) {
        isRetrying = retrying;
    }

    public void setExpandAll(boolean expand) {
        this.isExpanded = expand;
    }

    public void setPendingPackages(ArrayList<String> packages) {
        this.pendingPackages = packages;
    }

    /**
     * ArrayList.clone gives a new list holding the same strings, so callers can change it without
     * touching cachedKeys.
     */
    public ArrayList<String> getCachedKeys() {
        ArrayList<String> packages = (ArrayList<String>) cachedKeys.clone();
        return packages;
    }

    public static interface ItemUpdateListener {
        void onItemUpdated(DataItem item, int position);
    }

    public static interface CompleteListener {
        void onComplete();
    }

    /**
     * Compares two group lists as flat rows for DiffUtil. setLists must be called before the
     * callback is used. The helpers take the list to walk as a parameter but read expansion from
     * the adapter's current checkedStates. Unlike the adapter walk, they have no failure row and
     * no label type.
     */
    public class DiffUtilCallback extends DiffUtil.Callback {
        private List<ProgressGroupItem> oldList;
        private List<ProgressGroupItem> newList;

        public void setLists(List<ProgressGroupItem> oldItems, List<ProgressGroupItem> newItems) {
            oldList = oldItems;
            newList = newItems;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // check that old item and new item represent the same position

            int oldItemType = getViewType(oldList, oldItemPosition);
            int newItemType = getViewType(newList, newItemPosition);
            // Rows whose types differ are never treated as the same item.
            if (oldItemType != newItemType) {
                return false;
            }
            boolean result;
            // Group rows match by header type. When a header is missing, only the same object
            // matches. Child rows match by title.
            if (oldItemType == 1) {
                ProgressGroupItem oldItem = getGroupItemAt(oldList, oldItemPosition);
                ProgressGroupItem newItem = getGroupItemAt(newList, newItemPosition);
                if (oldItem.mainItem == null || newItem.mainItem == null) {
                    result = oldItem == newItem;
                } else {
                    result = oldItem.mainItem.type.equals(newItem.mainItem.type);
                }
            } else if (oldItemType == 2) {
                DataItem oldItem = getChildItemAt(oldList, oldItemPosition);
                DataItem newItem = getChildItemAt(newList, newItemPosition);
                result = oldItem.title.equals(newItem.title);
            } else {
                result = false;
            }

            return result;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // check that old item and new item represent the same contents

            int oldItemType = getViewType(oldList, oldItemPosition);
            int newItemType = getViewType(newList, newItemPosition);
            boolean result;
            if (oldItemType != newItemType) {
                return false;
            }
            if (oldItemType == 1) {
                ProgressGroupItem oldGroupItem = getGroupItemAt(oldList, oldItemPosition);
                ProgressGroupItem newGroupItem = getGroupItemAt(newList, newItemPosition);
                float oldProgress = getItemProgress(newGroupItem.mainItem);
                float newProgress = progressPercents.get(getGroupPosition(newItemPosition));

                // The system and app groups always report changed contents, so their rows are
                // rebound on every diff.
                boolean isSetting = newGroupItem.mainItem.type.equals(String.valueOf(832));

                boolean isApp = newGroupItem.mainItem.type.equals(String.valueOf(16));
                if (isSetting || isApp) {
                    return false;
                }

                // Other groups count as unchanged only when type, counts, title, state and
                // progress all agree.
                result = oldGroupItem.mainItem.type.equals(newGroupItem.mainItem.type)
                        && oldGroupItem.mainItem.completedCount == newGroupItem.mainItem.completedCount
                        && oldGroupItem.mainItem.maxCount == newGroupItem.mainItem.maxCount
                        && oldGroupItem.mainItem.title.equals(newGroupItem.mainItem.title)
                        && oldGroupItem.mainItem.state == newGroupItem.mainItem.state
                        && oldProgress == newProgress;

            } else if (oldItemType == 2) {
                DataItem oldDataItem = getChildItemAt(oldList, oldItemPosition);
                DataItem newDataItem = getChildItemAt(newList, newItemPosition);
                ProgressGroupItem newGroupItem = getGroupItemAt(newList, newItemPosition);
                float oldProgress = getItemProgress(newGroupItem.mainItem);
                float newProgress = progressPercents.get(getGroupPosition(newItemPosition));
                // Child rows compare their own fields and the progress of the group they belong
                // to.
                result = oldDataItem.type.equals(newDataItem.type)
                        && oldDataItem.completedCount == newDataItem.completedCount
                        && oldDataItem.maxCount == newDataItem.maxCount
                        && oldDataItem.state == newDataItem.state
                        && oldDataItem.title.equals(newDataItem.title)
                        && oldProgress == newProgress;
            } else {
                result = false;
            }
            return result;
        }

        /**
         * Bundle keys are "progress", "state" and "subtitle". A group subtitle is the count alone
         * for modes 1 and 2, and count plus size otherwise. A child payload carries the group's
         * progress and the child's own state. Different types give null, so the row is bound in
         * full.
         */
        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // 返回局部刷新所需的进度、状态和副标题
            int oldItemType = getViewType(oldList, oldItemPosition);
            int newItemType = getViewType(newList, newItemPosition);
            if (newItemType == oldItemType) {
                DataItem newDataItem = null;
                ProgressGroupItem newItem = null;
                Bundle payLoad = new Bundle();
                if (newItemType == 1) {
                    newItem = getGroupItemAt(newList, newItemPosition);
                    payLoad.putFloat("progress", getItemProgress(newItem.mainItem));
                    payLoad.putInt("state", newItem.mainItem.state);
                    if (transferMode == 1 || transferMode == 2) {
                        payLoad.putString("subtitle", buildCountText(newItem));
                    } else {
                        // buildTitleText returns a String built by concatenation, so the cast
                        // holds here; an override that returns another CharSequence would throw
                        // ClassCastException.
                        payLoad.putString("subtitle", (String) buildTitleText(newItem));
                    }
                } else if (newItemType == 2) {
                    newDataItem = getChildItemAt(newList, newItemPosition);
                    newItem = getGroupItemAt(newList, newItemPosition);
                    payLoad.putFloat("progress", getItemProgress(newItem.mainItem));
                    payLoad.putInt("state", newDataItem.state);
                }
                if (newItem != null) {
                    Logger.d(logTag, "getChangePayload putPayLoad," + payLoad
                            + ",newPos:" + newItemPosition + ",newItem:" + newItem.mainItem.title);
                }
                return payLoad;
            } else {
                return null;
            }
        }

        @Override
        public int getOldListSize() {
            // Both sizes come from countItems, using the same expansion states for each list.
            return countItems(oldList);
        }

        @Override
        public int getNewListSize() {
            return countItems(newList);
        }

        /**
         * Header rows give 1 and child rows give 2. An empty displayGroups gives 0 and a position
         * past the end gives -1. With A expanded (2 children) and then B, positions 0 to 3 give 1,
         * 2, 2, 1.
         */
        public int getViewType(List<ProgressGroupItem> items, int position) {
            if (isListEmpty(displayGroups)) {
                return 0;
            }
            int counter = -1;
            for (int i = 0; i < displayGroups.size(); i++) {
                ProgressGroupItem item = items.get(i);
                if (!isListEmpty(item.dataList) && checkedStates.get(i)) {
                    counter++;
                    if (counter == position) {
                        return 1;
                    }
                    for (int j = 0; j < item.dataList.size(); j++) {
                        counter++;
                        if (counter == position) {
                            return 2;
                        }
                    }
                } else {
                    counter++;
                    if (counter == position) {
                        return 1;
                    }
                }
            }
            return -1;
        }

        /**
         * Returns the group owning the row: the loop stops at the first group whose last row
         * reaches position. A position past the end leaves i equal to the list size, and get then
         * throws, so the position must be a valid row.
         */
        public ProgressGroupItem getGroupItemAt(List<ProgressGroupItem> items, int position) {
            if (isListEmpty(items)) {
                Logger.error(logTag, "getGroupItem , list is null or empty , position:" + position);
                return null;
            }
            int index = -1;
            int i = 0;
            for (; i < items.size(); i++) {
                ProgressGroupItem item = items.get(i);
                if (!isListEmpty(item.dataList) && checkedStates.get(i)) {
                    index++;
                    index = index + item.dataList.size();
                    if (index >= position) {
                        break;
                    }
                } else {
                    index++;
                    if (index == position) {
                        break;
                    }
                }
            }
            return items.get(i);
        }

        /**
         * Header rows and positions past the end give null; only child rows of expanded groups
         * return an item.
         */
        public DataItem getChildItemAt(List<ProgressGroupItem> items, int position) {
            if (isListEmpty(items)) {
                Logger.error(logTag, "getChildItem , list is null or empty , position:" + position);
                return null;
            }
            int index = -1;
            for (int i = 0; i < items.size(); i++) {
                ProgressGroupItem groupItem = items.get(i);
                if (!checkedStates.get(i)) {
                    index++;
                } else {
                    index++;
                    if (!isListEmpty(groupItem.dataList)) {
                        for (int j = 0; j < groupItem.dataList.size(); j++) {
                            index++;
                            if (index == position) {
                                return groupItem.dataList.get(j);
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Each group counts one row, plus its children when expanded; an expanded group without
         * children adds nothing. A expanded with 2 children and B collapsed gives 4.
         */
        public int countItems(List<ProgressGroupItem> items) {
            if (isListEmpty(items)) {
                return 0;
            }
            int index = 0;
            int group = 0;
            for (int i = 0; i < items.size(); i++) {
                ProgressGroupItem groupItem = items.get(i);
                if (checkedStates.get(group)) {
                    index = index + groupItem.dataList.size();
                }
                index++;
                group++;
            }
            return index;
        }

    }
}
