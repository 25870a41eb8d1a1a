package com.oplus.icloudrestore.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.Headers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oplus.icloudrestore.R;
import com.ixlalor.oneplus.widget.BGAProgressBar;

import adapter.DataSyncListAdapter;

import com.oplus.backuprestore.common.utils.StreamUtils;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.DeviceUtils;

import data.ICloudContact;
import data.ICloudPhoto;
import data.RemainTimeCalculator;
import data.SyncListItem;
import data.WebAuthInfo;

import restore.ContactRestoreCallback;
import restore.ContactRestorer;

import com.oplus.backuprestore.common.utils.ActivityUtils;
import utils.CheckPointManager;
import utils.CookieUtils;
import utils.FileUtils;
import utils.ICloudJsonUtils;
import utils.ICloudSession;
import utils.LayoutInflaterWrapper;
import utils.PrefUtils;
import utils.ReachabilityUtils;
import com.oplus.backuprestore.common.utils.SizeFormatter;
import com.oplus.backuprestore.utils.StatisticsUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.ResponseBody;

public class ICloudDataSyncActivity extends ICloudBaseActivity implements RemainTimeCalculator.RemainTimeListener {

    /**
     * Message id on the same handler as the MSG_ID_ values below, so it must stay distinct from 0,
     * 2, 3 and 4.
     */
    private static final int DISPATCH_DOWNLOAD_PHOTO_TASKS = 1;
    /**
     * dispatchDownloadPhotoTasks hands out at most this many tasks per pass, and only while fewer
     * than DOWNLOAD_THREAD_COUNT_SHRESHOLD are still unfinished.
     */
    private static final int DOWNLOAD_THREAD_COUNT_MAX = 10;
    private static final int DOWNLOAD_THREAD_COUNT_SHRESHOLD = 5;

    /**
     * Delay before a lost or disallowed network stops the import. If an allowed network comes back
     * within these 5 s, the network listener removes the pending MSG_ID_IMPORT_STOP and the import
     * carries on.
     */
    private static final long TIMEOUT_IMPORT_IN_MILLIS = 5000;

    /**
     * checkIfCanRetry refuses only once a type's counter is above this value. Counters start at 0
     * and are incremented on each allowed retry, so six retries pass (counter 0 through 5) and the
     * seventh failure in a row cancels the import.
     */
    private static final int MAX_REQUEST_RETRY_COUNT = 5;

    /**
     * Message ids for SyncMessageHandler. They share the what space with
     * DISPATCH_DOWNLOAD_PHOTO_TASKS.
     */
    private static final int MSG_ID_CLOUD_ITEM_TYPE_PREPARED = 0;
    private static final int MSG_ID_CLOUD_ITEM_TYPE_IMPORT_END = 2;
    private static final int MSG_ID_ALL_IMPORT_END = 3;
    private static final int MSG_ID_IMPORT_STOP = 4;

    /**
     * Request type codes for sendRequest2. They are also the keys of mRetryCounts.
     * dealWithResponse switches on the type that WebAuthInfo records on the built request.
     */
    private static final int REQUEST_TYPE_CONTACTS = 6;
    private static final int REQUEST_TYPE_CONTACTS_PHOTO = 7;
    private static final int REQUEST_TYPE_PHOTOS_ZONE_INFO = 8;
    private static final int REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP = 9;
    private static final int REQUEST_TYPE_PHOTOS_RECORDS_QUERY = 10;
    private static final int REQUEST_TYPE_PHOTO_CONTENT = 11;
    private static final int REQUEST_TYPE_PAGING_CONTACTS = 15;
    private static final int REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP = 16;
    private static final int REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY = 17;
    private static final int REQUEST_TYPE_REFRESH_WEB_AUTH = 18;

    /**
     * Item type ids used in adapter calls, in the support and failure lists, and in the saved
     * recovery-items preference. Changing them would break resuming a run saved with the old
     * values.
     */
    private static final int TYPE_CONTACT = 1;
    private static final int TYPE_PHOTO = 2;

    // Sync states stored in mSyncState
    private static final int STATE_FETCHING = 0;
    /**
     * The numeric order of these states matters. launchMainActivity, handleBackPressed, the list
     * click handler and the Import button compare mSyncState with <=, so 0–1 count as fetching,
     * 0–3 allow row toggling, and up to 4 can still be stopped.
     */
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_FETCH_STOPPED = 3;
    private static final int STATE_IMPORTING = 4;
    private static final int STATE_IMPORT_STOPPED = 5;
    private static final int STATE_IMPORT_COMPLETE = 6;

    /**
     * Ids accepted by showDialog2. An id not listed there shows nothing.
     */
    private static final int DLG_NETWORK_REQUIRED = 0;
    private static final int DLG_NETWORK_CHOICE = 1;
    private static final int DLG_NETWORK_CHOICE_IMPORTING_SWITCH = 2;
    private static final int DLG_NETWORK_CHOICE_IMPORTING_STOP = 3;
    private static final int DLG_CONTINUE_IMPORTING_INCOMPLETE_CONFIRM = 5;
    private static final int DLG_STOP_FETCHING_ICLOUD = 6;
    private static final int DLG_NETWORK_CHOICE_WITH_EXIT_BUTTON = 7;

    /**
     * Values passed to NetworkChangeListener. The listener acts on WIFI, WWAN and NOT_CONNECTED;
     * OTHER causes no action.
     */
    private static final int NETWORK_STATE_WIFI = 0;
    private static final int NETWORK_STATE_WWAN = 1;
    private static final int NETWORK_STATE_OTHER = 2;
    private static final int NETWORK_STATE_NOT_CONNECTED = 3;

    private static final String ICLOUD_NOTIFICATION_CHANNEL_ID = "phone_clone_channel";
    private static final int ICLOUD_NOTIFICATION_ID = 1000;

    /**
     * 25 × 60 × 1000 = 1,500,000 ms. Once this much time has passed since mLastRefreshTime, the
     * next photo dispatch first refreshes the web session.
     */
    private static final long ICLOUD_REFRESH_INTERVAL = 25 * 60 * 1000;

    /**
     * fetched, total, startRank and totalCount are read back from request headers, so a response
     * knows which page it answers and a retry can rebuild the request. type, total, size and
     * success travel in message bundles.
     */
    private static final String KEY_FETCHED = "fetched";
    private static final String KEY_START_RANK = "startRank";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_TOTAL_COUNT = "totalCount";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TOTAL_SIZE = "size";
    private static final String KEY_SUCCESS = "success";

    private static final String RESULT = "result";
    private static final int RESULT_SUCCESS = 0;

    /**
     * Posts every view change to the main thread. It is used from executor threads and the sync
     * handler thread.
     */
    public UiUpdater mUiUpdater;
    public DataSyncListAdapter mItemAdapter;
    public ListView mListView;
    public TextView mMainTitle;
    public TextView mSubTitle;
    public TextView mCenterTipsText;
    public Button mImportButton;
    public Button mConnectButton;
    public Notification mNotification;
    public String[] mRemainTimeUnits;
    public Dialog mWwanDialog;
    public Dialog mNetworkUnavailableDialog;
    public View mLargeTextGroup;
    public View mProgressViewContainer;
    public View mSuccessUiContainer;
    public TextView mProgressSizeText;
    public TextView mProgressRemainTimeText;
    public TextView mSuccessSummary;
    public BGAProgressBar mProgressBar;
    public NetworkStateReceiver mNetworkReceiver;
    public ContactRestoreCallback mContactRestoreCallback;
    public NetworkChangeListener mNetworkListener;
    /**
     * Shared by the main thread, the sync handler thread and executor threads without locking.
     * Writers include launchMainActivity, startDownloadAllType, the posted prepared runnable and
     * UiUpdater.
     */
    public int mSyncState;
    /**
     * uptimeMillis of the last web session refresh. Set in onCreate, so the first refresh can come
     * 25 minutes after the screen opens.
     */
    public long mLastRefreshTime;
    /**
     * True once the user chose to continue an unfinished run. onCloudItemPreparedHandled then
     * starts the import as soon as all types are prepared. onResume checks the network again while
     * state is still FETCHING.
     */
    public boolean mHasClickIncompleteDialog;
    /**
     * True for a fresh run, false when resuming. The photo handlers send the photo prepared
     * message only when true; when false they go on to loadLastFailedItems.
     */
    public boolean mLastRestoreState;
    public boolean mPhotoRestoreSupported;
    /**
     * Set from ActivityUtils.isInBootGuide. It sends exitOrLaunchPhoneClone2 down the device-setup
     * path.
     */
    public boolean mIsProvisioning;
    public OkHttpClient mClient;
    public Handler mDataSyncHandler;
    /**
     * Fingerprint to photo metadata. PhotoDownloadQueue's constructor creates it, and
     * setFailedPhotoInfo replaces it with the subset still to download when resuming.
     */
    public ConcurrentHashMap<String, ICloudPhoto> mCloudPhotoList;
    /**
     * Contact id to parsed contact. Filled by both contact page handlers, then turned into vCard
     * text.
     */
    public ConcurrentHashMap<String, ICloudContact> mContactMap;
    public ExecutorService mExecutorService;
    /**
     * Counts contact photo results, including contacts that had no photo to fetch. When it reaches
     * mContactMap's size, the vCard save runs.
     */
    public AtomicInteger mContactPhotoCompleteCount;
    /**
     * Downloaded photo bytes, measured from the saved file lengths. Each update sets
     * mCompletedSize to this plus mContactCompletedBytes.
     */
    public AtomicLong mPhotoDownloadedBytes;
    /**
     * Estimated contact bytes done, replaced (not added to) on each contact update.
     */
    public AtomicLong mContactCompletedBytes;
    /**
     * Prepared types so far. Preparation is complete when it equals mCloudItemSupportList's size.
     */
    public AtomicInteger mCloudItemPreparedCount;
    /**
     * Types that reported an import end, successful or not. Compared with mCloudItemSupportList's
     * size to detect the end of the whole import.
     */
    public AtomicInteger mTypeImportEndCount;
    /**
     * Progress shown to the user and fed to the remaining-time estimate.
     */
    public AtomicLong mCompletedSize;
    public AtomicLong mContactSize;
    public AtomicLong mPhotoSize;
    /**
     * Sum of prepared sizes. It is replaced by the selected size when the user toggles rows in
     * PREPARED state. startImport2 treats zero as nothing to import.
     */
    public AtomicLong mTotalSize;
    public PhotoDownloadQueue mPhotoQueue;
    /**
     * Consecutive failures per request type. Guarded by synchronizing on the array itself, because
     * requests run on executor threads and the sync handler thread.
     */
    public final SparseArray<AtomicInteger> mRetryCounts = new SparseArray<>();
    /**
     * Types taking part in this run. The prepared and import-end counters compare with its size,
     * so it must hold each type once.
     */
    public List<Integer> mCloudItemSupportList = new CopyOnWriteArrayList<>();
    /**
     * Types not yet imported successfully. It is saved as the recovery items, shrinks as types
     * succeed, and if anything is left at the end the run is marked unfinished.
     */
    public List<Integer> mCloudItemFailureList = new CopyOnWriteArrayList<>();
    /**
     * Photo files written during import. They are handed to the media scanner when the whole
     * import ends or is cancelled.
     */
    public List<File> mTempFileList = new CopyOnWriteArrayList<>();

    /**
     * Confirms stopping. A stop in PREPARED state is recorded as a cancel event, a stop in
     * IMPORTING state as a step, and in every case cancelImport2 shuts the executor down and shows
     * the interrupted UI. The negative button only closes the dialog.
     */
    public final Dialog createStopImportDialog(Context context) {
        return new AlertDialog.Builder(context).setTitle(context.getString(R.string.icloud_dlg_confirm_stop_importing_btn_stop) + "?").setPositiveButton(context.getString(R.string.icloud_data_sync_btn_stop), (dialog, which) -> {
            if (mSyncState == STATE_PREPARED) {
                StatisticsUtils.onEvent(getThemedContext(), "iCloud_cancel");
            } else if (mSyncState == STATE_IMPORTING) {
                StatisticsUtils.recordStep(getThemedContext(), "5.1");
            }
            cancelImport2();
        }).setNegativeButton(context.getString(R.string.icloud_dlg_btn_cancel), (dialog, which) -> { }).create();
    }

    /**
     * Clears every saved resume record. It is called only after a fully successful run, so the
     * next launch starts fresh.
     */
    public final void clearRestorePrefs() {
        setRestorePrefRecoveryItems(null);
        setRestorePrefPhotoItems(null);
        setRestorePrefContacts(null);
        setRestorePrefContactsCount(0);
    }

    /**
     * Saves whether the last run finished. False also saves the current account's dsid, so
     * getRestorePrefResult honours the failure only for that account. True stores an empty dsid,
     * and getRestorePrefResult then returns true through its fallback.
     */
    public final void setRestorePrefResult(boolean result) {
        PrefUtils.setRestorePrefResult(this, result);
        if (!result) {
            PrefUtils.setRestorePrefDsid(this, ICloudSession.getInstance().getDsid());
        } else {
            PrefUtils.setRestorePrefDsid(this, "");
        }
    }

    /**
     * Stop button or back key while fetching. Confirming leaves for the main activity, which also
     * moves mSyncState to FETCH_STOPPED.
     */
    public final Dialog createStopLoadingDialog(Context context) {
        return new AlertDialog.Builder(context).setTitle(context.getString(R.string.icloud_dlg_confirm_stop_loading_data_btn_stop)).setPositiveButton(context.getString(R.string.icloud_data_sync_btn_stop), (dialog, which) -> launchMainActivity()).setNegativeButton(context.getString(R.string.icloud_dlg_btn_cancel), (dialog, which) -> { }).create();
    }

    /**
     * Builds and shows the dialog for an id. The network-required and exit-choice dialogs are kept
     * in fields so onResume can dismiss them before showing new ones.
     */
    public final void showDialog2(int id) {
        AlertDialog dialog = null;
        switch (id) {
            case DLG_NETWORK_REQUIRED -> {
                AlertDialog networkUnavailableDialog = (AlertDialog) createNetworkUnavailableDialog(getThemedContext());
                mNetworkUnavailableDialog = networkUnavailableDialog;
                dialog = networkUnavailableDialog;
            }
            case DLG_NETWORK_CHOICE -> dialog = (AlertDialog) createWwanChoiceDialog(getThemedContext());
            case DLG_NETWORK_CHOICE_IMPORTING_SWITCH -> dialog = (AlertDialog) createSwitchingWwanDialog(getThemedContext());
            case DLG_NETWORK_CHOICE_IMPORTING_STOP -> dialog = (AlertDialog) createStopImportDialog(getThemedContext());
            case DLG_CONTINUE_IMPORTING_INCOMPLETE_CONFIRM -> dialog = (AlertDialog) createContinueImportDialog(getThemedContext());
            case DLG_STOP_FETCHING_ICLOUD -> dialog = (AlertDialog) createStopLoadingDialog(getThemedContext());
            case DLG_NETWORK_CHOICE_WITH_EXIT_BUTTON -> {
                AlertDialog wwanDialog = (AlertDialog) createWwanChoiceDialogWithExit(getThemedContext());
                mWwanDialog = wwanDialog;
                dialog = wwanDialog;
            }
        }
        // Nothing is shown once the activity is finishing. Buttons are looked up only after
        // show(), because AlertDialog creates them then; the custom-view choice dialogs have no
        // buttons, which is why each lookup checks for null.
        if (dialog != null && !isFinishing()) {
            dialog.show();
            if (dialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setGravity(Gravity.CENTER);
            }
            if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.CENTER);
            }
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Mobile-data prompt for the resume flow. The first choice turns mobile data off and opens
     * Wi-Fi settings. The second allows mobile data and prepares the saved items with
     * mLastRestoreState false. The third turns it off and finishes the activity. The dialog is not
     * cancelable, so one choice must be made.
     */
    public final Dialog createWwanChoiceDialogWithExit(final Context context) {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.icloud_single_choice_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogContent);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();

        TextView title = dialogContent.findViewById(R.id.title);
        TextView msg = dialogContent.findViewById(R.id.msg);
        TextView choice1 = dialogContent.findViewById(R.id.choice_one);
        TextView choice2 = dialogContent.findViewById(R.id.choice_two);
        TextView choice3 = dialogContent.findViewById(R.id.choice_three);

        title.setText(context.getString(R.string.icloud_dlg_confirm_using_wwan_title));
        msg.setText(context.getString(R.string.icloud_dlg_confirm_using_wwan_msg));

        // The string array needs at least three entries, because indexes 0–2 label the three
        // choices.
        String[] items = context.getResources()
                .getStringArray(R.array.icloud_switching_network_before_importing_dialog_btn_items);
        choice1.setText(items[0]);
        choice2.setText(items[1]);
        choice3.setText(items[2]);

        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefWWANEnabled(getThemedContext(), false);
                openWifiSettingsAction();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefWWANEnabled(getThemedContext(), true);
                mLastRestoreState = false;
                startPrepareFromLastTime();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefWWANEnabled(getThemedContext(), false);
                Activity activity = ICloudDataSyncActivity.this;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        return dialog;
    }

    /**
     * Posts the import notification under a fixed id, so repeated calls update one entry. The
     * channel is looked up and created when DeviceUtils.isAtLeastO is true. The Notification
     * itself is built once and cached, so the intent and texts from the first call are reused.
     */
    public final void showNotification(Context context, Intent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (DeviceUtils.isAtLeastO()) {
            NotificationChannel channel = notificationManager.getNotificationChannel(ICLOUD_NOTIFICATION_CHANNEL_ID);
            if (channel == null) {
                channel = new NotificationChannel(ICLOUD_NOTIFICATION_CHANNEL_ID, getThemedContext().getString(R.string.icloud_icloud_notification_channel), NotificationManager.IMPORTANCE_HIGH);
            }
            notificationManager.createNotificationChannel(channel);
        }
        if (mNotification == null) {
            // Marks the intent as coming from the notification. FLAG_UPDATE_CURRENT makes an
            // existing pending intent take these extras.
            contentIntent.putExtra("start_from_notification", true);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(getThemedContext().getString(R.string.icloud_phone_clone_notification_title));
            builder.setContentText(getThemedContext().getString(R.string.icloud_phone_clone_notification_tips));
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setSmallIcon(R.drawable.icloud_br_notify_icon);
            builder.setTicker(getThemedContext().getString(R.string.icloud_phone_clone_notification_title));
            builder.setAutoCancel(true);
            builder.setShowWhen(false);
            final PendingIntent pi = PendingIntent.getActivity(context, 0, contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pi);
            if (DeviceUtils.isAtLeastO()) {
                builder.setChannelId(ICLOUD_NOTIFICATION_CHANNEL_ID);
            }
            mNotification = builder.build();
        }
        Logger.d("ICloudDataSyncActivity", "showNotification: ");
        notificationManager.notify(ICLOUD_NOTIFICATION_ID, mNotification);
    }

    /**
     * Mobile-data prompt before a normal import. The second choice allows mobile data and calls
     * startImport2; the third only turns mobile data off and closes the dialog, leaving the screen
     * ready for another try.
     */
    public final Dialog createWwanChoiceDialog(final Context context) {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.icloud_single_choice_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogContent);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();

        TextView title = dialogContent.findViewById(R.id.title);
        TextView msg = dialogContent.findViewById(R.id.msg);
        TextView choice1 = dialogContent.findViewById(R.id.choice_one);
        TextView choice2 = dialogContent.findViewById(R.id.choice_two);
        TextView choice3 = dialogContent.findViewById(R.id.choice_three);

        title.setText(context.getString(R.string.icloud_dlg_confirm_using_wwan_title));
        msg.setText(context.getString(R.string.icloud_dlg_confirm_using_wwan_msg));

        String[] items = context.getResources()
                .getStringArray(R.array.icloud_switching_network_before_importing_dialog_btn_items);
        choice1.setText(items[0]);
        choice2.setText(items[1]);
        choice3.setText(items[2]);

        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefWWANEnabled(getThemedContext(), false);
                openWifiSettingsAction();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefWWANEnabled(getThemedContext(), true);
                startImport2();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefWWANEnabled(getThemedContext(), false);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Called from onPause and onStop while importing. Tapping the notification reopens this
     * activity with EXTRA_PROCESS_STEP 3.
     */
    public final void showNotificationIfNeeded(Context context) {
        Intent i = createSyncIntent(context);
        if (i != null) {
            showNotification(context, i);
        }
    }

    /**
     * Prompt for a switch to mobile data during an import. The second choice allows mobile data
     * and restarts downloads through resumeDownloadAllType. The third sends the cancel message,
     * which only switches the UI to the interrupted state.
     */
    public final Dialog createSwitchingWwanDialog(final Context context) {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.icloud_single_choice_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogContent);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();

        TextView title = dialogContent.findViewById(R.id.title);
        TextView msg = dialogContent.findViewById(R.id.msg);
        TextView choice1 = dialogContent.findViewById(R.id.choice_one);
        TextView choice2 = dialogContent.findViewById(R.id.choice_two);
        TextView choice3 = dialogContent.findViewById(R.id.choice_three);

        title.setText(context.getString(R.string.icloud_dlg_confirm_switching_wwan_title));
        msg.setText(context.getString(R.string.icloud_dlg_confirm_switching_wwan_msg));

        String[] items = context.getResources()
                .getStringArray(R.array.icloud_switching_network_on_importing_dialog_btn_items);
        choice1.setText(items[0]);
        choice2.setText(items[1]);
        choice3.setText(items[2]);

        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefWWANEnabled(getThemedContext(), false);
                openWifiSettingsAction();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefWWANEnabled(getThemedContext(), true);
                resumeDownloadAllType();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setPrefWWANEnabled(getThemedContext(), false);
                mUiUpdater.sendCancelMessage();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * One of three layouts, along with the progress and success views. Each show method makes its
     * own container visible and hides the other two.
     */
    public final void showLargeTextView() {
        mLargeTextGroup.setVisibility(View.VISIBLE);
        mProgressViewContainer.setVisibility(View.GONE);
        mSuccessUiContainer.setVisibility(View.GONE);
        mCenterTipsText.setVisibility(View.VISIBLE);
        mListView.setSelector(getDrawable(R.drawable.icloud_none_ripple_bg));
    }

    /**
     * Runs when a zone-info request failed with a response. Only a JSON body is acted on: an
     * access-denied or incorrect-key error stops the photo fetch, and any other error code sends
     * the zone-info request again. A missing body or any other subtype ends here with nothing
     * sent.
     */
    public final void dealWithError(Request request, Response response, int requestType) {
        ResponseBody body = null;
        try {
            if (response != null) {
                body = response.body();
            } else {
                Logger.w("ICloudDataSyncActivity", "dealWithError, response is null, return");
            }
            if (body == null) {
                return;
            }
            int code = response.code();
            MediaType contentType = body.contentType();
            // The "(None)" text is only for the log; no subtype comparison matches it.
            String subtype = contentType != null ? contentType.subtype() : "(None)";
            Logger.d("ICloudDataSyncActivity", "dealWithError:" + response.request().url().toString() + "," + code + "," + subtype);
            if (requestType == REQUEST_TYPE_PHOTOS_ZONE_INFO) {
                if ("json".equals(subtype)) {
                    // needReload is a header on the request itself, so a resend keeps the same
                    // flag.
                    boolean needReload = Boolean.parseBoolean(request.header("needReload"));
                    JsonObject jsonObject = ICloudJsonUtils.parseObject(body.string());
                    String error = ICloudJsonUtils.parseServerErrorCode(jsonObject);
                    // For a fresh run, photos are reported as prepared and empty, so preparation
                    // can finish with contacts alone. When resuming, nothing more is sent.
                    if ("ACCESS_DENIED".equals(error) || "INCORRECT_PCS_KEY".equals(error)) {
                        Logger.d("ICloudDataSyncActivity", "dealWithError REQUEST_TYPE_PHOTOS_ZONE_INFO serverErrorCode:" + error);
                        if (needReload && mLastRestoreState) {
                            sendTypePreparedMessage(TYPE_PHOTO, 0, 0L);
                        }
                    } else {
                        sendRequest2(REQUEST_TYPE_PHOTOS_ZONE_INFO, needReload);
                    }
                }
            }
        } catch (IOException e) {
            Logger.w("ICloudDataSyncActivity", "dealWithError, IOException: " + e);
        } finally {
            StreamUtils.closeQuietly(body);
        }
    }

    public final void showProgressView() {
        mLargeTextGroup.setVisibility(View.GONE);
        mProgressViewContainer.setVisibility(View.VISIBLE);
        mSuccessUiContainer.setVisibility(View.GONE);
        mListView.setSelector(getDrawable(R.drawable.icloud_none_ripple_bg));
    }

    public final void dealWithResponse(Request request, Response response, int requestType) {
        // A null response (refused or IOException in executeRequest) and a non-2xx code both go to
        // retryRequest, unless the activity is finishing.
        if (response == null || !response.isSuccessful()) {
            if (!isActivityAlive()) {
                return;
            }
            retryRequest(request, response, requestType);
            return;
        }
        ResponseBody body = null;
        try {
            body = response.body();
            if (body != null) {
                int code = response.code();
                MediaType contentType = body.contentType();
                String subtype = contentType != null ? contentType.subtype() : "(None)";
                Logger.info("ICloudDataSyncActivity", "dealWithResponse:" + response.request().url().toString() + "," + code + "," + subtype);
                switch (requestType) {
                    // Each handler gets the body already read. The body is closed in finally, so
                    // handlers must not keep the stream.
                    case REQUEST_TYPE_CONTACTS -> handleFetchContactsResponse(response, code, subtype, body.string());
                    case REQUEST_TYPE_CONTACTS_PHOTO -> handleFetchContactsPhotoResponse(response, code, subtype, body.bytes());
                    case REQUEST_TYPE_PHOTOS_ZONE_INFO -> handleFetchPhotosZonesListResponse(response, code, subtype, body.string());
                    case REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP -> handlePhotosHyperionIndexLookupResponse(response, code, subtype, body.string());
                    case REQUEST_TYPE_PHOTOS_RECORDS_QUERY -> handlePhotosRecordsQueryResponse(response, code, subtype, body.string());
                    case REQUEST_TYPE_PAGING_CONTACTS -> handlePagingFetchContactsResponse(response, code, subtype, body.string());
                    case REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP -> handleScreenshotPhotosHyperionIndexLookupResponse(response, code, subtype, body.string());
                    case REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY -> handleScreenshotPhotosRecordsQueryResponse(response, code, subtype, body.string());
                    case REQUEST_TYPE_REFRESH_WEB_AUTH -> handleRefreshWebAuthResponse(response, code, body.string());
                    default -> { }
                }
            }
            // Reached only when the handler returned without an IOException, so a type's failure
            // count restarts after a good round trip. Handlers send their follow-up requests
            // before returning, so this runs only after the whole chain below has finished.
            removeRetryCount(requestType);
        } catch (IOException e2) {
            Logger.w("ICloudDataSyncActivity", "dealWithResponse failed, retry, requestType:" + requestType + ", IOException: " + e2);
            retryRequest(request, response, requestType);
        } finally {
            StreamUtils.closeQuietly(body);
        }
    }

    public final void showImportComplete(String totalSizeStr) {
        mLargeTextGroup.setVisibility(View.GONE);
        mProgressViewContainer.setVisibility(View.GONE);
        mSuccessUiContainer.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mCenterTipsText.setVisibility(View.GONE);
        mSuccessSummary.setText(getThemedContext().getString(R.string.icloud_data_sync_subtitle_import_complete, totalSizeStr));
    }

    /**
     * Runs the contacts request on the executor, keeping the blocking call off the main thread.
     */
    public final void fetchContacts() {
        mExecutorService.execute(() -> sendRequest2(REQUEST_TYPE_CONTACTS));
    }

    /**
     * Starts the import of each selected type. The loop runs on the caller's thread: the main
     * thread from startImport2, or the sync handler thread when a resumed run starts itself from
     * onCloudItemPreparedHandled.
     */
    public final void startDownloadAllType() {
        StatisticsUtils.putValue("IMPORT_START_TIME", SystemClock.elapsedRealtime());
        Logger.d("ICloudDataSyncActivity", "startDownloadAllType");
        mSyncState = STATE_IMPORTING;
        // The posted message sets IMPORTING again on the main thread, switches to the progress
        // view and changes the button to Stop.
        mUiUpdater.postRunnable(() -> mUiUpdater.sendStateMessage(STATE_IMPORTING));
        if (mCloudItemSupportList != null) {
            Logger.d("ICloudDataSyncActivity", "startDownloadAllType , mCloudItemSupportList:" + mCloudItemSupportList.toString());
            for (Integer type : mCloudItemSupportList) {
                // Items already imported successfully (state 3) are skipped
                if (mItemAdapter.getItemState(type.intValue()) != 3) {
                    if (type.intValue() == TYPE_CONTACT) {
                        mUiUpdater.postRunnable(() -> {
                            mItemAdapter.setItemState(type, 1);
                            mItemAdapter.notifyDataSetChanged();
                        });
                        // restoreContacts hands the work to the executor and returns at once.
                        restoreContacts();
                        continue;
                    }
                    if (type.intValue() == TYPE_PHOTO) {
                        mUiUpdater.postRunnable(() -> {
                            mItemAdapter.setItemState(type, 1);
                            mItemAdapter.notifyDataSetChanged();
                        });
                        // Photo dispatch runs on the sync handler thread. Its first pass hands out
                        // up to 10 tasks.
                        mDataSyncHandler.sendEmptyMessage(DISPATCH_DOWNLOAD_PHOTO_TASKS);
                    }
                }
            }
            // The remaining-time total is queued photo bytes plus contact size, e.g. 800 MB + 2 MB
            // = 802 MB. Progress is reported through setCompletedSize from updateOneContactRestore
            // and onPhotoDownloaded.
            RemainTimeCalculator calculator = RemainTimeCalculator.getInstance();
            calculator.setTotalSize(mPhotoQueue.getPendingBytes() + mContactSize.get());
            calculator.start(this);
        }
    }

    /**
     * Runs the call synchronously on the calling thread. It returns null without touching the
     * network once the import is stopped or complete, and also returns null on an IOException.
     * dealWithResponse treats null as a failure.
     */
    public final Response executeRequest(Request request) {
        Response response = null;
        if (request == null) {
            return null;
        }
        if (mSyncState != STATE_IMPORT_STOPPED && mSyncState != STATE_IMPORT_COMPLETE) {
            try {
                response = mClient.newCall(request).execute();
            } catch (IOException e) {
                Logger.w("ICloudDataSyncActivity", "executeRequest, IOException: " + e);
            }
        }
        return response;
    }

    /**
     * Entry point of the Import button once the user has chosen a network.
     */
    public final void startImport2() {
        Logger.d("ICloudDataSyncActivity", "startImport");
        // With nothing checked, the support list is emptied and no work starts.
        if (!mItemAdapter.hasCheckedItem()) {
            mCloudItemSupportList.clear();
            return;
        }
        // mTotalSize holds the prepared sizes, or the selected size after any toggle. Zero goes
        // straight to the complete screen.
        if (mTotalSize.get() == 0L) {
            mUiUpdater.sendStateMessage(STATE_IMPORT_COMPLETE);
            return;
        }
        // The failed result is saved before any work starts. If the process is killed mid-import,
        // the run stays marked unfinished for this account.
        CheckPointManager.getInstance(getThemedContext()).start();
        setRestorePrefResult(false);

        // 清理相关列表
        mCloudItemSupportList.clear();
        mCloudItemFailureList.clear();
        // Both lists start with the same checked types. The support list fixes how many end
        // messages are awaited, and the failure list shrinks as types succeed.
        List<Integer> checkedItems = mItemAdapter.getCheckedItemTypes();
        if (checkedItems == null) {
            return;
        }
        for (Integer item : checkedItems) {
            mCloudItemSupportList.add(item);
            mCloudItemFailureList.add(item);
            Logger.d("ICloudDataSyncActivity", "startImport: mCloudItemFailureList add " + mCloudItemFailureList);
        }
        StatisticsUtils.putList("TYPE_LIST", checkedItems);
        // 首先记录一下需要的开始项
        setRestorePrefRecoveryItems(mCloudItemSupportList);
        Logger.d("ICloudDataSyncActivity", "startImport: setRestorePrefRecoveryItems " + getRestorePrefRecoveryItems());
        // The photos-importing message fills the photo subtitle with 0 of N before any download
        // finishes.
        mItemAdapter.enterImportMode();
        mUiUpdater.sendPhotosImportingMessage();
        startDownloadAllType();
    }

    /**
     * Builds two rows: contacts at index 0 and photos at index 1. Other methods read sizes by
     * these positions. Rows start unchecked and unprepared, so clicks are ignored until each
     * type's prepared message arrives.
     */
    public final List<SyncListItem> buildSyncListItems() {
        List<SyncListItem> allItems = new CopyOnWriteArrayList<>();
        Integer zero = 0;
        for (int i = 0; i < 2; i++) {
            SyncListItem item = null;
            if (i == 0) {
                item = new SyncListItem();
                item.setType(TYPE_CONTACT);
                item.setTitle(getThemedContext().getString(R.string.icloud_data_sync_list_item_contacts));
                item.setSubtitle(getThemedContext().getString(R.string.icloud_data_sync_list_item_contacts_subtitle, zero, SizeFormatter.formatSize(getThemedContext(), 0L)));
                item.setIconRes(R.drawable.icloud_ic_contact);
                item.setChecked(false);
                item.setState(1);
                item.setPrepared(false);
            } else if (i == 1) {
                item = new SyncListItem();
                item.setType(TYPE_PHOTO);
                item.setTitle(getThemedContext().getString(R.string.icloud_data_sync_list_item_photos));
                item.setSubtitle(getThemedContext().getString(R.string.icloud_data_sync_list_item_photos_subtitle, zero, SizeFormatter.formatSize(getThemedContext(), 0L)));
                item.setIconRes(R.drawable.icloud_ic_image);
                item.setChecked(false);
                item.setState(1);
                item.setPrepared(false);
            }
            allItems.add(item);
        }
        return allItems;
    }

    /**
     * States 0–1 become FETCH_STOPPED and 2–4 become IMPORT_STOPPED; 5 and 6 stay. After
     * IMPORT_STOPPED, executeRequest refuses new calls, and photo tasks and the contact restorer
     * cancel themselves.
     */
    public final void launchMainActivity() {
        int state = mSyncState;
        if (state <= STATE_PREPARING) {
            mSyncState = STATE_FETCH_STOPPED;
        } else if (state <= STATE_IMPORTING) {
            mSyncState = STATE_IMPORT_STOPPED;
        }
        Intent intent = new Intent(this, ICloudMainActivity.class);
        intent.setPackage("com.ixlalor.backuprestore");
        intent.putExtra("EXTRA_PROCESS_STEP", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Intent used by the notification to come back to this screen at process step 3.
     */
    public final Intent createSyncIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ICloudDataSyncActivity.class);
        intent.putExtra("EXTRA_PROCESS_STEP", 3);
        return intent;
    }

    /**
     * Outside device setup this finishes the screen. If an ActivityNotFoundException reaches the
     * catch, a fallback activity is started by component name. During setup it launches the
     * font-set step and calls finishAllActivities.
     */
    public final void exitOrLaunchPhoneClone2() {
        if (!mIsProvisioning) {
            try {
                finish();
            } catch (ActivityNotFoundException e) {
                Logger.w("ICloudDataSyncActivity", "startPhoneCloneMainActivity ActivityNotFoundException: " + e);
                try {
                    ComponentName componentName = new ComponentName("com.ixlalor.backuprestore", "com.ixlalor.phoneclone.PhoneCloneMainActivity");
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e2) {
                    Logger.error("ICloudDataSyncActivity", "startPhoneCloneMainActivity ActivityNotFoundException: com.ixlalor.phoneclone.PhoneCloneMainActivity");
                }
            }
        } else {
            launchProvisionFontSet();
            finishAllActivities();
        }
    }

    public final int getRestorePrefContactsCountValue() {
        return PrefUtils.getRestorePrefContactsCount(this);
    }

    /**
     * Resume path. Only the photo zone request is sent, with needReload true. With
     * mLastRestoreState false, the photo chain goes on to loadLastFailedItems once the photo list
     * is rebuilt, and that call also prepares contacts from the saved vCard text, so contacts need
     * no request of their own.
     */
    public final void startPrepareFromLastTime() {
        Logger.d("ICloudDataSyncActivity", "startPrepareAllItemsFromLastTime mSyncState:" + mSyncState);
        CheckPointManager.getInstance(getThemedContext()).start();
        mSyncState = STATE_PREPARING;
        mPhotoQueue.requestPhotosZoneInfo();
    }

    public final String getRestorePrefContacts() {
        return PrefUtils.getRestorePrefContacts(this);
    }

    /**
     * Fresh run: both types take part, so two prepared messages are awaited. The contacts and
     * photo chains run as separate tasks on the four-thread executor.
     */
    public final void startPrepareAllType() {
        Logger.d("ICloudDataSyncActivity", "startPrepareAllType");
        mCloudItemSupportList.add(Integer.valueOf(TYPE_CONTACT));
        mCloudItemSupportList.add(Integer.valueOf(TYPE_PHOTO));
        int supportListSize = mCloudItemSupportList.size();
        if (supportListSize > 0) {
            mUiUpdater.postRunnable(() -> {
                mMainTitle.setText(getThemedContext().getString(R.string.icloud_data_sync_loading_data));
                mSubTitle.setText(getThemedContext().getString(R.string.icloud_data_sync_keep_foreground));
                mImportButton.setText(R.string.icloud_data_sync_btn_stop);
            });
        }
        // Set before the requests go out, so the Stop button and the back key offer the
        // stop-loading dialog during the fetch.
        mSyncState = STATE_PREPARING;
        for (int i = 0; i < supportListSize; i++) {
            int checkedItemId = mCloudItemSupportList.get(i).intValue();
            if (checkedItemId == TYPE_CONTACT) {
                Logger.d("ICloudDataSyncActivity", "startPrepareAllType, TYPE_CONTACT");
                fetchContacts();
            } else if (checkedItemId == TYPE_PHOTO) {
                Logger.d("ICloudDataSyncActivity", "startPrepareAllType, TYPE_PHOTO");
                mPhotoQueue.requestPhotosZoneInfo();
            }
        }

        // 上报点
        HashMap<String, String> map = new HashMap<>();
        map.put(RESULT, String.valueOf(RESULT_SUCCESS));
        StatisticsUtils.onEventWithParams(getThemedContext(), "iCloud_login_result", map);
    }

    public final String getRestorePrefPhotos() {
        return PrefUtils.getRestorePrefPhotoItems(this);
    }

    public final void openWifiSettingsAction() {
        Intent intent = new Intent();
        intent.setAction("android.settings.WIFI_SETTINGS");
        startActivity(intent);
    }

    public final String getRestorePrefRecoveryItems() {
        return PrefUtils.getRestorePrefRecoveryItems(this);
    }

    public final void openWirelessSettingsAction() {
        Intent intent = new Intent();
        intent.setAction("android.settings.WIRELESS_SETTINGS");
        startActivity(intent);
    }

    /**
     * Returns the saved result only when the saved and current dsid are both non-empty and equal;
     * otherwise it returns true, meaning no unfinished run. Example: a run failed for account A,
     * then account B signs in; B gets true and starts a fresh fetch.
     */
    public final boolean getRestorePrefResult() {
        String preferenceDsid = PrefUtils.getRestorePrefDsid(this);
        String dsid = ICloudSession.getInstance().getDsid();
        if (!TextUtils.isEmpty(preferenceDsid) && !TextUtils.isEmpty(dsid) && TextUtils.equals(preferenceDsid, dsid)) {
            Logger.d("ICloudDataSyncActivity", "getRestorePrefResult: same dsid.");
            return PrefUtils.getRestorePrefResult(this);
        }
        return true;
    }

    public final void clearNetworkListener() {
        mNetworkListener = null;
    }

    public final void launchProvisionFontSet() {
        Intent intent = new Intent();
        intent.addFlags(67108864);
        intent.addFlags(268435456);
        intent.setAction("com.ixlalor.intent.ACTION_PROVISION_FONT_SET");
        startActivity(intent);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught. Nulling the field lets registerNetworkReceiver register again.
     */
    public final void unregisterNetworkReceiver() {
        if (mNetworkReceiver != null) {
            try {
                getThemedContext().unregisterReceiver(mNetworkReceiver);
            } catch (IllegalArgumentException e) {
                Logger.w("ICloudDataSyncActivity", "unregisterNetworkStateReceiver failed:" + e);
            }
            mNetworkReceiver = null;
        }
    }

    /**
     * States 0–1 offer to stop loading, 2 and 4 offer to stop the import, 5 leaves for the main
     * activity, 6 exits, and 3 (FETCH_STOPPED) also leaves for the main activity.
     */
    public final void handleBackPressed() {
        int state = mSyncState;
        if (state <= STATE_PREPARING) {
            showDialog2(DLG_STOP_FETCHING_ICLOUD);
        } else if (state == STATE_PREPARED) {
            showDialog2(DLG_NETWORK_CHOICE_IMPORTING_STOP);
        } else if (state == STATE_IMPORTING) {
            showDialog2(DLG_NETWORK_CHOICE_IMPORTING_STOP);
        } else if (state == STATE_IMPORT_STOPPED) {
            launchMainActivity();
        } else if (state == STATE_IMPORT_COMPLETE) {
            exitOrLaunchPhoneClone2();
        } else {
            launchMainActivity();
        }
    }

    /**
     * Called on the main thread for both item types, whatever its name says. It marks the row
     * checked and prepared, stores size and count, writes the subtitle with the contacts subtitle
     * string, and sets row state 0.
     */
    public final void updateContactPrepared(int type, int total, long size) {
        mItemAdapter.setItemChecked(type, true);
        mItemAdapter.setItemPrepared(type, true);
        mItemAdapter.setItemSize(type, size);
        mItemAdapter.setItemTotalCount(type, total);
        String s = SizeFormatter.formatSize(getThemedContext(), size);
        mItemAdapter.setItemSubtitle(type, getThemedContext().getString(R.string.icloud_data_sync_list_item_contacts_subtitle, Integer.valueOf(total), s));
        mItemAdapter.setItemState(type, 0);
        mItemAdapter.notifyDataSetChanged();
    }

    /**
     * Requests each contact's photo one after another on the current thread. Contacts without a
     * URL or id count as done at once. Every path ends in onContactPhotoCompleted, so the vCard
     * save runs when the last contact is counted. An empty map reports contacts as prepared with
     * zero items.
     */
    public final void fetchContactPhotos() {
        if (mContactMap != null && mContactMap.size() > 0) {
            for (ICloudContact contact : mContactMap.values()) {
                String url = contact.getPhotoUrl();
                String contactId = contact.getContactId();
                if (!url.equals("") && !contactId.equals("")) {
                    sendRequest2(REQUEST_TYPE_CONTACTS_PHOTO, url, contactId);
                    continue;
                }
                onContactPhotoCompleted();
            }
        } else {
            sendTypePreparedMessage(TYPE_CONTACT, 0, 0L);
        }
    }

    /**
     * A true argument hides the button. In both cases the large-text view is shown.
     */
    public final void setConnectButtonVisible(boolean hidden) {
        mUiUpdater.postRunnable(() -> {
            if (hidden) {
                mConnectButton.setVisibility(View.GONE);
            } else {
                mConnectButton.setVisibility(View.VISIBLE);
            }
            showLargeTextView();
        });
    }

    /**
     * The contact id comes from a header set on the request when it was built. Both branches count
     * the contact as done, so a failed photo cannot hold up the vCard save.
     */
    public final void handleFetchContactsPhotoResponse(Response response, int code, String subtype, byte[] bytes) {
        Logger.d("ICloudDataSyncActivity", "handleFetchContactsPhotoResponse statusCode:" + code);
        if (code == 200) {
            String contactId = response.request().header("contactId");
            mContactMap.get(contactId).setPhoto(bytes);
            onContactPhotoCompleted();
        } else {
            String contactId = response.request().header("contactId");
            if ("json".equals(subtype)) {
                Logger.w("ICloudDataSyncActivity", "handleFetchContactsPhotoResponse: error, contactId:" + contactId);
            }
            onContactPhotoCompleted();
        }
    }

    /**
     * First contacts page. It stores the cookies, contacts path and dsid in the session for the
     * paging requests, fills mContactMap, and then moves on to photos or starts paging.
     */
    public final void handleFetchContactsResponse(Response response, int code, String subtype, String body) {
        Logger.d("ICloudDataSyncActivity", "handleFetchContactsResponse statusCode:" + code);
        if (code == 200) {
            String joinCookie = CookieUtils.joinCookies(response.headers().values("Set-Cookie"));
            ICloudSession.getInstance().setCookie(joinCookie);
            if ("json".equals(subtype)) {
                JsonObject root = ICloudJsonUtils.parseObject(body);
                JsonArray contactsIds = null;
                JsonArray contacts;
                if (root != null) {
                    String path = ICloudJsonUtils.parsePath(root);
                    String dsid = ICloudJsonUtils.parseDsid(root);
                    ICloudSession.getInstance().setContactsPath(path);
                    ICloudSession.getInstance().setContactsDsid(dsid);
                    contacts = root.getAsJsonArray("contacts");
                    contactsIds = root.getAsJsonArray("contactsOrder");
                } else {
                    contacts = null;
                }
                int orderCount;
                // contactsOrder lists every contact id, so its size is the total. contacts holds
                // only this page.
                if (contactsIds != null) {
                    orderCount = contactsIds.size();
                    Logger.d("ICloudDataSyncActivity", "contactsOrderCount: " + orderCount);
                } else {
                    Logger.w("ICloudDataSyncActivity", "handleFetchContactsResponse: missing 'contactsOrder'.");
                    orderCount = 0;
                }
                int count;
                if (contacts != null) {
                    count = contacts.size();
                    Logger.d("ICloudDataSyncActivity", "contactsCountCurrentFetched: " + count);
                } else {
                    Logger.w("ICloudDataSyncActivity", "handleFetchContactsResponse: missing 'contacts'.");
                    count = 0;
                }
                final int finalCount = count;
                mUiUpdater.postRunnable(() -> {
                    String totalSizeStr = SizeFormatter.formatSize(getThemedContext(), 0L);
                    mItemAdapter.setItemSubtitle(0, getThemedContext().getString(R.string.icloud_data_sync_list_item_contacts_subtitle, Integer.valueOf(finalCount), totalSizeStr));
                    mItemAdapter.notifyDataSetChanged();
                });
                for (int i = 0; i < count; i++) {
                    JsonElement item = contacts.get(i);
                    if (item.isJsonObject()) {
                        JsonObject asJsonObject = item.getAsJsonObject();
                        if (asJsonObject != null) {
                            ICloudContact contact = ICloudJsonUtils.parseContact(asJsonObject);
                            String contactId = ICloudJsonUtils.parseContactId(asJsonObject);
                            ConcurrentHashMap<String, ICloudContact> contactMap = mContactMap;
                            if (contactMap != null) {
                                contactMap.put(contactId, contact);
                            }
                        }
                    }
                }
                // Example: 500 contacts on this page and 1,200 ids in contactsOrder send a paging
                // request with fetched 500 and total 1200. Equal counts mean everything arrived in
                // one page.
                if (count == orderCount) {
                    Logger.d("ICloudDataSyncActivity", "no next page contacts, done.");
                    fetchContactPhotos();
                } else {
                    Logger.d("ICloudDataSyncActivity", "has next page contacts, continue.");
                    sendRequest2(REQUEST_TYPE_PAGING_CONTACTS, count, orderCount);
                }
            }
        } else if ("json".equals(subtype)) {
            Logger.w("ICloudDataSyncActivity", "handleFetchContactsResponse: " + body);
        }
    }

    /**
     * Zone list response, the first step of the photo chain. A 200 with a JSON body continues the
     * chain; any other code or subtype ends it here with nothing sent.
     */
    public final void handleFetchPhotosZonesListResponse(Response response, int code, String subtype, String body) {
        boolean needReload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d("ICloudDataSyncActivity", "handleFetchPhotosZonesListResponse ,statusCode:" + code + " needReload:" + needReload + ",mLastRestoreState:" + mLastRestoreState);
        if (code == 200 && "json".equals(subtype)) {
            JsonObject root = ICloudJsonUtils.parseObject(body);
            JsonArray zones = null;
            if (root != null) {
                zones = root.getAsJsonArray("zones");
            }
            int count;
            if (zones != null) {
                count = zones.size();
                Logger.d("ICloudDataSyncActivity", "handleFetchPhotosZonesListResponse zonesArray:" + zones.toString() + ",zonesCount:" + count);
            } else {
                Logger.w("ICloudDataSyncActivity", "handleFetchPhotosZonesListResponse: missing 'zones'.");
                count = 0;
            }
            // Only the first zone is used. Its name is stored in the session for the lookups that
            // follow, and the chain continues with screenshots, then all photos.
            if (count > 0) {
                JsonElement zone = zones.get(0);
                if (zone.isJsonObject()) {
                    String zoneName = ICloudJsonUtils.parseZoneName(zone.getAsJsonObject());
                    ICloudSession.getInstance().setZoneName(zoneName);
                    Logger.d("ICloudDataSyncActivity", "handleFetchPhotosZonesListResponse: zoneName: " + zoneName);
                    sendRequest2(REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, needReload);
                }
            } else if (needReload) {
                if (mLastRestoreState) {
                    sendTypePreparedMessage(TYPE_PHOTO, 0, 0L);
                } else {
                    Logger.d("ICloudDataSyncActivity", "handleFetchPhotosZonesListResponse . no photos. resume loading contacts");
                    loadLastFailedItems();
                }
            }
        }
    }

    /**
     * Contact progress in bytes is an estimate: complete count times the calculator's per-contact
     * unit size, e.g. 40 × 2,048 = 81,920. getAndSet replaces the previous estimate, and the
     * completed total becomes photo bytes plus this value.
     */
    public final void updateOneContactRestore(int complete, int total) {
        RemainTimeCalculator calculator = RemainTimeCalculator.getInstance();
        long contactBytes = complete * calculator.getContactUnitSize();
        if (mCompletedSize != null) {
            mContactCompletedBytes.getAndSet(contactBytes);
            mCompletedSize.getAndSet(mPhotoDownloadedBytes.get() + mContactCompletedBytes.get());
            calculator.setCompletedSize(mCompletedSize.get());
        }
        mUiUpdater.postRunnable(() -> {
            mItemAdapter.setItemTotalCount(TYPE_CONTACT, total);
            mItemAdapter.setItemCompleteCount(TYPE_CONTACT, complete);
            Logger.d("ICloudDataSyncActivity", "handleOneContactRestore updateUI, completeCount:" + complete + ",totalCount:" + total);
            long itemSize = mItemAdapter.getItem(0).getSize();
            String totalSizeStr = SizeFormatter.formatSize(getThemedContext(), itemSize);
            mItemAdapter.setItemSubtitle(1, getThemedContext().getString(R.string.icloud_data_sync_list_item_contacts_importing_subtitle, Integer.valueOf(complete), Integer.valueOf(total), totalSizeStr));
            mItemAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Called once per contact from fetchContactPhotos or a photo response, possibly from several
     * threads, so the counter is atomic. The comparison uses the map's current size.
     */
    public final void onContactPhotoCompleted() {
        if (mContactMap != null) {
            if (mContactPhotoCompleteCount == null) {
                mContactPhotoCompleteCount = new AtomicInteger(0);
            }
            mContactPhotoCompleteCount.getAndIncrement();
            int size = mContactMap.size();
            Logger.d("ICloudDataSyncActivity", "handleOneContactsPhotoCompleted totalCount:" + size + ", mContactPhotoCompleteCount:" + mContactPhotoCompleteCount);
            if (mContactPhotoCompleteCount.get() == size) {
                Logger.d("ICloudDataSyncActivity", "handleOneContactsPhotoCompleted all data download completed. Save to vcard.");
                saveContactsToVCard();
            }
        }
    }

    /**
     * Runs on the sync handler thread. Each contact or photo end is counted whether it succeeded
     * or not. On success the type leaves the failure list and the recovery preference is
     * rewritten, so a later resume skips that type. Any other type value is neither counted nor
     * shown.
     */
    public final void onTypeImportEndHandled(int type, boolean success) {
        if (mTypeImportEndCount == null) {
            mTypeImportEndCount = new AtomicInteger(0);
        }
        if (type == TYPE_CONTACT) {
            mTypeImportEndCount.getAndIncrement();
            if (success) {
                Logger.d("ICloudDataSyncActivity", "contact import end, success.");
                List<Integer> failureList = mCloudItemFailureList;
                if (failureList != null && failureList.contains(TYPE_CONTACT)) {
                    mCloudItemFailureList.remove(Integer.valueOf(TYPE_CONTACT));
                    setRestorePrefRecoveryItems(mCloudItemFailureList);
                    Logger.d("ICloudDataSyncActivity", "handleOneTypeImportEnd contact: setRestorePrefRecoveryItems " + getRestorePrefRecoveryItems());
                }
            } else {
                Logger.w("ICloudDataSyncActivity", "contact import end, failure. ");
            }
            mUiUpdater.postRunnable(() -> {
                if (success) {
                    mItemAdapter.setItemState(type, 3);
                    mItemAdapter.notifyDataSetChanged();
                } else {
                    mItemAdapter.setItemState(type, 2);
                    mItemAdapter.notifyDataSetChanged();
                }
            });
        } else if (type == TYPE_PHOTO) {
            mTypeImportEndCount.getAndIncrement();
            if (success) {
                Logger.d("ICloudDataSyncActivity", "photo import end, success.");
                if (mCloudItemFailureList != null) {
                    Logger.d("ICloudDataSyncActivity", "handleOneTypeImportEnd photo: mCloudItemFailureList: " + mCloudItemFailureList);
                    if (mCloudItemFailureList.contains(TYPE_PHOTO)) {
                        mCloudItemFailureList.remove(Integer.valueOf(TYPE_PHOTO));
                        setRestorePrefRecoveryItems(mCloudItemFailureList);
                        Logger.d("ICloudDataSyncActivity", "handleOneTypeImportEnd: getRestorePrefRecoveryItems(): " + getRestorePrefRecoveryItems());
                    }
                }
                onPhotoImportDone();
            } else {
                Logger.w("ICloudDataSyncActivity", "photo import end, failure. ");
            }
            mUiUpdater.postRunnable(() -> {
                if (success) {
                    mItemAdapter.setItemState(type, 3);
                    mItemAdapter.notifyDataSetChanged();
                } else {
                    mItemAdapter.setItemState(type, 2);
                    mItemAdapter.notifyDataSetChanged();
                }
            });
        }
        // Example: contacts and photos selected gives size 2. The second end message, success or
        // not, sends MSG_ID_ALL_IMPORT_END.
        if (mTypeImportEndCount.get() == mCloudItemSupportList.size()) {
            mDataSyncHandler.sendEmptyMessage(MSG_ID_ALL_IMPORT_END);
        }
    }

    /**
     * Later contacts pages. The offset and total come from this request's own headers, so each
     * page knows its place without shared state.
     */
    public final void handlePagingFetchContactsResponse(Response response, int code, String subtype, String body) {
        Logger.d("ICloudDataSyncActivity", "handlePagingFetchContactsResponse statusCode:" + code);
        if (code == 200) {
            Headers headers = response.headers();
            int fetched = Integer.parseInt(response.request().header(KEY_FETCHED));
            int total = Integer.parseInt(response.request().header(KEY_TOTAL));
            String joinCookie = CookieUtils.joinCookies(headers.values("Set-Cookie"));
            ICloudSession.getInstance().setCookie(joinCookie);
            Logger.d("ICloudDataSyncActivity", "handlePagingFetchContactsResponse: " + fetched + " " + total);
            if ("json".equals(subtype)) {
                JsonObject root = ICloudJsonUtils.parseObject(body);
                JsonArray contacts = null;
                if (root != null) {
                    contacts = root.getAsJsonArray("contacts");
                }
                int currentCount;
                if (contacts != null) {
                    currentCount = contacts.size();
                    Logger.d("ICloudDataSyncActivity", "currentCount: " + currentCount);
                } else {
                    Logger.w("ICloudDataSyncActivity", "handlePagingFetchContactsResponse: missing 'contacts'.");
                    currentCount = 0;
                }
                // Example: fetched 500 plus 200 on this page gives 700. Paging stops when this
                // equals total, or when a page comes back empty.
                final int totalFetched = fetched + currentCount;
                mUiUpdater.postRunnable(() -> {
                    String totalSizeStr = SizeFormatter.formatSize(getThemedContext(), 0L);
                    mItemAdapter.setItemSubtitle(0, getThemedContext().getString(R.string.icloud_data_sync_list_item_contacts_subtitle, Integer.valueOf(totalFetched), totalSizeStr));
                    mItemAdapter.notifyDataSetChanged();
                });
                Logger.d("ICloudDataSyncActivity", "handlePagingFetchContactsResponse: total fetched=" + totalFetched);
                for (int i = 0; i < currentCount; i++) {
                    JsonElement item = contacts.get(i);
                    if (item.isJsonObject()) {
                        JsonObject asJsonObject = item.getAsJsonObject();
                        if (asJsonObject != null) {
                            ICloudContact contact = ICloudJsonUtils.parseContact(asJsonObject);
                            String contactId = ICloudJsonUtils.parseContactId(asJsonObject);
                            // On these pages an entry is stored only when it has a non-empty id
                            // and a parsed contact.
                            if (mContactMap != null && !TextUtils.isEmpty(contactId) && contact != null) {
                                mContactMap.put(contactId, contact);
                            }
                        }
                    }
                }
                // Paging also ends on an empty page, so a total that is never reached cannot keep
                // requesting.
                if (totalFetched == total || currentCount == 0) {
                    Logger.d("ICloudDataSyncActivity", "no next page contacts, done.");
                    fetchContactPhotos();
                } else {
                    Logger.d("ICloudDataSyncActivity", "has next page contacts, continue.");
                    sendRequest2(REQUEST_TYPE_PAGING_CONTACTS, totalFetched, total);
                }
            }
        } else {
            // A non-200 page marks the contacts row with state 2, the same state the failure and
            // interrupted paths use.
            mUiUpdater.postRunnable(() -> {
                mItemAdapter.setItemState(TYPE_CONTACT, 2);
                mItemAdapter.notifyDataSetChanged();
            });
            Logger.w("ICloudDataSyncActivity", "handleFetchContactsResponse: " + body);
        }
    }

    /**
     * All-photos count lookup. It looks for the record named CPLAssetByAddedDate with type
     * IndexCountResult. A count of zero ends the photo fetch (empty prepared for a fresh run,
     * loadLastFailedItems for a resume); any other count starts a records query at rank 0.
     */
    public final void handlePhotosHyperionIndexLookupResponse(Response response, int code, String subtype, String body) {
        boolean needReload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d("ICloudDataSyncActivity", "handlePhotosHyperionIndexLookupResponse statusCode:" + code + ",needReload:" + needReload);
        // failed stays true unless a matching record or an empty record list is found. A failed
        // fresh reload then shows the interrupted state.
        boolean failed = true;
        if (code == 200 && "json".equals(subtype)) {
            JsonObject root = ICloudJsonUtils.parseObject(body);
            JsonArray batch = null;
            if (root != null) {
                batch = root.getAsJsonArray("batch");
            }
            if ((batch != null ? batch.size() : 0) > 0) {
                JsonElement element = batch.get(0);
                if (element.isJsonObject()) {
                    JsonObject item = element.getAsJsonObject();
                    if (item != null) {
                        JsonArray records = item.getAsJsonArray("records");
                        if (records != null) {
                            int recordNum = records.size();
                            if (recordNum > 0) {
                                failed = true;
                                for (int i = 0; i < recordNum; i++) {
                                    JsonElement jsonElement = records.get(i);
                                    if (jsonElement.isJsonObject()) {
                                        JsonObject recordObject = jsonElement.getAsJsonObject();
                                        String recordName = ICloudJsonUtils.parseRecordName(recordObject);
                                        String recordType = ICloudJsonUtils.parseRecordType(recordObject);
                                        if (recordName.equals("CPLAssetByAddedDate") && recordType.equals("IndexCountResult")) {
                                            int itemCount = ICloudJsonUtils.parseItemCount(recordObject);
                                            Logger.d("ICloudDataSyncActivity", "handlePhotosHyperionIndexLookupResponse: itemCount=" + itemCount);
                                            if (itemCount == 0) {
                                                if (mLastRestoreState) {
                                                    sendTypePreparedMessage(TYPE_PHOTO, 0, 0L);
                                                } else {
                                                    loadLastFailedItems();
                                                }
                                            } else {
                                                Logger.d("ICloudDataSyncActivity", "handlePhotosHyperionIndexLookupResponse request WebAuthInfo.REQUEST_TYPE_PHOTOS_RECORDS_QUERY");
                                                sendRequest2(REQUEST_TYPE_PHOTOS_RECORDS_QUERY, 0, itemCount, needReload);
                                            }
                                            failed = false;
                                        } else {
                                            Logger.w("ICloudDataSyncActivity", "missing 'CPLAssetByAddedDate' or 'IndexCountResult'");
                                        }
                                    }
                                }
                            } else {
                                Logger.d("ICloudDataSyncActivity", "handlePhotosHyperionIndexLookupResponse: no records.");
                                // Screenshots from the earlier pass may already be queued, so
                                // their pending bytes are reported rather than zero.
                                if (needReload && mLastRestoreState) {
                                    sendTypePreparedMessage(TYPE_PHOTO, 0, mPhotoQueue.getPendingBytes());
                                }
                                failed = false;
                            }
                        }
                    }
                }
            }
        }
        if (failed) {
            if (needReload && mLastRestoreState) {
                mUiUpdater.sendCancelMessage();
            }
            Logger.w("ICloudDataSyncActivity", "handlePhotosHyperionIndexLookupResponse: " + body);
        }
    }

    /**
     * One page of all-photo records. Only CPLMaster records become ICloudPhoto entries; the other
     * records are only counted. With needReload the entries are queued; without it (the
     * session-refresh pass) they only replace entries already in the map, new download URL
     * included.
     */
    public final void handlePhotosRecordsQueryResponse(Response response, int code, String subtype, String body) {
        boolean needReload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d("ICloudDataSyncActivity", "handlePhotosRecordsQueryResponse statusCode:" + code + ",needReload:" + needReload + ",mLastRestoreState:" + mLastRestoreState);
        if (code == 200) {
            if ("json".equals(subtype)) {
                JsonObject root = ICloudJsonUtils.parseObject(body);
                JsonArray records = null;
                if (root != null) {
                    records = root.getAsJsonArray("records");
                }
                int recordCount;
                if (records != null) {
                    recordCount = records.size();
                } else {
                    Logger.w("ICloudDataSyncActivity", "handlePhotosRecordsQueryResponse: missing 'records'");
                    recordCount = 0;
                }
                int masterCount;
                if (recordCount > 0) {
                    masterCount = 0;
                    int assetCount = 0;
                    int updateMapCount = 0;
                    for (int i = 0; i < recordCount; i++) {
                        JsonElement jsonRecord = records.get(i);
                        if (jsonRecord.isJsonObject()) {
                            JsonObject itemRecord = jsonRecord.getAsJsonObject();
                            if (ICloudJsonUtils.parseRecordType(itemRecord).equals("CPLMaster")) {
                                masterCount++;
                                JsonObject itemFiled = ICloudJsonUtils.parseFields(itemRecord);
                                String fingerprint = ICloudJsonUtils.parseFingerprint(itemFiled);
                                String photoId = ICloudJsonUtils.parsePhotoId(itemFiled);
                                String filename = ICloudJsonUtils.parseFileName(itemFiled);
                                String created = ICloudJsonUtils.parseCreatedTime(itemRecord);
                                String addedNameFormat = ICloudJsonUtils.parseDownloadUrl(itemFiled);
                                // A missing created time falls back to now. The created time names
                                // the saved file and becomes its last-modified time.
                                long createdTime = !TextUtils.isEmpty(created) ? Long.parseLong(created) : System.currentTimeMillis();
                                if (!TextUtils.isEmpty(filename)) {
                                    // The filename field holds Base64 text. Decoded as UTF-8, it
                                    // replaces ${f} in the URL template from the record.
                                    byte[] decode = Base64.decode(filename, Base64.DEFAULT);
                                    try {
                                        filename = new String(decode, "UTF-8");
                                    } catch (UnsupportedEncodingException unused) { }
                                }
                                // Stops mid-page once the activity is finishing: the rest of the
                                // page is not queued and no further page is requested.
                                if (!isActivityAlive()) {
                                    return;
                                }
                                String downloadUrl = addedNameFormat.replace("${f}", filename);
                                if (!TextUtils.isEmpty(fingerprint) && mCloudPhotoList != null) {
                                    long fileSize = ICloudJsonUtils.parseFileSize(itemFiled);
                                    ICloudPhoto iCloudPhoto = new ICloudPhoto();
                                    iCloudPhoto.setId(photoId);
                                    iCloudPhoto.setSize(fileSize);
                                    iCloudPhoto.setFileName(filename);
                                    iCloudPhoto.setCreatedTime(createdTime);
                                    iCloudPhoto.setFingerprint(fingerprint);
                                    iCloudPhoto.setDownloadUrl(downloadUrl);
                                    if (needReload) {
                                        mPhotoQueue.addPhotoInfo(fingerprint, iCloudPhoto);
                                    } else {
                                        updateMapCount++;
                                        mPhotoQueue.updatePhotoInfo(fingerprint, iCloudPhoto);
                                        Logger.d("ICloudDataSyncActivity", "handlePhotosRecordsQueryResponse, updatePhotoInfo" + fingerprint + ", updateInfoCount:" + updateMapCount);
                                    }
                                }
                            } else {
                                assetCount++;
                            }
                        }
                    }
                    Logger.d("ICloudDataSyncActivity", "handlePhotosRecordsQueryResponse: master:" + masterCount + ", asset:" + assetCount);
                } else {
                    Logger.d("ICloudDataSyncActivity", "handlePhotosRecordsQueryResponse: no records.");
                    masterCount = 0;
                }
                // The next page starts after the masters received so far: header startRank 200
                // plus 100 masters on this page gives 300.
                int startRank = Integer.parseInt(response.request().header(KEY_START_RANK)) + masterCount;
                // A non-empty continuation marker means more pages. totalCount is passed on
                // unchanged from the request header.
                if (!TextUtils.isEmpty(ICloudJsonUtils.parseContinuationMarker(root))) {
                    int totalCount = Integer.parseInt(response.request().header(KEY_TOTAL_COUNT));
                    Logger.d("ICloudDataSyncActivity", "handlePhotosRecordsQueryResponse: has next page, fetched count=" + startRank);
                    // 仅仅在需要更新的情况下才更新 UI
                    if (needReload && mLastRestoreState) {
                        mUiUpdater.postRunnable(() -> {
                            String totalSizeStr = SizeFormatter.formatSize(getThemedContext(), mPhotoQueue.getPendingBytes());
                            int photoCountNum = mCloudPhotoList.size();
                            mItemAdapter.setItemSubtitle(TYPE_PHOTO, getThemedContext().getString(R.string.icloud_data_sync_list_item_photos_subtitle, Integer.valueOf(photoCountNum), totalSizeStr));
                            mItemAdapter.notifyDataSetChanged();
                        });
                    }
                    sendRequest2(REQUEST_TYPE_PHOTOS_RECORDS_QUERY, startRank, totalCount, needReload);
                } else {
                    ConcurrentHashMap<String, ICloudPhoto> cloudPhotoList = mCloudPhotoList;
                    if (cloudPhotoList != null) {
                        if (needReload) {
                            if (mLastRestoreState) {
                                int fetchedCount = cloudPhotoList.size();
                                Logger.d("ICloudDataSyncActivity", "handlePhotosRecordsQueryResponse: fetch finished, count=" + fetchedCount + ",size=" + mPhotoQueue.getPendingBytes());
                                // Saving every pending fingerprint lets a later resume rebuild the
                                // list of photos still to download.
                                setRestorePrefPhotoItems(mPhotoQueue.pendingFingerprints);
                                sendTypePreparedMessage(TYPE_PHOTO, fetchedCount, mPhotoQueue.getPendingBytes());
                            } else {
                                Logger.d("ICloudDataSyncActivity", "handlePhotosRecordsQueryResponse: loadLastFailedItems");
                                loadLastFailedItems();
                            }
                        }
                    } else if (needReload && mLastRestoreState) {
                        sendTypePreparedMessage(TYPE_PHOTO, 0, 0L);
                    }
                }
            }
        } else {
            // A non-200 page cancels only a fresh reload. The refresh pass and a resume just log
            // the error.
            if (needReload && mLastRestoreState) {
                mUiUpdater.sendCancelMessage();
            }
            if ("json".equals(subtype)) {
                Logger.w("ICloudDataSyncActivity", "handlePhotosRecordsQueryResponse error:\n" + body);
            }
        }
    }

    /**
     * Called by RemainTimeCalculator with a new estimate. Because views are touched, the update is
     * posted to the main thread, and it is ignored unless the import is running.
     */
    @Override
    public void onRemainTimeChanged(long remainMillis) {
        mUiUpdater.postRunnable(() -> {
            if (mSyncState == STATE_IMPORTING) {
                String remainTime = SizeFormatter.formatRemainTime(remainMillis, mRemainTimeUnits);
                mMainTitle.setVisibility(View.INVISIBLE);
                mSubTitle.setText(getThemedContext().getString(R.string.icloud_data_sync_subtitle_importing, remainTime));
                String rTimeText = getString(R.string.op_time_remaining);
                SpannableString string = new SpannableString(rTimeText + " : " + remainTime);
                ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.icloud_text_color_primary_light));
                // The colour span starts right after the label, so the separator and the time get
                // the primary text colour.
                string.setSpan(span, rTimeText.length(), string.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mProgressRemainTimeText.setText(string);
            }
        });
    }

    /**
     * Refresh of the web session during photo downloads. A 200 stores the new cookies and runs the
     * zone chain with needReload false, which updates metadata for photos already in the map.
     * Other 2xx codes send the refresh request again directly.
     */
    public final void handleRefreshWebAuthResponse(Response response, int code, String body) {
        Logger.d("ICloudDataSyncActivity", "handleRefreshWebAuthResponse statusCode:" + code);
        if (code == 200) {
            String joinCookie = CookieUtils.joinCookies(response.headers().values("Set-Cookie"));
            Logger.d("ICloudDataSyncActivity", "handleRefreshWebAuthResponse: cookieStr empty: " + TextUtils.isEmpty(joinCookie));
            ICloudSession.getInstance().setCookie(joinCookie);
            sendRequest2(REQUEST_TYPE_PHOTOS_ZONE_INFO, Boolean.FALSE);
        } else {
            Logger.w("ICloudDataSyncActivity", "handleRefreshWebAuthResponse error: " + body);
            sendRequest2(REQUEST_TYPE_REFRESH_WEB_AUTH);
        }
    }

    /**
     * Screenshot count lookup, the step after the zone list. It looks for the screenshot
     * smart-album record with type IndexCountResult. With no records at all, it goes straight to
     * the all-photos lookup.
     */
    public final void handleScreenshotPhotosHyperionIndexLookupResponse(Response response, int code, String subtype, String body) {
        boolean needReload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosHyperionIndexLookupResponse statusCode:" + code + ",needReload:" + needReload);
        boolean failed = true;
        if (code == 200 && "json".equals(subtype)) {
            JsonObject root = ICloudJsonUtils.parseObject(body);
            JsonArray jsonArray = null;
            if (root != null) {
                jsonArray = root.getAsJsonArray("batch");
            }
            if ((jsonArray != null ? jsonArray.size() : 0) > 0) {
                JsonElement element = jsonArray.get(0);
                if (element.isJsonObject()) {
                    JsonObject item = element.getAsJsonObject();
                    if (item != null) {
                        JsonArray items = item.getAsJsonArray("records");
                        if (items != null) {
                            int recordNum = items.size();
                            if (recordNum > 0) {
                                failed = true;
                                for (int i = 0; i < recordNum; i++) {
                                    JsonElement jsonElement = items.get(i);
                                    if (jsonElement.isJsonObject()) {
                                        JsonObject recordObject = jsonElement.getAsJsonObject();
                                        String recordName = ICloudJsonUtils.parseRecordName(recordObject);
                                        String recordType = ICloudJsonUtils.parseRecordType(recordObject);
                                        // The screenshot count seeds a screenshot records query
                                        // from rank 0.
                                        if (recordName.equals("CPLAssetInSmartAlbumByAssetDate:Screenshot") && recordType.equals("IndexCountResult")) {
                                            int itemCount = ICloudJsonUtils.parseItemCount(recordObject);
                                            Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosHyperionIndexLookupResponse: itemCount=" + itemCount);
                                            sendRequest2(REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY, 0, itemCount, needReload);
                                            failed = false;
                                        }
                                    }
                                }
                            } else {
                                Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosHyperionIndexLookupResponse: no screenshot records.");
                                sendRequest2(REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, needReload);
                                failed = false;
                            }
                        }
                    }
                }
            }
        }
        if (failed) {
            if (needReload && mLastRestoreState) {
                mUiUpdater.sendCancelMessage();
            }
            Logger.w("ICloudDataSyncActivity", "handleScreenshotPhotosHyperionIndexLookupResponse error: " + body);
        }
    }

    /**
     * Works like handlePhotosRecordsQueryResponse, but entries get type 1, and when the pages end
     * the chain moves on to the all-photos index lookup. Prepared messages come only from the
     * all-photos pass.
     */
    public final void handleScreenshotPhotosRecordsQueryResponse(Response response, int code, String subtype, String body) {
        boolean needReload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosRecordsQueryResponse statusCode:" + code + ",needReload:" + needReload);
        if (code == 200) {
            if ("json".equals(subtype)) {
                JsonObject root = ICloudJsonUtils.parseObject(body);
                JsonArray array = null;
                if (root != null) {
                    array = root.getAsJsonArray("records");
                }
                int recordNum;
                if (array != null) {
                    recordNum = array.size();
                } else {
                    Logger.w("ICloudDataSyncActivity", "handleScreenshotPhotosRecordsQueryResponse: missing 'records'");
                    recordNum = 0;
                }
                int masterCount;
                if (recordNum > 0) {
                    masterCount = 0;
                    int assetCount = 0;
                    int updateMapCount = 0;
                    for (int i = 0; i < recordNum; i++) {
                        JsonElement jsonRecord = array.get(i);
                        if (jsonRecord.isJsonObject()) {
                            JsonObject itemRecord = jsonRecord.getAsJsonObject();
                            if (ICloudJsonUtils.parseRecordType(itemRecord).equals("CPLMaster")) {
                                masterCount++;
                                JsonObject itemFiled = itemRecord.getAsJsonObject("fields");
                                String fingerprint = ICloudJsonUtils.parseFingerprint(itemFiled);
                                String photoId = ICloudJsonUtils.parsePhotoId(itemFiled);
                                long fileSize = ICloudJsonUtils.parseFileSize(itemFiled);
                                String filename = ICloudJsonUtils.parseFileName(itemFiled);
                                String created = ICloudJsonUtils.parseCreatedTime(itemRecord);
                                String addedNameFormat = ICloudJsonUtils.parseDownloadUrl(itemFiled);
                                long createdTime = !TextUtils.isEmpty(created) ? Long.parseLong(created) : System.currentTimeMillis();
                                if (!TextUtils.isEmpty(filename)) {
                                    byte[] decode = Base64.decode(filename, Base64.DEFAULT);
                                    try {
                                        filename = new String(decode, "UTF-8");
                                    } catch (UnsupportedEncodingException e) { }
                                }
                                if (!isActivityAlive()) {
                                    return;
                                }
                                String downloadUrl = addedNameFormat.replace("${f}", filename);
                                if (!TextUtils.isEmpty(fingerprint)) {
                                    ICloudPhoto iCloudPhoto = new ICloudPhoto();
                                    iCloudPhoto.setId(photoId);
                                    // Screenshot pages run before the all-photos pages, so
                                    // addPhotoInfo sees these entries first. A later record with
                                    // the same fingerprint is not queued again, so its bytes are
                                    // counted once.
                                    iCloudPhoto.setType(1);
                                    iCloudPhoto.setSize(fileSize);
                                    iCloudPhoto.setFileName(filename);
                                    iCloudPhoto.setCreatedTime(createdTime);
                                    iCloudPhoto.setFingerprint(fingerprint);
                                    iCloudPhoto.setDownloadUrl(downloadUrl);
                                    if (needReload) {
                                        mPhotoQueue.addPhotoInfo(fingerprint, iCloudPhoto);
                                    } else {
                                        updateMapCount++;
                                        mPhotoQueue.updatePhotoInfo(fingerprint, iCloudPhoto);
                                        Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosRecordsQueryResponse, updatePhotoInfo:" + fingerprint + ", updateInfoCount:" + updateMapCount);
                                    }
                                }
                            } else {
                                assetCount++;
                            }
                        }
                    }
                    Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosRecordsQueryResponse: master:" + masterCount + ", asset:" + assetCount);
                    Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosRecordsQueryResponse, mPhotoQueue.size:" + mPhotoQueue.pendingFingerprints.size() + ", mCloudPhotoList.size:" + mCloudPhotoList.size());
                } else {
                    Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosRecordsQueryResponse: no records.");
                    masterCount = 0;
                }
                int startRank = Integer.parseInt(response.request().header(KEY_START_RANK)) + masterCount;
                String continuationMarker = ICloudJsonUtils.parseContinuationMarker(root);
                if (!TextUtils.isEmpty(continuationMarker)) {
                    int totalCount = Integer.parseInt(response.request().header(KEY_TOTAL_COUNT));
                    Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosRecordsQueryResponse: has next page, fetched count=" + startRank);
                    // A total of zero skips further screenshot pages and goes to the all-photos
                    // lookup.
                    if (totalCount == 0) {
                        sendRequest2(REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, needReload);
                    } else {
                        sendRequest2(REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY, startRank, totalCount, needReload);
                    }
                } else {
                    Logger.d("ICloudDataSyncActivity", "handleScreenshotPhotosRecordsQueryResponse: fetch finished. count=" + startRank);
                    sendRequest2(REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, needReload);
                }
            }
        } else {
            // On a failed page during a reload, the interrupted state is shown.
            if (needReload) {
                mUiUpdater.sendCancelMessage();
            }
            if ("json".equals(subtype)) {
                Logger.w("ICloudDataSyncActivity", "handleScreenshotPhotosRecordsQueryResponse error:\n" + body);
            }
        }
    }

    /**
     * Resume step reached at the end of the photo chain. It rebuilds the support and failure lists
     * from the saved recovery items and sends one prepared message per saved type, using data
     * stored by the interrupted run.
     */
    public final void loadLastFailedItems() {
        setRestorePrefResult(false);
        mContactSize.set(0L);
        String recoveryItems = getRestorePrefRecoveryItems();
        Logger.d("ICloudDataSyncActivity", "loadLastFailedItems: recoveryItem " + recoveryItems + ", mCloudItemFailureList:" + mCloudItemFailureList);
        // Recovery items are a JSON array of type ids, e.g. [1,2]. Each id is checked, marked
        // prepared and added to both lists, so the prepared counter waits for exactly those types.
        // An empty or unreadable preference parses to null and nothing is prepared.
        JsonArray jsonArray = ICloudJsonUtils.parseArray(recoveryItems);

        if (jsonArray == null) {
            Logger.d("ICloudDataSyncActivity", "loadLastFailedItems is null");
            return;
        }
        Logger.d("ICloudDataSyncActivity", "loadLastFailedItems ,jsonArray:" + jsonArray.toString());
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            JsonElement jsonItem = jsonArray.get(i);
            if (jsonItem.isJsonPrimitive() && mCloudItemSupportList != null) {
                int jsonTypeId = jsonItem.getAsJsonPrimitive().getAsInt();
                mItemAdapter.setItemChecked(jsonTypeId, true);
                mItemAdapter.setItemPrepared(jsonTypeId, true);
                mCloudItemSupportList.add(Integer.valueOf(jsonTypeId));
                List<Integer> failureList = mCloudItemFailureList;
                if (failureList != null) {
                    failureList.add(Integer.valueOf(jsonTypeId));
                    Logger.d("ICloudDataSyncActivity", "loadLastFailedItems: mCloudItemFailureList add " + mCloudItemFailureList);
                }
            }
        }
        if (mCloudItemSupportList == null) {
            return;
        }
        Logger.d("ICloudDataSyncActivity", "loadLastFailedItems: getRestorePrefRecoveryItems 1 " + getRestorePrefRecoveryItems());
        setRestorePrefRecoveryItems(mCloudItemSupportList);
        Logger.d("ICloudDataSyncActivity", "loadLastFailedItems: getRestorePrefRecoveryItems 2 " + getRestorePrefRecoveryItems());
        for (Integer checkedItemId : mCloudItemSupportList) {
            Logger.d("ICloudDataSyncActivity", "loadLastFailedItems: checkedItemId=" + checkedItemId);
            if (checkedItemId.intValue() == TYPE_CONTACT) {
                int fetchedCount = getRestorePrefContactsCountValue();
                // The contacts file is written again from the saved vCard text, because
                // initSyncState deleted it at start. Its size on disk becomes the contacts size.
                FileUtils.writeContacts(this, getRestorePrefContacts());
                long contactsSize = FileUtils.getContactsFileSize(this);
                Logger.d("ICloudDataSyncActivity", "loadLastFailedItems: contact=" + fetchedCount + ", size=" + contactsSize);
                sendTypePreparedMessage(TYPE_CONTACT, fetchedCount, contactsSize);
                continue;
            }
            if (checkedItemId.intValue() == TYPE_PHOTO) {
                // Example: 300 photos fetched now and 40 fingerprints saved, 38 of them still in
                // the cloud, leaves 38 queued with only their bytes pending.
                JsonArray rootJsonArray = ICloudJsonUtils.parseArray(getRestorePrefPhotos());
                Logger.d("ICloudDataSyncActivity", "loadLastFailedItems: rootJsonArray=" + rootJsonArray);
                List<String> failurePhotoList = new ArrayList<>();
                if (rootJsonArray != null) {
                    int rootJsonArraySize = rootJsonArray.size();
                    for (int i = 0; i < rootJsonArraySize; i++) {
                        String fingerprint = rootJsonArray.get(i).getAsString();
                        if (!TextUtils.isEmpty(fingerprint)) {
                            failurePhotoList.add(fingerprint);
                        } else {
                            Logger.w("ICloudDataSyncActivity", "loadLastFailedItems: fingerprint isEmpty");
                        }
                    }
                    mPhotoQueue.setFailedPhotoInfo(failurePhotoList);
                }
                // After setFailedPhotoInfo the map holds only the photos still to download, so
                // this count and the pending bytes describe what remains.
                int fetchedCount = mCloudPhotoList.size();
                Logger.d("ICloudDataSyncActivity", "loadLastFailedItems: photo, fetchedCount=" + fetchedCount);
                sendTypePreparedMessage(TYPE_PHOTO, fetchedCount, mPhotoQueue.getPendingBytes());
            }
        }
    }

    /**
     * The boolean result of setLastModified is not checked. A file whose time cannot be set keeps
     * its write time.
     */
    public final void setFileLastModified2(File file, long lastModifyTime) {
        if (file == null) {
            return;
        }
        try {
            file.setLastModified(lastModifyTime);
        } catch (NumberFormatException | NoSuchMethodError unused) { }
    }

    /**
     * Called from onCreate after initViews. It decides between a fresh fetch and asking whether to
     * resume, based on the saved result for the current account.
     */
    public void initSyncState() {
        Logger.d("ICloudDataSyncActivity", "onActivityCreated: ");
        mHasClickIncompleteDialog = false;
        // Removes the vCard file left by an earlier run, so a fresh run cannot import stale
        // contacts. The resume path writes it again from preferences.
        File copyFile = FileUtils.getContactsFile(this);
        if (copyFile.exists()) {
            copyFile.delete();
        }
        // With no reachable network, nothing is started here and the screen stays in FETCHING.
        if (ReachabilityUtils.isReachable(getThemedContext())) {
            Logger.d("ICloudDataSyncActivity", "startFetchFromCloud: ");
            mSyncState = STATE_FETCHING;
            mLastRestoreState = getRestorePrefResult();
            Logger.d("ICloudDataSyncActivity", "mLastRestoreState=" + mLastRestoreState);
            if (mLastRestoreState) {
                startPrepareAllType();
            } else {
                showDialog2(DLG_CONTINUE_IMPORTING_INCOMPLETE_CONFIRM);
            }
        }
    }

    /**
     * Builds the list and finds every view the rest of the class uses. Must run before
     * initSyncState. Callers ignore the returned value.
     */
    public View initViews() {
        Logger.d("ICloudDataSyncActivity", "onCreateView: ");
        LayoutInflaterWrapper inflaterWrapper = new LayoutInflaterWrapper(LayoutInflater.from(getActivityContext()));
        setContentView(R.layout.icloud_activity_data_sync);
        mListView = (ListView) findViewById(R.id.data_sync_listview);
        mListView.setDivider(null);
        mItemAdapter = new DataSyncListAdapter(getThemedContext(), inflaterWrapper, buildSyncListItems());
        mListView.setAdapter(mItemAdapter);
        mMainTitle = (TextView) findViewById(R.id.head_group_main_title);
        mSubTitle = (TextView) findViewById(R.id.head_group_sub_title);
        mCenterTipsText = (TextView) findViewById(R.id.data_sync_center_tips_text);
        mImportButton = (Button) findViewById(R.id.text_menu_btn_import);
        mConnectButton = (Button) findViewById(R.id.text_menu_btn_connect);
        // Adds a fourth tip line under the existing center text.
        mCenterTipsText.setText(mCenterTipsText.getText() + "\n" + getString(R.string.op_icloud_tips_four));

        mLargeTextGroup = findViewById(R.id.large_text_group);
        mProgressViewContainer = findViewById(R.id.progress_view_container);
        mSuccessUiContainer = findViewById(R.id.success_ui_container);
        mProgressSizeText = (TextView) findViewById(R.id.progress_size_tv);
        mProgressRemainTimeText = (TextView) findViewById(R.id.progress_remain_time_value);
        mProgressBar = (BGAProgressBar) findViewById(R.id.br_progress_bar);
        mSuccessSummary = (TextView) findViewById(R.id.success_summary);
        // Rows can be toggled only in states 0–3 and only once prepared. During PREPARING the
        // Import button is left alone, because it is showing Stop then.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mSyncState <= STATE_FETCH_STOPPED) {
                SyncListItem item = mItemAdapter.getItem(position);
                if (item.isPrepared()) {
                    item.setChecked(!item.isChecked());
                    mItemAdapter.notifyDataSetChanged();
                    if (mSyncState != STATE_PREPARING) {
                        mImportButton.setEnabled(mItemAdapter.hasCheckedItem());
                    }
                    // In PREPARED state, toggling replaces mTotalSize with the selected size, so
                    // startImport2 sees what the user picked.
                    if (mSyncState == STATE_PREPARED) {
                        long selectedSize = mItemAdapter.getSelectedSize();
                        mTotalSize.getAndSet(selectedSize);
                        SizeFormatter.SizeInfo sizeInfo = SizeFormatter.splitSize(getThemedContext(), selectedSize, true);
                        Logger.d("ICloudDataSyncActivity", "selectSize:" + selectedSize);
                        if (sizeInfo != null) {
                            mMainTitle.setText(sizeInfo.getNumberString() + sizeInfo.getUnitString() + " " + getString(R.string.icloud_data_to_be_transfer));
                            Logger.d("ICloudDataSyncActivity", "setText getNumberString:" + sizeInfo.getNumberString() + ",getUnitString:" + sizeInfo.getUnitString());
                        }
                    }
                } else {
                    Logger.w("ICloudDataSyncActivity", "onItemClick: not prepared.");
                }
            }
        });
        // The action depends on the button's current text, so every setText on mImportButton also
        // changes what a click does.
        mImportButton.setOnClickListener(view -> {
            if (mImportButton.getText().equals(getThemedContext().getString(R.string.icloud_data_sync_btn_import))) {
                if (ReachabilityUtils.isWWAN(getThemedContext())) {
                    showDialog2(DLG_NETWORK_CHOICE);
                } else if (ReachabilityUtils.isWiFi(getThemedContext())) {
                    startImport2();
                } else {
                    showDialog2(DLG_NETWORK_REQUIRED);
                    Logger.w("ICloudDataSyncActivity", "text_menu_btn_import: DLG_NETWORK_REQUIRED.");
                }
            } else if (mImportButton.getText().equals(getThemedContext().getString(R.string.icloud_data_sync_btn_stop))) {
                // While fetching, Stop offers to leave. From PREPARED to IMPORTING, it offers to
                // stop the import.
                if (mSyncState <= STATE_PREPARING) {
                    showDialog2(DLG_STOP_FETCHING_ICLOUD);
                } else if (mSyncState <= STATE_IMPORTING) {
                    showDialog2(DLG_NETWORK_CHOICE_IMPORTING_STOP);
                }
            } else if (mImportButton.getText().equals(getThemedContext().getString(R.string.icloud_data_sync_btn_complete))) {
                exitOrLaunchPhoneClone2();
            }
        });
        mConnectButton.setOnClickListener(view -> openWirelessSettingsAction());
        return null;
    }

    /**
     * Runs on the sync handler thread for each prepared message. It records the type's size and
     * count, adds the size to mTotalSize, and updates the row. The last type then either starts
     * the import at once (resume flow) or enables Import.
     */
    public final void onCloudItemPreparedHandled(int type, int total, long size) {
        Logger.d("ICloudDataSyncActivity", "prepareCloudItemType itemType:" + type + ",total:" + total + ",size:" + size);
        if (mCloudItemPreparedCount == null) {
            mCloudItemPreparedCount = new AtomicInteger(0);
        }
        if (type == TYPE_CONTACT) {
            Logger.d("ICloudDataSyncActivity", "prepareCloudItemType contacts prepared.");
            mContactSize.getAndSet(size);
            RemainTimeCalculator.getInstance().setContactsInfo(size, total);
            mTotalSize.getAndAdd(mContactSize.get());
            mUiUpdater.postRunnable(() -> updateContactPrepared(type, total, size));
            mCloudItemPreparedCount.getAndIncrement();
            StatisticsUtils.putValue("CONTACT_COUNT", total);
        } else if (type == TYPE_PHOTO) {
            Logger.d("ICloudDataSyncActivity", "prepareCloudItemType photos prepared.");
            mPhotoSize.getAndSet(size);
            mTotalSize.getAndAdd(mPhotoSize.get());
            mUiUpdater.postRunnable(() -> updateContactPrepared(type, total, size));
            mCloudItemPreparedCount.getAndIncrement();
            StatisticsUtils.putValue("PHOTO_COUNT", total);
            StatisticsUtils.putValue("PHOTO_SIZE", size);
        }
        // Example: a fresh run has size 2; once contacts and photos are both prepared the count
        // reaches 2.
        int supportListSize = mCloudItemSupportList.size();
        Logger.d("ICloudDataSyncActivity", "prepareCloudItemType ,supportListSize:" + supportListSize + " ,mCloudItemPreparedCount:" + mCloudItemPreparedCount.get());
        if (supportListSize == mCloudItemPreparedCount.get()) {
            if (mHasClickIncompleteDialog) {
                Logger.d("ICloudDataSyncActivity", "if continue to import the incomplete data, import directly.");
                mUiUpdater.sendPhotosImportingMessage();
                startDownloadAllType();
                return;
            }
            // mSyncState becomes PREPARED on the main thread along with the button change, so the
            // click handlers see PREPARED only once the screen matches.
            mUiUpdater.postRunnable(() -> {
                mSyncState = STATE_PREPARED;
                mImportButton.setText(getThemedContext().getString(R.string.icloud_data_sync_btn_import));
                mImportButton.setEnabled(true);
                Logger.d("ICloudDataSyncActivity", "prepareCloudItemType: all prepared.");
                mSubTitle.setText(getThemedContext().getString(R.string.icloud_data_sync_keep_foreground));
                SizeFormatter.SizeInfo sizeInfo = SizeFormatter.splitSize(getThemedContext(), mItemAdapter.getSelectedSize(), true);
                if (sizeInfo != null) {
                    mMainTitle.setText(sizeInfo.getNumberString() + sizeInfo.getUnitString() + " " + getString(R.string.icloud_data_to_be_transfer));
                }
            });
        }
    }

    /**
     * Created once. It reacts only while importing: it schedules a stop 5 s after losing the
     * network or moving to disallowed mobile data, and removes that pending stop when Wi-Fi or
     * allowed mobile data comes back.
     */
    public final void initNetworkListener() {
        if (mNetworkListener == null) {
            mNetworkListener = netStatus -> {
                if (mSyncState == STATE_IMPORTING) {
                    if (netStatus == NETWORK_STATE_WWAN) {
                        Logger.w("ICloudDataSyncActivity", "onNetworkChange: ON_IMPORT WWAN");
                        if (PrefUtils.isPrefWWANEnabled(getThemedContext())) {
                            if (mDataSyncHandler != null) {
                                mDataSyncHandler.removeMessages(MSG_ID_IMPORT_STOP);
                            }
                        } else if (mDataSyncHandler != null) {
                            mDataSyncHandler.removeMessages(MSG_ID_IMPORT_STOP);
                            StatisticsUtils.recordStep(getThemedContext(), "4.3x");
                            // Removing before sending keeps at most one pending stop, restarting
                            // the 5 s window on each change.
                            mDataSyncHandler.sendEmptyMessageDelayed(MSG_ID_IMPORT_STOP, TIMEOUT_IMPORT_IN_MILLIS);
                        }
                    } else if (netStatus == NETWORK_STATE_WIFI) {
                        Logger.w("ICloudDataSyncActivity", "onNetworkChange: ON_IMPORT WIFI");
                        if (mDataSyncHandler != null) {
                            mDataSyncHandler.removeMessages(MSG_ID_IMPORT_STOP);
                            // Photos still in the failure list have not ended, so a dispatch
                            // restarts downloads that stopped while offline.
                            if (mCloudItemFailureList.contains(TYPE_PHOTO)) {
                                mDataSyncHandler.sendEmptyMessage(DISPATCH_DOWNLOAD_PHOTO_TASKS);
                            }
                        }
                    } else if (netStatus == NETWORK_STATE_NOT_CONNECTED) {
                        Logger.w("ICloudDataSyncActivity", "onNetworkChange: ON_IMPORT NETWORK_NOT_CONNECTED");
                        if (mDataSyncHandler != null) {
                            mDataSyncHandler.removeMessages(MSG_ID_IMPORT_STOP);
                            StatisticsUtils.recordStep(getThemedContext(), "4.3x");
                            mDataSyncHandler.sendEmptyMessageDelayed(MSG_ID_IMPORT_STOP, TIMEOUT_IMPORT_IN_MILLIS);
                        }
                    }
                }
            };
        }
    }

    /**
     * Registers for CONNECTIVITY_ACTION once. unregisterNetworkReceiver clears the field so it can
     * register again.
     */
    public final void registerNetworkReceiver() {
        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getThemedContext().registerReceiver(mNetworkReceiver, intentFilter);
        }
    }

    /**
     * Builds the request for a type from its arguments, runs it synchronously on the calling
     * thread and handles the response before returning. Handlers call this again for follow-up
     * requests, so a paged fetch becomes nested calls on one thread.
     */
    public final void sendRequest2(int requestType, Object... args) {
        WebAuthInfo authInfo;
        switch (requestType) {
            case REQUEST_TYPE_CONTACTS -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_CONTACTS , args:" + Arrays.toString(args));
                authInfo = WebAuthInfo.contactsRequest(getThemedContext());
            }
            case REQUEST_TYPE_CONTACTS_PHOTO -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_CONTACTS_PHOTO , args:" + Arrays.toString(args));
                // A wrong argument count is logged with a stack trace and the request is dropped
                // without retry.
                if (args != null && args.length == 2) {
                    // url, contactId
                    authInfo = WebAuthInfo.contactsPhotoRequest((String) args[0], (String) args[1]);
                } else {
                    Logger.error("ICloudDataSyncActivity", "request args error!!", new RuntimeException("" + requestType));
                    authInfo = null;
                }
            }
            case REQUEST_TYPE_PHOTOS_ZONE_INFO -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_PHOTOS_ZONE_INFO , args:" + Arrays.toString(args));
                if (args != null && args.length == 1) {
                    boolean needReload = (Boolean) args[0];
                    authInfo = WebAuthInfo.photosZoneInfoRequest(getThemedContext(), needReload);
                } else {
                    Logger.error("ICloudDataSyncActivity", "request args error!!", new RuntimeException("" + requestType));
                    authInfo = null;
                }
            }
            case REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP , args:" + Arrays.toString(args));
                if (args != null && args.length == 1) {
                    boolean needReload = (Boolean) args[0];
                    authInfo = WebAuthInfo.hyperionIndexCountLookupRequest(getThemedContext(), needReload);
                } else {
                    Logger.error("ICloudDataSyncActivity", "request args error!!", new RuntimeException("" + requestType));
                    authInfo = null;
                }
            }
            case REQUEST_TYPE_PHOTOS_RECORDS_QUERY -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_PHOTOS_RECORDS_QUERY , args:" + Arrays.toString(args));
                if (args != null && args.length == 3) {
                    // startRank, totalCount, needReload
                    int startRank = (Integer) args[0];
                    int totalCount = (Integer) args[1];
                    boolean needReload = (Boolean) args[2];
                    authInfo = WebAuthInfo.photosRecordsQueryRequest(getThemedContext(), startRank, totalCount, needReload);
                } else {
                    Logger.error("ICloudDataSyncActivity", "request args error!!", new RuntimeException("" + requestType));
                    authInfo = null;
                }
            }
            case REQUEST_TYPE_PHOTO_CONTENT -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_PHOTO_CONTENT , args:" + Arrays.toString(args));
                if (args != null && args.length == 1) {
                    // photo's url
                    String url = (String) args[0];
                    authInfo = WebAuthInfo.photoContentRequest(getThemedContext(), url);
                } else {
                    Logger.error("ICloudDataSyncActivity", "request args error!!", new RuntimeException("" + requestType));
                    authInfo = null;
                }
            }
            case REQUEST_TYPE_PAGING_CONTACTS -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_PAGING_CONTACTS , args:" + Arrays.toString(args));
                if (args != null && args.length == 2) {
                    int fetched = (Integer) args[0];
                    int total = (Integer) args[1];
                    authInfo = WebAuthInfo.pagingContactsRequest(getThemedContext(), fetched, total);
                } else {
                    Logger.error("ICloudDataSyncActivity", "request args error!!", new RuntimeException("" + requestType));
                    authInfo = null;
                }
            }
            case REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP , args:" + Arrays.toString(args));
                if (args != null && args.length == 1) {
                    boolean needReload = (Boolean) args[0];
                    authInfo = WebAuthInfo.screenshotHyperionIndexCountLookupRequest(getThemedContext(), needReload);
                } else {
                    Logger.error("ICloudDataSyncActivity", "request args error!!", new RuntimeException("" + requestType));
                    authInfo = null;
                }
            }
            case REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY , args:" + Arrays.toString(args));
                if (args != null && args.length == 3) {
                    int startRank = (Integer) args[0];
                    int totalCount = (Integer) args[1];
                    boolean needReload = (Boolean) args[2];
                    authInfo = WebAuthInfo.screenshotRecordsQueryRequest(getThemedContext(), startRank, totalCount, needReload);
                } else {
                    Logger.error("ICloudDataSyncActivity", "request args error!!", new RuntimeException("" + requestType));
                    authInfo = null;
                }
            }
            case REQUEST_TYPE_REFRESH_WEB_AUTH -> {
                Logger.d("ICloudDataSyncActivity", "request REQUEST_TYPE_REFRESH_WEB_AUTH , args:" + Arrays.toString(args));
                authInfo = WebAuthInfo.refreshWebAuthRequest(getThemedContext());
            }
            default -> authInfo = null;
        }
        if (authInfo == null) {
            return;
        }
        // The response goes to dealWithResponse with the type recorded in authInfo. It is closed
        // only after the handler and any requests it chained have returned.
        Response response = executeRequest(authInfo.getRequest());
        dealWithResponse(authInfo.getRequest(), response, authInfo.getRequestType());
        StreamUtils.closeQuietly(response);
    }

    /**
     * Stores null rather than removing the key. checkIfCanRetry treats null as a type with no
     * failures yet.
     */
    public final void removeRetryCount(int requestType) {
        synchronized (mRetryCounts) {
            mRetryCounts.put(requestType, null);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.d("ICloudDataSyncActivity", "onBackPressed mSyncState=" + mSyncState);
        handleBackPressed();
    }

    /**
     * Initialisation order matters. Handlers, executor, queue and counters must exist before the
     * receiver, listener and views, and initSyncState, which can start network work, comes last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("ICloudDataSyncActivity", "onCreate: ");
        mClient = new OkHttpClient();
        HandlerThread handlerThread = new HandlerThread("ICloudDataSyncHandlerThread");
        handlerThread.start();
        // Sync messages run on their own HandlerThread, one at a time, so the prepared and end
        // counters and photo dispatch never run in parallel with each other or block the UI.
        mDataSyncHandler = new SyncMessageHandler(handlerThread.getLooper(), this);
        // UiUpdater's handler is created here on the main thread, so it runs on the main looper.
        mUiUpdater = new UiUpdater();
        // Four worker threads serve both the fetch chains and photo downloads, so extra dispatched
        // photo tasks wait in the executor's queue.
        mExecutorService = Executors.newFixedThreadPool(4);
        // PhotoDownloadQueue's constructor creates mCloudPhotoList, so it must be built before any
        // photo handler runs.
        mPhotoQueue = new PhotoDownloadQueue();
        mContactMap = new ConcurrentHashMap<>();
        mCompletedSize = new AtomicLong(0L);
        mTotalSize = new AtomicLong(0L);
        mPhotoDownloadedBytes = new AtomicLong(0L);
        mContactCompletedBytes = new AtomicLong(0L);
        mContactSize = new AtomicLong(0L);
        mPhotoSize = new AtomicLong(0L);
        mSyncState = STATE_FETCHING;

        mRemainTimeUnits = getThemedContext().getResources().getStringArray(R.array.icloud_phone_clone_remain_time);

        mLastRefreshTime = SystemClock.uptimeMillis();
        mIsProvisioning = ActivityUtils.isInBootGuide(this);
        registerNetworkReceiver();
        initNetworkListener();
        mPhotoRestoreSupported = isPhotoRestoreSupported();
        StatisticsUtils.recordStep(getThemedContext(), "4.0");
        // Views must exist before initSyncState, which may post title changes or show dialogs.
        initViews();
        initSyncState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("ICloudDataSyncActivity", "onDestroy: ");
        clearResources();
        CheckPointManager.getInstance(getThemedContext()).stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        handleBackPressed();
        return true;
    }

    /**
     * While importing, a notification is left so the user can come back. In any other state an
     * existing one is removed.
     */
    @Override
    public void onPause() {
        super.onPause();
        Logger.d("ICloudDataSyncActivity", "onPause: ");
        if (mSyncState == STATE_IMPORTING) {
            showNotificationIfNeeded(this);
        } else {
            cancelNotification(this);
        }
    }

    /**
     * Covers the return from settings opened by the resume dialogs. While still fetching after
     * choosing to continue, old dialogs are dismissed and the network is checked again. The
     * notification is cleared on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d("ICloudDataSyncActivity", "onResume: mHasClickIncompleteDialog =" + mHasClickIncompleteDialog + ", mSyncState =" + mSyncState);
        if (mHasClickIncompleteDialog && mSyncState == STATE_FETCHING) {
            if (mNetworkUnavailableDialog != null) {
                mNetworkUnavailableDialog.dismiss();
                mNetworkUnavailableDialog = null;
            }
            if (mWwanDialog != null) {
                mWwanDialog.dismiss();
                mWwanDialog = null;
            }
            if (ReachabilityUtils.isWWAN(getThemedContext())) {
                showDialog2(DLG_NETWORK_CHOICE_WITH_EXIT_BUTTON);
            } else if (ReachabilityUtils.isWiFi(getThemedContext())) {
                mLastRestoreState = false;
                startPrepareFromLastTime();
            } else {
                showDialog2(DLG_NETWORK_REQUIRED);
                Logger.w("ICloudDataSyncActivity", "text_menu_btn_import: DLG_NETWORK_REQUIRED.");
            }
        }
        cancelNotification(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d("ICloudDataSyncActivity", "onStop: ");
        // A finishing activity skips the notification logic.
        if (!isActivityAlive()) {
            return;
        }
        if (mSyncState == STATE_IMPORTING) {
            showNotificationIfNeeded(this);
        } else {
            cancelNotification(this);
        }
    }

    /**
     * Starts ContactRestorer on the executor with a callback that reports progress and the end.
     * The restorer reads contacts itself; the callback only reacts to its events and cancels it
     * once the import is stopped.
     */
    public final void restoreContacts() {
        Logger.d("ICloudDataSyncActivity", "restoreContacts");
        mExecutorService.execute(() -> {
            mContactRestoreCallback = new ContactRestoreCallback() {
                @Override
                public void onAllCloudContactRestoreEnd() {
                    Logger.d("ICloudDataSyncActivity", "onAllCloudContactRestoreEnd, mSyncState:" + mSyncState);
                    sendTypeImportEndMessage(TYPE_CONTACT, true);
                }

                @Override
                public void onParseError() {
                    Logger.d("ICloudDataSyncActivity", "onParseError ");
                    // A parse error is reported as success, so contacts leave the failure list and
                    // a resume does not retry them.
                    sendTypeImportEndMessage(TYPE_CONTACT, true);
                }

                @Override
                public void onCloudContactRestoreStart(ContactRestorer restorer) {
                    Logger.d("ICloudDataSyncActivity", "onCloudContactRestoreStart: mSyncState:" + mSyncState);
                    // The prepared count saved in preferences gives the 0 of N subtitle before any
                    // contact finishes.
                    int contactCountPrepared = getRestorePrefContactsCountValue();
                    Logger.d("ICloudDataSyncActivity", "restoreContacts getRestorePrefContactsCount:" + contactCountPrepared);
                    mUiUpdater.postRunnable(() -> {
                        long itemSize = mItemAdapter.getItem(0).getSize();
                        String str = SizeFormatter.formatSize(getThemedContext(), itemSize);
                        mItemAdapter.setItemSubtitle(1, getThemedContext().getString(R.string.icloud_data_sync_list_item_contacts_importing_subtitle, Integer.valueOf(0), Integer.valueOf(contactCountPrepared), str));
                        mItemAdapter.setItemState(TYPE_CONTACT, 1);
                        mItemAdapter.notifyDataSetChanged();
                    });
                    // Checking here and on each contact makes the restorer stop soon after the
                    // import is stopped.
                    if (mSyncState == STATE_IMPORT_STOPPED) {
                        restorer.cancel();
                    }
                }

                @Override
                public void onSingleCloudContactRestoreEnd(ContactRestorer restorer, int complete, int total) {
                    Logger.d("ICloudDataSyncActivity", "onSingleCloudContactRestoreEnd ,complete:" + complete + ",total:" + total);
                    if (mSyncState == STATE_IMPORT_STOPPED) {
                        restorer.cancel();
                    } else {
                        updateOneContactRestore(complete, total);
                    }
                }
            };
            new ContactRestorer(getThemedContext(), mContactRestoreCallback).start();
        });
    }

    /**
     * Restarts the import of both types. startDownloadAllType skips any row already in state 3.
     */
    public final void resumeDownloadAllType() {
        startDownloadAllType();
    }

    /**
     * Runs on the sync handler thread after every type has ended. Leftover failures keep the run
     * marked unfinished with its recovery prefs; a clean run marks success and clears them. Photo
     * files written so far are then passed to the media scanner.
     */
    public final void onAllEndHandled() {
        List<Integer> failureList = mCloudItemFailureList;
        if (failureList != null && failureList.size() > 0) {
            Logger.d("ICloudDataSyncActivity", "allEnd: setRestorePrefResult false");
            setRestorePrefResult(false);
        } else {
            Logger.d("ICloudDataSyncActivity", "allEnd: setRestorePrefResult true");
            setRestorePrefResult(true);
            clearRestorePrefs();
        }
        Logger.d("ICloudDataSyncActivity", "allEnd: " + getRestorePrefResult() + " " + getRestorePrefRecoveryItems());
        CheckPointManager.getInstance(getThemedContext()).stop();
        mUiUpdater.sendStateMessage(STATE_IMPORT_COMPLETE);
        StatisticsUtils.recordStep(getThemedContext(), "5.0");
        FileUtils.scanMediaFiles(getThemedContext(), mTempFileList);
    }

    /**
     * Runs on the thread whose request failed. Past the retry limit the whole import is cancelled.
     * Otherwise it rebuilds the request of the same type from the failed request's URL and headers
     * and sends it again.
     */
    public final void retryRequest(Request request, Response response, int requestType) {
        if (!checkIfCanRetry(requestType)) {
            Logger.info("ICloudDataSyncActivity", "retryRequest, checkIfCanRetry false, do not retry. requestType:" + requestType);
            cancelImport2();
            StatisticsUtils.recordStep(getThemedContext(), "5.3x");
            return;
        }
        Logger.info("ICloudDataSyncActivity", "retryRequest, checkIfCanRetry true, retry in 2s later. requestType:" + requestType);
        try {
            // Sleeps for 2 s on the calling thread, an executor thread or the sync handler thread,
            // before resending.
            Thread.sleep(2000L);
        } catch (InterruptedException interruptedException) {
            Logger.w("ICloudDataSyncActivity", "retryRequest, InterruptedException: " + interruptedException);
        }
        switch (requestType) {
            case REQUEST_TYPE_CONTACTS -> sendRequest2(REQUEST_TYPE_CONTACTS);
            // The photo request is rebuilt from the failed request's URL and its contact id
            // header.
            case REQUEST_TYPE_CONTACTS_PHOTO -> sendRequest2(REQUEST_TYPE_CONTACTS_PHOTO, request.url().toString(), request.header("ContactId"));
            case REQUEST_TYPE_PHOTOS_ZONE_INFO -> {
                // With a response, dealWithError reads the server error to decide whether to
                // resend. With no response, the request is resent directly.
                if (response != null) {
                    dealWithError(request, response, REQUEST_TYPE_PHOTOS_ZONE_INFO);
                } else {
                    Logger.w("ICloudDataSyncActivity", "dealWithResponse, REQUEST_TYPE_PHOTOS_ZONE_INFO, response == null, retry");
                    sendRequest2(REQUEST_TYPE_PHOTOS_ZONE_INFO, Boolean.parseBoolean(request.header("needReload")));
                }
            }
            case REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP -> sendRequest2(REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, Boolean.parseBoolean(request.header("needReload")));
            case REQUEST_TYPE_PHOTOS_RECORDS_QUERY -> {
                String startRankStr = request.header(KEY_START_RANK);
                String totalCountStr = request.header(KEY_TOTAL_COUNT);
                String needReloadStr = request.header("needReload");
                int startRank = Integer.parseInt(startRankStr);
                int totalCount = Integer.parseInt(totalCountStr);
                boolean needReload = Boolean.parseBoolean(needReloadStr);
                sendRequest2(REQUEST_TYPE_PHOTOS_RECORDS_QUERY, startRank, totalCount, needReload);
            }
            case REQUEST_TYPE_PAGING_CONTACTS -> {
                String fetchedStr = request.header(KEY_FETCHED);
                String totalStr = request.header(KEY_TOTAL);
                int fetched = Integer.parseInt(fetchedStr);
                int total = Integer.parseInt(totalStr);
                sendRequest2(REQUEST_TYPE_PAGING_CONTACTS, fetched, total);
            }
            case REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP -> sendRequest2(REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, Boolean.parseBoolean(request.header("needReload")));
            case REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY -> {
                String startRankStr = request.header(KEY_START_RANK);
                String totalCountStr = request.header(KEY_TOTAL_COUNT);
                String needReloadStr = request.header("needReload");
                int startRank = Integer.parseInt(startRankStr);
                int totalCount = Integer.parseInt(totalCountStr);
                boolean needReload = Boolean.parseBoolean(needReloadStr);
                sendRequest2(REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY, startRank, totalCount, needReload);
            }
            case REQUEST_TYPE_REFRESH_WEB_AUTH -> sendRequest2(REQUEST_TYPE_REFRESH_WEB_AUTH);
            default -> { }
        }
    }

    /**
     * Full stop. It shuts down the executor, clears retry counts, shows the interrupted UI, and
     * hands the photo files written so far to the media scanner. Recovery prefs are kept so the
     * run can be resumed.
     */
    public final void cancelImport2() {
        Logger.d("ICloudDataSyncActivity", "cancelImport");
        clearResources();
        mRetryCounts.clear();
        mUiUpdater.sendCancelMessage();
        setConnectButtonVisible(true);
        FileUtils.scanMediaFiles(getThemedContext(), mTempFileList);
        CheckPointManager.getInstance(getThemedContext()).stop();
    }

    /**
     * Joins every contact's vCard, saves the text and count in preferences for a later resume,
     * writes the contacts file, and reports contacts as prepared with the file's size on disk.
     */
    public final void saveContactsToVCard() {
        Logger.d("ICloudDataSyncActivity", "saveContactsToVCard ");
        StringBuilder contactVCards = new StringBuilder();
        for (ICloudContact contactInfo : mContactMap.values()) {
            contactVCards.append(ICloudContact.toVCard(getThemedContext(), contactInfo));
        }
        String contactsStr = contactVCards.toString();
        setRestorePrefContacts(contactsStr);
        int contactCount = mContactMap.size();
        setRestorePrefContactsCount(contactCount);
        FileUtils.writeContacts(this, contactsStr);
        sendTypePreparedMessage(TYPE_CONTACT, contactCount, FileUtils.getContactsFileSize(this));
    }

    public final void cancelNotification(Context context) {
        Logger.d("ICloudDataSyncActivity", "cancelNotification: ");
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ICLOUD_NOTIFICATION_ID);
    }

    /**
     * Example: the first failure finds null, stores a counter, increments it to 1 and allows a
     * retry. Failures with counter 1 to 5 are also allowed. With counter 6 the method returns
     * false.
     */
    public final boolean checkIfCanRetry(int requestType) {
        synchronized (mRetryCounts) {
            AtomicInteger atomicInteger = mRetryCounts.get(requestType);
            if (atomicInteger == null) {
                atomicInteger = new AtomicInteger();
                mRetryCounts.put(requestType, atomicInteger);
            } else if (atomicInteger.get() > MAX_REQUEST_RETRY_COUNT) {
                return false;
            }
            Logger.w("ICloudDataSyncActivity", "checkIfCanRetry, request failed, requestType:" + requestType + ", retryCount:" + atomicInteger.get());
            atomicInteger.incrementAndGet();
            return true;
        }
    }

    /**
     * Posts to the sync handler thread, so onCloudItemPreparedHandled never runs in parallel with
     * another prepared or end message.
     */
    public final void sendTypePreparedMessage(int itemType, int totalCount, long totalSize) {
        Message obtainMessage = mDataSyncHandler.obtainMessage(MSG_ID_CLOUD_ITEM_TYPE_PREPARED);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, itemType);
        bundle.putInt(KEY_TOTAL, totalCount);
        bundle.putLong(KEY_TOTAL_SIZE, totalSize);
        obtainMessage.setData(bundle);
        obtainMessage.sendToTarget();
    }

    public final boolean isActivityAlive() {
        return !isFinishing();
    }

    /**
     * Posts a type's import end to the sync handler thread, where onTypeImportEndHandled counts
     * it.
     */
    public final void sendTypeImportEndMessage(int type, boolean success) {
        Message obtainMessage = mDataSyncHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putBoolean(KEY_SUCCESS, success);
        obtainMessage.setData(bundle);
        obtainMessage.what = MSG_ID_CLOUD_ITEM_TYPE_IMPORT_END;
        obtainMessage.sendToTarget();
    }

    /**
     * Shared by onDestroy and cancelImport2. After shutdown, tasks already queued still run but
     * new ones are rejected, so dispatchDownloadPhotoTasks checks isShutdown first. The network
     * listener and receiver are dropped so a later network change does nothing.
     */
    public final void clearResources() {
        Logger.d("ICloudDataSyncActivity", "clear()");
        ExecutorService executorService = mExecutorService;
        if (executorService != null && !executorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        mContactRestoreCallback = null;
        RemainTimeCalculator.getInstance().release();
        clearNetworkListener();
        unregisterNetworkReceiver();
    }

    /**
     * Negative counts are saved as 0.
     */
    public final void setRestorePrefContactsCount(int count) {
        if (count < 0) {
            count = 0;
        }
        PrefUtils.setRestorePrefContactsCount(this, count);
    }

    /**
     * A null string is saved as an empty one.
     */
    public final void setRestorePrefContacts(String str) {
        PrefUtils.setRestorePrefContacts(this, TextUtils.isEmpty(str) ? "" : str);
    }

    /**
     * Shown when the current account has an unfinished run. Continue starts the resume flow
     * according to the network type. Exit starts a fresh full fetch with mLastRestoreState true.
     */
    public final Dialog createContinueImportDialog(Context context) {
        return new AlertDialog.Builder(context).setTitle(context.getString(R.string.icloud_dlg_confirm_continuing_import_title)).setPositiveButton(context.getString(R.string.icloud_dlg_confirm_continuing_import_btn_continue), (dialog, which) -> {
            mHasClickIncompleteDialog = true;
            if (ReachabilityUtils.isWWAN(getThemedContext())) {
                showDialog2(DLG_NETWORK_CHOICE_WITH_EXIT_BUTTON);
            } else if (ReachabilityUtils.isWiFi(getThemedContext())) {
                mLastRestoreState = false;
                startPrepareFromLastTime();
            } else {
                showDialog2(DLG_NETWORK_REQUIRED);
                Logger.w("ICloudDataSyncActivity", "text_menu_btn_import: DLG_NETWORK_REQUIRED.");
            }
            Logger.d("ICloudDataSyncActivity", "createImportingIncompleteDialog onClick, will import failure item last time.");
        }).setNegativeButton(context.getString(R.string.icloud_dlg_btn_exit), (dialog, which) -> {
            mLastRestoreState = true;
            startPrepareAllType();
            Logger.d("ICloudDataSyncActivity", "createImportingIncompleteDialog onClick, will import all items.");
        }).setCancelable(false).create();
    }

    /**
     * Saves the fingerprints as JSON. A null collection saves an empty string, which
     * loadLastFailedItems reads as no saved photos.
     */
    public final void setRestorePrefPhotoItems(Collection collection) {
        String value;
        if (collection == null) {
            value = "";
        } else {
            Logger.info("ICloudDataSyncActivity", "setRestorePrefPhotoItems collection.size()" + collection.size());
            value = ICloudJsonUtils.collectionToJson(collection);
        }
        PrefUtils.setRestorePrefPhotoItems(this, value);
    }

    /**
     * Connect opens wireless settings. Cancel finishes the activity only in the resume flow;
     * otherwise the user stays on this screen.
     */
    public final Dialog createNetworkUnavailableDialog(Context context) {
        return new AlertDialog.Builder(context).setMessage(context.getString(R.string.icloud_dlg_network_unavailable_title)).setPositiveButton(context.getString(R.string.icloud_dlg_network_unavailable_btn_connect), (dialog, which) -> openWirelessSettingsAction()).setNegativeButton(context.getString(R.string.icloud_dlg_btn_cancel), (dialog, which) -> {
            if (mHasClickIncompleteDialog) {
                Activity activity = ICloudDataSyncActivity.this;
                if (activity != null) {
                    activity.finish();
                }
            }
        }).setCancelable(false).create();
    }

    /**
     * Saves the type ids as a JSON array, e.g. [1,2]. A null list saves an empty string, which
     * loadLastFailedItems reads as nothing to resume.
     */
    public final void setRestorePrefRecoveryItems(List list) {
        String value;
        if (list == null) {
            value = "";
        } else {
            value = ICloudJsonUtils.listToJson(list);
            Logger.d("ICloudDataSyncActivity", "setRestorePrefRecoveryItems: " + value);
        }
        PrefUtils.setRestorePrefRecoveryItems(this, value);
    }

    public final boolean isPhotoRestoreSupported() {
        return true;
    }

    @TargetApi(25)
    public final void onPhotoImportDone() {
    }

    /**
     * Receives one of the NETWORK_STATE_ values from NetworkStateReceiver.
     */
    public interface NetworkChangeListener {
        void onNetworkChange(int networkState);
    }

    /**
     * On each connectivity broadcast, maps the active network to Wi-Fi, mobile, other or not
     * connected and passes the value to the current listener. Nothing happens once clearResources
     * has set the listener to null.
     */
    @SuppressLint("MissingPermission")
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                int networkState = NETWORK_STATE_NOT_CONNECTED;
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    networkState = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_STATE_WIFI
                            : activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_STATE_WWAN : NETWORK_STATE_OTHER;
                }
                if (mNetworkListener != null) {
                    mNetworkListener.onNetworkChange(networkState);
                }
            }
        }
    }

    /**
     * Holds the fingerprints waiting for download and their total bytes, hands them to the
     * executor in batches, and compares dispatched with finished tasks to detect the end of the
     * photo import. A fingerprint is polled when dispatched and offered back by a task that fails
     * or finds the import no longer running.
     */
    public class PhotoDownloadQueue {

        /**
         * Sum of queued sizes, set by addPhotoInfo and setFailedPhotoInfo. It is not reduced as
         * downloads finish, so it stays the photo total for the run.
         */
        public long pendingBytes;

        public ConcurrentLinkedDeque<String> pendingFingerprints = new ConcurrentLinkedDeque<>();

        /**
         * Changed only in dispatchDownloadPhotoTasks, which runs on the sync handler thread.
         */
        public int dispatchedCount = 0;

        public AtomicInteger downloadedCount = new AtomicInteger(0);

        /**
         * Incremented by each task that ran while importing, whatever its outcome.
         */
        public AtomicInteger finishedCount = new AtomicInteger(0);

        public PhotoDownloadQueue() {
            mCloudPhotoList = new ConcurrentHashMap<>();
        }

        /**
         * Queues a fingerprint and adds its bytes only the first time it is seen. The map entry is
         * stored when new, and an existing entry is replaced only when its type is 2; otherwise
         * the existing entry stays.
         */
        public final void addPhotoInfo(String fingerprint, ICloudPhoto iCloudPhoto) {
            if (!mCloudPhotoList.containsKey(fingerprint)) {
                Logger.d("ICloudDataSyncActivity", "addPhotoInfo: mPhotoQueue.offer:" + fingerprint);
                pendingFingerprints.offer(fingerprint);
                this.pendingBytes += iCloudPhoto.getSize();
            } else {
                Logger.d("ICloudDataSyncActivity", "addPhotoInfo, already add, skip fingerprint:" + fingerprint);
            }
            if (iCloudPhoto != null) {
                ICloudPhoto photoInQueue = mCloudPhotoList.get(fingerprint);
                if (photoInQueue != null) {
                    if (photoInQueue.getType() == 2) {
                        mCloudPhotoList.put(fingerprint, iCloudPhoto);
                        Logger.info("ICloudDataSyncActivity", "addPhotoInfo, replace to new type:" + iCloudPhoto.getType() + ", iCloudPhoto:" + iCloudPhoto.getId());
                    } else {
                        Logger.info("ICloudDataSyncActivity", "addPhotoInfo, already has a photo with not normal type:" + iCloudPhoto.getType() + ", iCloudPhoto:" + iCloudPhoto.getId());
                    }
                } else {
                    mCloudPhotoList.put(fingerprint, iCloudPhoto);
                    Logger.info("ICloudDataSyncActivity", "addPhotoInfo, add a new photo:" + iCloudPhoto.getId());
                }
            } else {
                Logger.w("ICloudDataSyncActivity", "addPhotoInfo, iCloudPhoto == null!!");
            }
        }

        /**
         * Runs on the sync handler thread, first from startDownloadAllType and then after every
         * finished task. It stops while not importing, refreshes the session every 25 minutes,
         * checks the network rules, and then tops up the in-flight tasks.
         */
        public final void dispatchDownloadPhotoTasks() {
            if (mSyncState != STATE_IMPORTING) {
                Logger.w("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks: not on import, return.");
                return;
            }
            long currentTime = SystemClock.uptimeMillis();
            long diff = currentTime - mLastRefreshTime;
            boolean isDoneDispatch = false;
            if (diff >= ICLOUD_REFRESH_INTERVAL) {
                Logger.d("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks: ICLOUD_REFRESH_INTERVAL");
                // refreshWebAuthInfo
                sendRequest2(REQUEST_TYPE_REFRESH_WEB_AUTH, new Object[]{});
                mLastRefreshTime = currentTime;
            }

            if (!ReachabilityUtils.isReachable(getThemedContext())) {
                Logger.w("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks: ReachabilityUtils.isReachable false return.");
                return;
            }
            // On mobile data, the WWAN preference must allow it. Any other type of network that is
            // not Wi-Fi stops the dispatch.
            if (ReachabilityUtils.isWWAN(getThemedContext())) {
                if (!PrefUtils.isPrefWWANEnabled(getThemedContext())) {
                    Logger.w("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks: PrefUtils.isPrefWWANEnabled false return.");
                    return;
                }
            } else if (!ReachabilityUtils.isWiFi(getThemedContext())) {
                Logger.w("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks: ReachabilityUtils.isWiFi false return.");
                return;
            }
            // Example: 20 dispatched and 17 finished gives 3 in flight. That is below 5, so up to
            // 10 more are polled, for at most 13 in flight.
            int remainDownloadCount = dispatchedCount - finishedCount.get();
            Logger.d("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks begin, remainDownloadCount:" + remainDownloadCount);
            if (remainDownloadCount < DOWNLOAD_THREAD_COUNT_SHRESHOLD) {
                int i = 0;
                while (i < DOWNLOAD_THREAD_COUNT_MAX) {
                    String fingerprint = pendingFingerprints.poll();
                    if (fingerprint != null) {
                        dispatchedCount++;
                        ICloudPhoto iCloudPhoto = mCloudPhotoList.get(fingerprint);
                        Logger.d("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks execute DownloadOnePhoteTask, photo fingerprint:" + fingerprint);
                        if (mExecutorService != null && !mExecutorService.isShutdown()) {
                            mExecutorService.execute(new PhotoDownloadTask(fingerprint, iCloudPhoto));
                            i++;
                            continue;
                        }
                        Logger.d("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks mExecutorService is not alive, break");
                        break;
                    }
                    Logger.d("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks no more photo, break");
                    isDoneDispatch = true;
                    break;
                }
            }
            Logger.d("ICloudDataSyncActivity", "dispatchDownloadPhotoTasks over");
            // The photo end is sent only on a pass that found the queue empty with nothing in
            // flight. Failed tasks offer their fingerprints back, so they keep the queue non-empty
            // until they succeed or reach five failures.
            if (dispatchedCount - finishedCount.get() == 0 && isDoneDispatch) {
                sendTypeImportEndMessage(TYPE_PHOTO, true);
            }
        }

        public long getPendingBytes() {
            return this.pendingBytes;
        }

        /**
         * Starts the photo chain with needReload true on the executor. Used for both fresh and
         * resumed runs.
         */
        public final void requestPhotosZoneInfo() {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d("ICloudDataSyncActivity", "preparePhotoInfo, request(WebAuthInfo.REQUEST_TYPE_PHOTOS_ZONE_INFO)");
                    sendRequest2(REQUEST_TYPE_PHOTOS_ZONE_INFO, new Object[]{Boolean.TRUE});
                }
            });
        }

        /**
         * Resume: keeps only saved fingerprints that are still in the freshly fetched map, and
         * replaces the queue, mCloudPhotoList and pendingBytes with that subset. Fingerprints no
         * longer in the cloud are skipped.
         */
        public final void setFailedPhotoInfo(List<String> fingerprintList) {
            ConcurrentLinkedDeque<String> pendingFingers = new ConcurrentLinkedDeque<>();
            ConcurrentHashMap<String, ICloudPhoto> pendingPhotos = new ConcurrentHashMap<>();
            long totalBytes = 0L;
            for (String fingerprint : fingerprintList) {
                if (!TextUtils.isEmpty(fingerprint)) {
                    ICloudPhoto iCloudPhoto = mCloudPhotoList.get(fingerprint);
                    if (iCloudPhoto != null) {
                        pendingFingers.offer(fingerprint);
                        pendingPhotos.put(fingerprint, iCloudPhoto);
                        totalBytes += iCloudPhoto.getSize();
                    } else {
                        Logger.w("ICloudDataSyncActivity", "setFailedPhotoInfo, ignore photo, maybe is deleted in icloud, iCloudPhoto is null");
                    }
                } else {
                    Logger.w("ICloudDataSyncActivity", "setFailedPhotoInfo, ignore photo, maybe is deleted in icloud, fingerprint is blank");
                }
            }
            Logger.d("ICloudDataSyncActivity", "setFailedPhotoInfo, add " + pendingFingers.size());
            this.pendingFingerprints = pendingFingers;
            mCloudPhotoList = pendingPhotos;
            this.pendingBytes = totalBytes;
        }

        /**
         * Replaces an entry only when its fingerprint is already in the map, so the
         * session-refresh pass cannot add photos during an import.
         */
        public final void updatePhotoInfo(String fingerprint, ICloudPhoto iCloudPhoto) {
            if (mCloudPhotoList.containsKey(fingerprint)) {
                mCloudPhotoList.put(fingerprint, iCloudPhoto);
            }
        }

        /**
         * Downloads one photo, saves it, reports progress, and then triggers the next dispatch. A
         * failed or interrupted download offers its fingerprint back to the queue.
         */
        public class PhotoDownloadTask implements Runnable {
            public final ICloudPhoto photoInfo;
            public final String fingerprint;

            public PhotoDownloadTask(String fingerprint, ICloudPhoto iCloudPhoto) {
                this.photoInfo = iCloudPhoto;
                this.fingerprint = fingerprint;
            }

            /**
             * Saves the body stream to a file named after the created time and records the file
             * for the media scan. Any exception is logged and yields null, which run() counts as a
             * failed download.
             */
            public final File downloadPhotoContent(Response response) {
                if (mSyncState == STATE_IMPORT_STOPPED) {
                    return null;
                }
                String iCloudId = photoInfo.getId();
                String fileName = String.valueOf(photoInfo.getCreatedTime());
                long fileSize = photoInfo.getSize();
                int mediaType = photoInfo.getType();
                long startWriteTime = System.currentTimeMillis();
                InputStream inputStream = null;
                File photoFile = null;
                try {
                    Logger.d("ICloudDataSyncActivity", "handlePhotoContentResponse get the stream, begin write file.");
                    inputStream = response.body().byteStream();
                    photoFile = FileUtils.savePhoto(mediaType, iCloudId, fileName, fileSize, inputStream);
                    if (photoFile != null) {
                        mTempFileList.add(photoFile);
                    }
                } catch (Exception e) {
                    Logger.w("ICloudDataSyncActivity", "downloadPhotoFromResponse, Exception: " + e);
                } finally {
                    StreamUtils.closeQuietly(inputStream);
                }
                Logger.d("ICloudDataSyncActivity", "handlePhotoContentResponse write over, cost: " + (System.currentTimeMillis() - startWriteTime) + "ms");
                return photoFile;
            }

            /**
             * Counts one downloaded photo and its file length, sets the completed size to photo
             * plus contact bytes for the estimate, and posts the progress text and bar. A null
             * file counts as a download of 0 bytes.
             */
            public final void onPhotoDownloaded(File photoFile, long beginTime) {
                if (mSyncState == STATE_IMPORT_STOPPED) {
                    return;
                }
                long fileSize = photoFile == null ? 0L : photoFile.length();
                Logger.d("ICloudDataSyncActivity", "handlePhotoContentResponse: file length=" + fileSize);
                downloadedCount.incrementAndGet();
                mPhotoDownloadedBytes.getAndAdd(fileSize);
                RemainTimeCalculator calculator = RemainTimeCalculator.getInstance();
                if (mCompletedSize != null) {
                    mCompletedSize.getAndSet(mPhotoDownloadedBytes.get() + mContactCompletedBytes.get());
                    calculator.setCompletedSize(mCompletedSize.get());
                }
                mUiUpdater.postRunnable(() -> {
                    int totalPhotoCount;
                    if (mCloudPhotoList != null) {
                        totalPhotoCount = mCloudPhotoList.size();
                    } else {
                        totalPhotoCount = 0;
                    }
                    SizeFormatter.SizeInfo sizeInfo = SizeFormatter.splitSize(getThemedContext(), mCompletedSize.get(), true);
                    if (sizeInfo != null) {
                        mProgressSizeText.setText(sizeInfo.getNumberString() + sizeInfo.getUnitString());
                    }
                    // The adapter returns the percentage as a string, which is parsed for the bar.
                    mProgressBar.setProgress(Integer.parseInt(mItemAdapter.getProgress()));
                    mItemAdapter.setItemTotalCount(TYPE_PHOTO, totalPhotoCount);
                    mItemAdapter.setItemCompleteCount(TYPE_PHOTO, downloadedCount.get());
                    String photoSubtitle = "";
                    // The photo size is read from index 1 when both rows exist, and from index 0
                    // when only one does.
                    if (mItemAdapter.getCount() == 2) {
                        long totalSize = mItemAdapter.getItem(1).getSize();
                        photoSubtitle = SizeFormatter.formatSize(getThemedContext(), totalSize);
                    } else if (mItemAdapter.getCount() == 1) {
                        long totalSize = mItemAdapter.getItem(0).getSize();
                        photoSubtitle = SizeFormatter.formatSize(getThemedContext(), totalSize);
                    }

                    String tempText = getThemedContext().getString(R.string.icloud_data_sync_list_item_photos_importing_subtitle, Integer.valueOf(downloadedCount.get()), Integer.valueOf(totalPhotoCount), photoSubtitle);
                    mItemAdapter.setItemSubtitle(TYPE_PHOTO, tempText);
                    mItemAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void run() {
                // A task that starts while the import is not running offers its fingerprint back
                // and does nothing else, leaving finishedCount unchanged.
                if (mSyncState == STATE_IMPORTING) {
                    long beginTime = System.currentTimeMillis();
                    File photoFile = null;
                    if (photoInfo != null) {
                        // Photos that failed 5 times are no longer downloaded
                        boolean shouldSkip = photoInfo.getFailedCount() >= 5;
                        Logger.d("ICloudDataSyncActivity", "run download mICloudPhoto.getFailedCount() = " + photoInfo.getFailedCount());
                        if (!shouldSkip) {
                            String iCloudId = photoInfo.getId();
                            String downloadUrl = photoInfo.getDownloadUrl();
                            if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(iCloudId)) {
                                Logger.d("ICloudDataSyncActivity", "run: fileSize " + photoInfo.getSize());
                                Logger.d("ICloudDataSyncActivity", "run downloadUrl: " + downloadUrl + ", " + fingerprint);
                                if (mSyncState == STATE_IMPORT_STOPPED) {
                                    return;
                                }
                                WebAuthInfo authInfo = WebAuthInfo.photoContentRequest(getThemedContext(), downloadUrl);
                                Response response = executeRequest(authInfo.getRequest());
                                // Only a 2xx response with a body, and then only status 200, is
                                // saved. Every other outcome leaves photoFile null.
                                if (response != null && response.isSuccessful()) {
                                    ResponseBody body = response.body();
                                    if (body != null) {
                                        if (response.code() == 200) {
                                            photoFile = downloadPhotoContent(response);
                                        }
                                        try {
                                            body.close();
                                        } catch (Exception e) {
                                            Logger.w("ICloudDataSyncActivity", "responseBody.close() failed." + e);
                                        }
                                    }
                                }
                                StreamUtils.closeQuietly(response);
                                // mPhotoRestoreSupported is set from isPhotoRestoreSupported in
                                // onCreate.
                                if (mPhotoRestoreSupported) {
                                    long createDate = photoInfo.getCreatedTime();
                                    setFileLastModified2(photoFile, createDate);
                                }
                            }
                        }
                        if (photoFile != null) {
                            // A photo finished after a stop is offered back and not counted, so a
                            // resume downloads it again.
                            if (mSyncState == STATE_IMPORTING) {
                                onPhotoDownloaded(photoFile, beginTime);
                                Logger.d("ICloudDataSyncActivity", "run download success, " + fingerprint);
                            } else {
                                Logger.w("ICloudDataSyncActivity", "run download complete, but stopped, mSyncState:" + mSyncState);
                                pendingFingerprints.offer(fingerprint);
                            }
                        } else if (!shouldSkip) {
                            photoInfo.increaseFailedCount();
                            pendingFingerprints.offer(fingerprint);
                            Logger.info("ICloudDataSyncActivity", "run download failed, add to queue again. mFingerprint:" + fingerprint);
                        } else {
                            Logger.w("ICloudDataSyncActivity", "run download failed 5 times, ignore:" + fingerprint);
                        }
                    } else {
                        // A task without metadata still counts as one downloaded photo of 0 bytes,
                        // so it does not block the end check.
                        onPhotoDownloaded(null, beginTime);
                    }
                    // Counting the task as finished before sending the dispatch message lets the
                    // next pass see the lower in-flight number.
                    finishedCount.getAndIncrement();
                    mDataSyncHandler.sendEmptyMessage(DISPATCH_DOWNLOAD_PHOTO_TASKS);
                } else {
                    Logger.w("ICloudDataSyncActivity", "run download mSyncState:" + mSyncState);
                    pendingFingerprints.offer(fingerprint);
                }
                // Saved after every task, whatever the outcome, so the preference follows the
                // queue.
                setRestorePrefPhotoItems(pendingFingerprints);
            }
        }
    }

    /**
     * Sends every view change through one main-thread handler. Message 0 shows photos importing, 1
     * shows the interrupted state, and 2 applies the state in arg1.
     */
    public class UiUpdater {
        public Handler mHandler = new UiMessageHandler(this);

        public final void sendCancelMessage() {
            mHandler.sendEmptyMessage(1);
        }

        /**
         * Sets IMPORT_STOPPED so running work stops, marks each supported row with state 2, and
         * sends a state message that applies the interrupted texts afterwards.
         */
        public final void showInterruptedState() {
            mSyncState = STATE_IMPORT_STOPPED;
            sendStateMessage(STATE_IMPORT_STOPPED);
            for (Integer type : mCloudItemSupportList) {
                mItemAdapter.setItemState(type, 2);
            }
            mItemAdapter.notifyDataSetChanged();
        }

        public final void showPhotosImporting() {
            int totalPhotoCount = mCloudPhotoList.size();
            Logger.d("ICloudDataSyncActivity", "MSG_ID_PHOTOS_IMPORTING");
            String photoSubtitle;
            if (mItemAdapter.getCount() == 2) {
                long totalSize = mItemAdapter.getItem(1).getSize();
                photoSubtitle = SizeFormatter.formatSize(getThemedContext(), totalSize);
            } else if (mItemAdapter.getCount() == 1) {
                long totalSize = mItemAdapter.getItem(0).getSize();
                photoSubtitle = SizeFormatter.formatSize(getThemedContext(), totalSize);
            } else {
                photoSubtitle = "";
            }
            mItemAdapter.setItemSubtitle(TYPE_PHOTO, getThemedContext().getString(R.string.icloud_data_sync_list_item_photos_importing_subtitle, Integer.valueOf(0), Integer.valueOf(totalPhotoCount), photoSubtitle));
            mItemAdapter.setItemState(TYPE_PHOTO, 1);
            mItemAdapter.notifyDataSetChanged();
        }

        /**
         * Applies the screen for IMPORTING, IMPORT_STOPPED or IMPORT_COMPLETE; other values change
         * nothing. In both the stopped and complete states the button shows Complete, which then
         * exits through exitOrLaunchPhoneClone2.
         */
        public final void applyStateUi(int state) {
            long currentComplete = 0L;
            if (state == STATE_IMPORTING) {
                mSyncState = STATE_IMPORTING;
                mItemAdapter.enterImportMode();
                showProgressView();
                mCenterTipsText.setVisibility(View.GONE);
                mImportButton.setText(getThemedContext().getString(R.string.icloud_data_sync_btn_stop));
            } else if (state == STATE_IMPORT_STOPPED) {
                long completeSizeValue = mCompletedSize != null ? mCompletedSize.get() : currentComplete;
                mMainTitle.setVisibility(View.VISIBLE);
                mMainTitle.setText(getThemedContext().getString(R.string.icloud_data_sync_import_interrupted));
                String completedSizeStr = SizeFormatter.formatSize(getThemedContext(), completeSizeValue);
                mSubTitle.setText(getThemedContext().getString(R.string.icloud_data_sync_subtitle_import_interrupted, completedSizeStr));
                mImportButton.setEnabled(true);
                mImportButton.setText(getThemedContext().getString(R.string.icloud_data_sync_btn_complete));
            } else if (state == STATE_IMPORT_COMPLETE) {
                RemainTimeCalculator.getInstance().finish();
                mSyncState = STATE_IMPORT_COMPLETE;
                mImportButton.setEnabled(true);
                mImportButton.setText(getThemedContext().getString(R.string.icloud_data_sync_btn_complete));
                mConnectButton.setVisibility(View.GONE);
                mMainTitle.setVisibility(View.VISIBLE);
                mMainTitle.setText(getThemedContext().getString(R.string.icloud_data_sync_import_complete));
                if (mCompletedSize != null) {
                    currentComplete = mCompletedSize.get();
                }
                Logger.d("ICloudDataSyncActivity", "completeSizeValue: " + currentComplete);
                String completedSizeStr = SizeFormatter.formatSize(getThemedContext(), currentComplete);
                mSubTitle.setText(getThemedContext().getString(R.string.icloud_data_sync_subtitle_import_complete, completedSizeStr));
                showImportComplete(completedSizeStr);
                notifySuccess();
            }
        }

        public final void sendPhotosImportingMessage() {
            mHandler.sendEmptyMessage(0);
        }

        public final void postRunnable(Runnable runnable) {
            mHandler.post(runnable);
        }

        public final void sendStateMessage(int state) {
            mHandler.obtainMessage(2, state, 0).sendToTarget();
        }
    }

    /**
     * Created through Handler's constructor without a looper, so it uses the looper of the thread
     * that builds UiUpdater, the main thread in onCreate.
     */
    public static class UiMessageHandler extends Handler {
        public UiUpdater mUpdater;

        public UiMessageHandler(UiUpdater uiUpdater) {
            mUpdater = uiUpdater;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UiUpdater uiUpdater = mUpdater;
            if (uiUpdater != null) {
                switch (msg.what) {
                    case 0 -> uiUpdater.showPhotosImporting();
                    case 1 -> uiUpdater.showInterruptedState();
                    case 2 -> uiUpdater.applyStateUi(msg.arg1);
                    default -> { }
                }
            }
        }
    }

    /**
     * Runs on the looper passed in from onCreate's HandlerThread. Each message calls one activity
     * method, so the prepared and end bookkeeping and photo dispatch run one at a time.
     */
    public static class SyncMessageHandler extends Handler {
        public ICloudDataSyncActivity mActivity;

        public SyncMessageHandler(Looper looper, ICloudDataSyncActivity dataSyncActivity) {
            super(looper);
            mActivity = dataSyncActivity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity != null) {
                switch (msg.what) {
                    case MSG_ID_CLOUD_ITEM_TYPE_PREPARED -> {
                        Logger.d("ICloudDataSyncActivity", "DataSyncHandler  handleMessage  MSG_ID_CLOUD_ITEM_TYPE_PREPARED");
                        Bundle data = msg.getData();
                        int type = data.getInt(KEY_TYPE);
                        int total = data.getInt(KEY_TOTAL);
                        long size = data.getLong(KEY_TOTAL_SIZE);
                        mActivity.onCloudItemPreparedHandled(type, total, size);
                    }
                    case DISPATCH_DOWNLOAD_PHOTO_TASKS -> {
                        Logger.d("ICloudDataSyncActivity", "DataSyncHandler  handleMessage  DISPATCH_DOWNLOAD_PHOTO_TASKS");
                        mActivity.mPhotoQueue.dispatchDownloadPhotoTasks();
                    }
                    case MSG_ID_CLOUD_ITEM_TYPE_IMPORT_END -> {
                        Logger.d("ICloudDataSyncActivity", "DataSyncHandler  handleMessage  MSG_ID_IMPORT_END");
                        Bundle data2 = msg.getData();
                        int type2 = data2.getInt(KEY_TYPE);
                        // A missing success flag counts as success.
                        boolean success = data2.getBoolean(KEY_SUCCESS, true);
                        mActivity.onTypeImportEndHandled(type2, success);
                    }
                    case MSG_ID_ALL_IMPORT_END -> {
                        Logger.d("ICloudDataSyncActivity", "DataSyncHandler  handleMessage  MSG_ID_ALL_IMPORT_END");
                        mActivity.onAllEndHandled();
                    }
                    case MSG_ID_IMPORT_STOP -> {
                        Logger.d("ICloudDataSyncActivity", "DataSyncHandler  handleMessage  MSG_ID_IMPORT_STOP");
                        StatisticsUtils.recordStep(mActivity.getThemedContext(), "5.2x");
                        mActivity.cancelImport2();
                    }
                    default -> { }
                }
            }
        }
    }
}
