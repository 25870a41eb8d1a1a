package com.oplus.foundation.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.backuprestore.R;
import com.oplus.backuprestore.common.base.BaseStatusBarActivity;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.foundation.activity.adapter.ProgressAdapter;
import com.oplus.foundation.activity.view.TransferRecyclerView;
import com.oplus.foundation.controller.DataController;
import com.oplus.foundation.helper.DataHelper;
import com.oplus.foundation.model.AdapterConfig;
import com.oplus.foundation.utils.WeakHandler;

import processor.CacheManager;

/**
 * Base screen of a running backup, restore or transfer: a title telling its state, the progress
 * list of the chosen items (the intent's items, see {@link DataHelper}) and a text button, which
 * subclasses handle in {@link #onTextMenuClick}. A subclass makes the list's adapter, starts the
 * run as {@link #mTransferTask} and tells its end with {@link #onTransferEnd}; while it runs,
 * message {@link #MSG_STOP} to {@link #mUiHandler} stops it.
 */
public abstract class AbstractProgressActivity extends BaseStatusBarActivity {
    private static final String TAG = "AbstractProgressActivity";
    /**
     * Sent to mUiHandler to cancel the running task. It is ignored before a task is set and after
     * the run has ended.
     */
    protected static final int MSG_STOP = 1281;

    /** The success animation a subclass picks before onCreate (this build plays no video). */
    protected String videoAssetPath;
    protected AdapterConfig mThumbnailLoader;
    /** The adapter's transfer mode: 1 backup, 2 restore, 3 send, 4 receive. */
    protected int mTransferType;
    protected ProgressAdapter mAdapter;
    /** The transfer controller of a phone-to-phone transfer; null for a local backup or restore. */
    protected DataController mAppInstance;
    protected CacheManager mTransferTask;
    protected UiHandler mUiHandler;
    protected boolean mIsSuccess;
    protected TextView mTitleView;
    protected COUIButton mTextMenu;
    /**
     * Set by onTransferEnd. After that, isInProgress is false, so neither onDestroy nor MSG_STOP
     * cancels the task any more.
     */
    private boolean mEnded;

    /** The title of the application item of the list. */
    protected abstract String getItemTitle();

    protected abstract ProgressAdapter createAdapter();

    protected abstract DataController createTransferManager();

    protected abstract void onTextMenuClick();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.br_progress_activity);
        mUiHandler = new UiHandler(this);
        mThumbnailLoader = AdapterConfig.getInstance(this);
        // The subclass factories run after mUiHandler and mThumbnailLoader are set but before any
        // view is looked up. They may use the first two, but mTitleView and mTextMenu are still
        // null.
        mAdapter = createAdapter();
        mAppInstance = createTransferManager();
        // A missing item bundle gives an empty list, not null.
        mAdapter.setAllData(DataHelper.getSelectedItems(getIntent()), null, null, null, null);
        TransferRecyclerView list = findViewById(R.id.progress_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        mTitleView = findViewById(R.id.progress_title);
        mTextMenu = findViewById(R.id.progress_text_menu);
        mTextMenu.setOnClickListener(v -> onTextMenuClick());
    }

    /**
     * False until a subclass sets mTransferTask, and again once onTransferEnd has run.
     */
    protected boolean isInProgress() {
        return mTransferTask != null && !mEnded;
    }

    /**
     * The run ended: the text button now closes the screen.
     */
    protected void onTransferEnd(boolean success) {
        Logger.d(TAG, "onTransferEnd " + success);
        mEnded = true;
        mIsSuccess = success;
        mTextMenu.setText(R.string.op_done);
    }

    /** The screen is shown again after a successful run: the list shows its final states. */
    protected void onSuccessResume() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task that is still running is cancelled so it does not outlive the screen. A task that
        // has ended is left alone.
        if (isInProgress()) {
            mTransferTask.cancel();
        }
        // Drops pending messages such as MSG_STOP, so none is handled after the screen is gone.
        mUiHandler.removeCallbacksAndMessages(null);
    }

    protected static class UiHandler extends WeakHandler<AbstractProgressActivity> {
        UiHandler(AbstractProgressActivity activity) {
            super(activity);
        }

        @Override
        protected void handleMessage(Message msg, AbstractProgressActivity activity) {
            // All other messages are ignored. A stop that arrives before the start or after the
            // end does nothing.
            if (msg.what == MSG_STOP && activity.isInProgress()) {
                Logger.d(TAG, "stop");
                activity.mTransferTask.cancel();
            }
        }
    }
}
