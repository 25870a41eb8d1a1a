/*
 * Base activity for a screen that loads grouped data items into a selectable list before an
 * action. It receives load callbacks from a data source, shows a loading view, and posts each
 * result to RefreshHandler. what 1 installs the full list while keeping the selection; what 2 goes
 * to refreshPartData. The dataLoaded flag, set only by the full-load message, gates the action
 * button together with the selection. Subclasses supply initViews, updateSelectedInfo and
 * onAllDataLoaded, and onDestroy unregisters listeners and drops pending work.
 */
package com.oplus.foundation.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garberex.appcompat.util.COUIStatusBarResponseUtil;
import com.garberex.appcompat.button.COUIButton;
import com.ixlalor.plugins.R;
import com.oplus.backuprestore.common.base.BaseStatusBarActivity;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.foundation.activity.adapter.AbstractDataListAdapter;
import com.oplus.foundation.activity.view.TransferRecyclerView;
import com.oplus.foundation.helper.DataHelper;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.model.BackupTaskManager;
import com.oplus.foundation.model.DataItem;
import com.oplus.foundation.model.DataLoadCallback;
import com.oplus.foundation.model.GroupItem;
import com.oplus.foundation.utils.DialogHelper;
import com.oplus.foundation.utils.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPrepareDataActivity extends BaseStatusBarActivity implements COUIStatusBarResponseUtil.StatusBarClickListener, DataLoadCallback, DialogHelper.DialogActionListener {
    private static final String TAG = "AbstractPrepareDataActivity";
    protected AbstractDataListAdapter adapter;
    protected COUIButton actionButton;
    /**
     * Becomes true only when RefreshHandler handles a full-load message. Until then the action
     * button stays disabled whatever is selected.
     */
    private boolean dataLoaded = false;
    protected DataHelper dataHelper;
    protected AdapterConfig dataLoader;
    protected BackupTaskManager dataTask;
    private Handler handler;
    /**
     * Each loaded icon is matched to the view whose tag equals its key. A key with no matching
     * view, or a null drawable, is ignored.
     */
    private AdapterConfig.DataManagerListener iconLoadListener = new AdapterConfig.DataManagerListener() {
        @Override
        public void onIconLoaded(String str, Drawable drawable) {
            ImageView imageView = (ImageView) AbstractPrepareDataActivity.this.recyclerView.findViewWithTag(str);
            if (imageView != null && drawable != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    };
    protected View loadingView;
    protected PreloadTask preloadTask;
    protected TransferRecyclerView recyclerView;
    protected COUIStatusBarResponseUtil statusBarUtil;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The handler must exist before any load callback arrives, because onDataInit,
        // onLoadPartComplete and onLoadCompleted all post to it.
        this.handler = new RefreshHandler(this);
        this.statusBarUtil = new COUIStatusBarResponseUtil(this);
        this.statusBarUtil.setStatusBarClickListener(this);
        this.dataLoader = AdapterConfig.getInstance(this);
        this.dataLoader.addListener(this.iconLoadListener);
        this.dataLoader.setType(0);
        DialogHelper.register(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // statusBarUtil.onPause can throw IllegalArgumentException. It is logged instead of being
        // propagated out of onPause.
        try {
            this.statusBarUtil.onPause();
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "onPause exception :" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before release, so no icon callback reaches this activity after
        // teardown.
        AdapterConfig loader = this.dataLoader;
        if (loader != null) {
            loader.removeListener(this.iconLoadListener);
            this.dataLoader.release();
            this.dataLoader = null;
        }
        BackupTaskManager task = this.dataTask;
        if (task != null) {
            task.stop();
            this.dataTask = null;
        }
        Handler handler = this.handler;
        if (handler != null) {
            // A null token clears every pending message and callback, so handleMessage never runs
            // against the fields nulled below.
            handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }
        this.preloadTask = null;
        this.statusBarUtil = null;
        this.adapter = null;
        this.recyclerView = null;
        this.dataHelper = null;
    }

    @Override
    public void onLoadStart() {
        Logger.d(TAG, "onLoadStart");
        this.loadingView.setVisibility(0);
    }

    @Override
    public void onDataInit(ArrayList<GroupItem> arrayList) {
        Logger.d(TAG, "onDataInit");
        Message message = new Message();
        // The initial list and partial lists share what 2, so both reach refreshPartData later
        // through RefreshHandler.
        message.what = 2;
        message.obj = arrayList;
        this.handler.sendMessage(message);
    }

    @Override
    public void onLoadPartComplete(ArrayList<GroupItem> arrayList) {
        Logger.d(TAG, "onLoadPartComplete");
        Message message = new Message();
        message.what = 2;
        message.obj = arrayList;
        this.handler.sendMessage(message);
    }

    @Override
    public void onLoadCompleted(ArrayList<GroupItem> arrayList) {
        Logger.d(TAG, "onLoadCompleted");
        // The adapter becomes checkable and onAllDataLoaded runs immediately. The posted what 1
        // message sets dataLoaded and installs the list afterwards.
        this.adapter.setCheckable(true);
        onAllDataLoaded();
        Message message = new Message();
        message.what = 1;
        message.obj = arrayList;
        this.handler.sendMessage(message);
    }

    @Override
    public void onStatusBarClicked() {
        // When the list view is not yet set, it is looked up by id. Each click builds and starts a
        // new PreloadTask on it.
        if (this.recyclerView == null) {
            Logger.d(TAG, "onStatusBarClicked, mEpListView is null");
            this.recyclerView = (TransferRecyclerView) findViewById(R.id.recycler_view);
        }
        this.preloadTask = new PreloadTask(this.recyclerView);
        this.preloadTask.start();
    }

    protected void refreshDataList() {
        // Redraws the rows, lets the subclass refresh its selection summary, then recomputes the
        // button state from the current selection.
        this.adapter.notifyDataSetChanged();
        updateSelectedInfo();
        updateActionButtonState(this.adapter.hasAnySelected());
    }

    protected void updateActionButtonState(boolean z) {
        COUIButton cOUIButton = this.actionButton;
        if (cOUIButton != null) {
            // Both conditions are needed. For example, items selected during a partial load leave
            // the button disabled until dataLoaded becomes true.
            cOUIButton.setEnabled(z && this.dataLoaded);
            refreshButtonDisableStyle(this.actionButton);
        }
    }

    protected void showToast(int i) {
        Toast.makeText(this, i, 0).show();
    }

    protected void setDataList(List<GroupItem> list, boolean z) {
        // A null list leaves the adapter untouched. The boolean goes to setData unchanged.
        if (list != null) {
            // keep the previously checked items across the data update
            ArrayList<DataItem> checkedItems = this.adapter.getSelectedItems();
            this.adapter.setData(list, z);
            if (checkedItems != null) {
                this.adapter.updateSelection(checkedItems);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        TransferRecyclerView transferRecyclerView = this.recyclerView;
        // Setting the same adapter again makes the RecyclerView discard and rebind its item views
        // after the configuration change.
        if (!(transferRecyclerView == null || this.adapter == null)) {
            transferRecyclerView.setAdapter(this.adapter);
        }
        COUIButton cOUIButton = this.actionButton;
        // Only a disabled button has its style reapplied. An enabled button is left as it is.
        if (cOUIButton != null && !cOUIButton.isEnabled()) {
            refreshButtonDisableStyle(this.actionButton);
        }
    }

    @Override
    protected void switchNightOperation() {
        super.switchNightOperation();
        // Both must exist. The loader is refreshed and every row is redrawn after the night-mode
        // switch.
        if (this.dataLoader != null && this.adapter != null) {
            this.dataLoader.refresh();
            this.adapter.notifyDataSetChanged();
        }
    }

    protected abstract void initViews();

    /**
     * Does nothing by default, so initial and partial lists are dropped unless a subclass
     * overrides this method.
     */
    protected void refreshPartData(List<GroupItem> list) {
    }

    protected abstract void updateSelectedInfo();

    protected abstract void onAllDataLoaded();

    // what == 1: full list loaded, what == 2: partial list update
    static class RefreshHandler extends WeakHandler<AbstractPrepareDataActivity> {
        RefreshHandler(AbstractPrepareDataActivity host) {
            super(host);
        }

        @Override
        protected void handleMessage(Message message, AbstractPrepareDataActivity abstractPrepareDataActivity) {
            // WeakHandler passes the activity in as a parameter. Codes other than 1 and 2 are
            // ignored.
            int i = message.what;
            if (i == 1) {
                Logger.d(AbstractPrepareDataActivity.TAG, "REFRESH_LISTVIEW");
                // Set before setDataList and refreshDataList, so the updateActionButtonState call
                // inside refreshDataList can enable the button.
                abstractPrepareDataActivity.dataLoaded = true;
                abstractPrepareDataActivity.setDataList((List) message.obj, false);
                abstractPrepareDataActivity.refreshDataList();
            } else if (i == 2) {
                Logger.d(AbstractPrepareDataActivity.TAG, "REFRESH_PART_LISTVIEW");
                abstractPrepareDataActivity.refreshPartData((List) message.obj);
            }
        }
    }
}
