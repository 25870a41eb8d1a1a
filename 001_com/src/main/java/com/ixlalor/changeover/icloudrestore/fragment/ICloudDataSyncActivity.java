/*
 * Fetches contacts and photos from a cloud account, lets the user pick which types to import, then
 * restores the contacts and downloads the photos while showing progress. Requests run mostly on a
 * fixed four-thread pool and block: sendRequest executes a request and hands the response to
 * dispatchResponse, whose handlers parse the JSON and chain the next request (contact pages, zone
 * list, screenshot lookup, all-photos lookup, record pages) on the same thread. Prepared and
 * import-end events go as messages to DataSyncHandler on its own HandlerThread, which counts types
 * against mCloudItemSupportList. MessageDispatcher posts every view change to the main thread.
 * mSyncState gates requests, downloads and UI updates, and the selected types, pending photo
 * fingerprints and contact vCard are saved through SessionStore so a failed run can resume for the
 * same account.
 */
package com.ixlalor.changeover.icloudrestore.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import shared.app.changeover.icloud.adapter.SyncListAdapter;
import shared.app.changeover.icloud.contacts.ContactRestoreListener;
import shared.app.changeover.icloud.contacts.ContactRestorer;
import shared.app.changeover.icloud.model.ContactInfo;
import shared.app.changeover.icloud.model.ListItem;
import shared.app.changeover.icloud.model.PhotoInfo;
import shared.app.changeover.icloud.model.RequestBuilder;
import shared.app.changeover.icloud.model.SyncProgress;
import shared.app.changeover.icloud.utils.AccountStore;
import shared.app.changeover.icloud.utils.Analytics;
import shared.app.changeover.icloud.utils.CookieStore;
import shared.app.changeover.icloud.utils.FileUtils2;
import shared.app.changeover.icloud.utils.JsonUtils;
import shared.app.changeover.icloud.utils.NetworkUtils;
import shared.app.changeover.icloud.utils.SessionStore;
import shared.app.changeover.icloud.utils.SizeFormatter;
import shared.app.changeover.icloud.utils.TransferManager;
import shared.app.changeover.icloud.utils.ViewFactory;
import com.oplus.backuprestore.common.utils.Logger;
import shared.app.widget.dialog.DialogHelper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlalor.backuprestore.R;
import com.ixlalor.changeover.OPChangeOverMainActivity;
import com.ixlalor.lib.widget.button.OPButton;
import com.ixlalor.oneplus.utils.CheckUtils;
import com.ixlalor.oneplus.widget.BGAProgressBar;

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
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Implements SyncProgress.ProgressListener so that startDownloadAll can register this activity and
 * receive remaining-time updates in onRemainingTimeChanged. Most fields are public and are reached
 * from the nested handler, dispatcher and queue classes and from pool threads, so counters are
 * atomics and shared lists are copy-on-write, letting them be read and changed from those threads.
 */
public class ICloudDataSyncActivity extends ICloudBaseActivity implements SyncProgress.ProgressListener {

    private static final String TAG = "ICloudDataSyncActivity";

    // Messages handled by DataSyncHandler
    private static final int MSG_ID_CLOUD_ITEM_TYPE_PREPARED = 0;
    private static final int DISPATCH_DOWNLOAD_PHOTO_TASKS   = 1;
    private static final int MSG_ID_IMPORT_END               = 2;
    private static final int MSG_ID_ALL_IMPORT_END           = 3;
    private static final int MSG_ID_IMPORT_STOP              = 4;

    /**
     * Request type codes passed to sendRequest, dispatchResponse and retryRequest; they also key
     * mRetryMap, so each type has its own retry counter. dispatchResponse has no case for
     * REQUEST_TYPE_PHOTO_CONTENT, so such a response only clears its retry count.
     */
    private static final int REQUEST_TYPE_CONTACTS                                      = 6;
    private static final int REQUEST_TYPE_CONTACTS_PHOTO                                = 7;
    private static final int REQUEST_TYPE_PHOTOS_ZONE_INFO                              = 8;
    private static final int REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP            = 9;
    private static final int REQUEST_TYPE_PHOTOS_RECORDS_QUERY                          = 10;
    private static final int REQUEST_TYPE_PHOTO_CONTENT                                 = 11;
    private static final int REQUEST_TYPE_PAGING_CONTACTS                               = 15;
    private static final int REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP = 16;
    private static final int REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY               = 17;
    private static final int REQUEST_TYPE_REFRESH_WEB_AUTH                              = 18;

    /**
     * Cloud item types held in mCloudItemSupportList, mCloudItemFailureList and the saved recovery
     * list, and passed to the adapter's item setters; the rows built by buildListItems put
     * contacts at position 0 and photos at position 1.
     */
    private static final int TYPE_CONTACT = 1;
    private static final int TYPE_PHOTO   = 2;

    /**
     * View references looked up in initViews; they are changed from the main thread, either in
     * click handlers or in runnables posted through MessageDispatcher.
     */
    public       TextView        mSubtitleView;
    public       TextView        mTipsView;
    public       OPButton        mImportButton;
    public       OPButton        mConnectButton;
    /**
     * Built on the first postSyncNotification call and reused for every later one.
     */
    public       Notification    mNotification;
    /**
     * Unit strings loaded in onCreate and passed to SizeFormatter.formatRemainTime when the
     * remaining time changes.
     */
    public       String[]        mRemainTimeStrArray;
    /**
     * Both dialogs are kept so onResume can dismiss them before it repeats the network check on
     * the resume path.
     */
    public       Dialog          mWwanConfirmDialog;
    public       Dialog          mNetworkUnavailableDialog;
    public       View            mLargeTextGroupView;
    public       View            mProgressViewContainer;
    public       View            mSuccessUIContainer;
    public       TextView        mProgressSizeView;
    public       TextView        mRemainValue;
    public       TextView        mSuccessSummary;
    public       BGAProgressBar  mProgressBar;
    public NetworkStateReceiver  mNetworkStateReceiver;
    public ContactRestoreListener mContactRestoreListener;
    public NetworkChangeListener mNetworkChangeListener;
    /**
     * Sync phase read by every thread: 0 after creation, 1 while item info loads, 2 once every
     * type is prepared, 4 while importing, 5 after a stop, 6 after completion; openICloudMainStep
     * sets 3 or 5 when leaving. executeRequest sends nothing in 5 or 6, photo tasks download only
     * in 4, and list rows can be toggled only up to 3.
     */
    public int                   mSyncState;
    /**
     * Uptime in milliseconds of the last web-auth refresh; dispatchDownloadPhotoTasks sends a new
     * refresh once 1500000 ms (25 minutes) have passed since this value.
     */
    public long         mLastRefreshTime;
    /**
     * Set when the user picks continue in the incomplete-import dialog; onItemPrepared then starts
     * downloading as soon as all types are prepared instead of waiting for the import button, and
     * onResume uses it to repeat the network check.
     */
    public boolean mHasClickIncompleteDialog;
    /**
     * True for a fresh run, false when resuming a failed one. The photo handlers read it at the
     * end of their chain: true reports the fetched photos as prepared, false calls
     * loadLastFailedItems to rebuild the queue and contacts from saved preferences.
     */
    public boolean      mLastRestoreState;
    /**
     * Copied from shouldKeepFileTimestamp in onCreate; when true each downloaded photo file gets
     * the photo's creation time as its last-modified time.
     */
    public boolean mKeepFileTimestamp;
    /**
     * Read once in onCreate; decides in openPhoneCloneMain whether leaving returns to the main
     * screen or ends the setup flow.
     */
    public boolean mChangeOverFromSetupWizard;
    public       OkHttpClient    mHttpClient;
    /**
     * Handler on the background HandlerThread started in onCreate; prepared, import-end, stop and
     * photo-dispatch messages all go through it, so those steps run one at a time on that thread.
     */
    public Handler mDataSyncHandler;
    /**
     * Photos keyed by fingerprint. The PhotoDownloadQueue constructor creates it and
     * setFailedPhotoInfo replaces it wholesale, so code that keeps a local reference across those
     * calls sees the old map.
     */
    public ConcurrentHashMap<String, PhotoInfo> mCloudPhotosMap;
    /**
     * Contacts keyed by the record name from the contacts JSON; filled by the page handlers and
     * turned into one vCard by saveContactsToVCard once every photo response is counted.
     */
    public ConcurrentHashMap<String, ContactInfo> mCloudContactsMap;
    /**
     * Fixed pool of four threads that runs the blocking request chains, contact restore and photo
     * downloads; clear shuts it down, and dispatchDownloadPhotoTasks stops handing out tasks once
     * it is shut down.
     */
    public ExecutorService       mExecutorService;
    /**
     * Number of contact photo requests answered or skipped; created lazily in
     * onContactPhotoCompleted and compared with the contact count to detect the last one.
     */
    public AtomicInteger            mContactPhotoResponseCount;
    /**
     * Running byte totals: photoBytes grows by each saved file's length, contactBytes holds the
     * latest restored-contact estimate, and completedBytes is their sum passed to SyncProgress and
     * shown in the progress view.
     */
    public AtomicLong photoBytes;
    public AtomicLong contactBytes;
    /**
     * Counters of types prepared and types finished importing; each is compared with
     * mCloudItemSupportList.size() to detect the last type, and each is created lazily on first
     * use.
     */
    public AtomicInteger preparedItemCount;
    public AtomicInteger importedItemCount;
    public AtomicLong completedBytes;
    /**
     * contactSize and photoSize hold the latest prepared size of each type, and totalSize adds
     * each prepared size as it arrives; in state 2 a list click replaces totalSize with the
     * checked rows' size, and startImport treats zero as nothing to transfer.
     */
    public AtomicLong contactSize;
    public AtomicLong photoSize;
    public AtomicLong totalSize;
    /**
     * Owns the pending fingerprint queue and its byte total; onCreate builds it before any
     * photo-map use, since its constructor creates mCloudPhotosMap.
     */
    public PhotoDownloadQueue   mPhotoQueueDispatcher;
    /**
     * Posts UI work and state changes to the main thread through DispatcherHandler.
     */
    public MessageDispatcher mMessageDispatcher;
    public       SyncListAdapter mAdapter;
    public       ListView        mListView;
    public       TextView        mTitleView;
    /**
     * Retry counters per request type, guarded by synchronizing on the map itself because
     * SparseArray does no locking of its own.
     */
    public final SparseArray<AtomicInteger> mRetryMap            = new SparseArray<>();
    /**
     * Types taking part in the current run; its size is the target for both the prepared and the
     * imported counters.
     */
    public List<Integer>                  mCloudItemSupportList          = new CopyOnWriteArrayList<>();
    /**
     * Types selected for import that have not yet ended successfully; it is saved as the recovery
     * list whenever a type succeeds, and a non-empty list at the end keeps the run marked
     * unfinished so it can be resumed.
     */
    public List<Integer>                  mCloudItemFailureList          = new CopyOnWriteArrayList<>();
    /**
     * Every photo file saved during the run; handed to FileUtils2.scanMediaFiles when the import
     * ends or is cancelled.
     */
    public List<File>           mDownloadedFiles      = new CopyOnWriteArrayList<>();

    /**
     * Receives the network type computed by NetworkStateReceiver: 0 Wi-Fi, 1 mobile, 2 other, 3
     * not connected.
     */
    public interface NetworkChangeListener {
        void onNetworkChanged(int networkType);
    }

    /**
     * Runs on the background looper passed in by onCreate and turns message codes into calls on
     * the activity; the Bundle keys it reads match those written by sendItemPrepared and
     * sendImportEnd.
     */
    public static class DataSyncHandler extends Handler {
        public ICloudDataSyncActivity mActivity;

        public DataSyncHandler(Looper looper, ICloudDataSyncActivity activity) {
            super(looper);
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null == mActivity) {
                return;
            }
            if (null == mActivity) {
                return;
            }
            switch (msg.what) {
                case MSG_ID_CLOUD_ITEM_TYPE_PREPARED:
                    Logger.d(TAG, "DataSyncHandler  handleMessage  MSG_ID_CLOUD_ITEM_TYPE_PREPARED");
                    Bundle countData = msg.getData();
                    int cloudType = countData.getInt("type");
                    int count = countData.getInt("total");
                    long size = countData.getLong("size");
                    mActivity.onItemPrepared(cloudType, count, size);
                    break;
                case DISPATCH_DOWNLOAD_PHOTO_TASKS:
                    Logger.d(TAG, "DataSyncHandler  handleMessage  DISPATCH_DOWNLOAD_PHOTO_TASKS");
                    // Dispatching runs on this thread, so inFlightCount, which only
                    // dispatchDownloadPhotoTasks changes, is updated by one thread at a time.
                    mActivity.mPhotoQueueDispatcher.dispatchDownloadPhotoTasks();
                    break;
                case MSG_ID_IMPORT_END:
                    Logger.d(TAG, "DataSyncHandler  handleMessage  MSG_ID_IMPORT_END");
                    Bundle dataEnd = msg.getData();
                    int typeEnd = dataEnd.getInt("type");
                    // A message without a success key counts as a success.
                    boolean success = dataEnd.getBoolean("success", true);
                    mActivity.onTypeImportEnd(typeEnd, success);
                    break;
                case MSG_ID_ALL_IMPORT_END:
                    Logger.d(TAG, "DataSyncHandler  handleMessage  MSG_ID_ALL_IMPORT_END");
                    mActivity.allEnd();
                    break;
                // This stop comes only from the delayed message scheduled by the network listener;
                // removing that message before it fires cancels the stop.
                case MSG_ID_IMPORT_STOP:
                    Logger.d(TAG, "DataSyncHandler  handleMessage  MSG_ID_IMPORT_STOP");
                    Analytics.recordStep(mActivity.getHybridContext(), "5.2x");
                    mActivity.cancelImport();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes main-thread message codes to the MessageDispatcher: 0 shows photos as importing, 1
     * stops the run, 2 applies the state carried in arg1.
     */
    public static class DispatcherHandler extends Handler {
        public ICloudDataSyncActivity.MessageDispatcher mDispatcher;

        /**
         * Uses the no-argument Handler constructor, so it binds to the looper of the constructing
         * thread; MessageDispatcher is created in onCreate, which puts this handler on the main
         * thread.
         */
        public DispatcherHandler(ICloudDataSyncActivity.MessageDispatcher dispatcher) {
            this.mDispatcher = dispatcher;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mDispatcher != null) {
                switch (msg.what) {
                    case 0:
                        mDispatcher.showPhotosImporting();
                        break;
                    case 1:
                        mDispatcher.showStopped();
                        break;
                    case 2:
                        mDispatcher.applyState(msg.arg1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the two fixed rows the adapter starts with: contacts at position 0 and photos at
     * position 1, both unchecked, not prepared and in state 1, each with a subtitle of 0 items and
     * a formatted size of 0. Rows cannot be toggled until showItemPrepared marks them prepared.
     */
    public final List<ListItem> buildListItems() {
        List<ListItem> items = new CopyOnWriteArrayList<>();
        for (int index = 0; index < 2; index++) {
            ListItem item = null;
            if (index == 0) {
                item = new ListItem();
                item.setType(TYPE_CONTACT);
                item.setTitle(getHybridContext().getString(R.string.icloud_data_sync_list_item_contacts));
                item.setSubtitle(getHybridContext().getString(R.string.icloud_data_sync_list_item_contacts_subtitle, 0, SizeFormatter.formatSize(getHybridContext(), 0L)));
                item.setIconRes(R.drawable.oneplus_ic_contact);
                item.setChecked(false);
                item.setState(1);
                item.setPrepared(false);
            } else if (index == 1) {
                item = new ListItem();
                item.setType(TYPE_PHOTO);
                item.setTitle(getHybridContext().getString(R.string.icloud_data_sync_list_item_photos));
                item.setSubtitle(getHybridContext().getString(R.string.icloud_data_sync_list_item_photos_subtitle, 0, SizeFormatter.formatSize(getHybridContext(), 0L)));
                item.setIconRes(R.drawable.oneplus_ic_image);
                item.setChecked(false);
                item.setState(1);
                item.setPrepared(false);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Stops background work: shuts down the pool (tasks already submitted still run, as
     * ExecutorService.shutdown allows), drops the contact restore listener, releases the
     * SyncProgress singleton, detaches the network listener and unregisters the receiver. Called
     * from cancelImport and onDestroy.
     */
    public final void clear() {
        Logger.d(TAG, "clear()");
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            mExecutorService.shutdown();
        }
        mContactRestoreListener = null;
        SyncProgress.getInstance().release();
        clearNetworkChangeListener();
        tryUnregisterNetworkReceiver();
    }

    /**
     * Stops an import from any thread: clears background work and retry counts, marks the run
     * stopped on the main thread, returns to the large text view with the connect button hidden,
     * scans files already saved so they show up in media, and stops the transfer manager.
     */
    public final void cancelImport() {
        Logger.d(TAG, "cancelImport");
        this.clear();
        this.mRetryMap.clear();
        this.mMessageDispatcher.postStopped();
        this.resetToLargeTextView(true);
        FileUtils2.scanMediaFiles(this.getHybridContext(), this.mDownloadedFiles);
        TransferManager.getInstance(this.getHybridContext()).stop();
    }

    /**
     * Returns whether a failed request of this type may be sent again and counts the attempt. A
     * new counter starts at 0 and is raised to 1; later calls refuse once the stored count is
     * above 5. Trace: failures one to six return true as the count goes 1 to 6, and the seventh
     * finds 6 and returns false.
     */
    public final boolean canRetry(int requestType) {
        synchronized (mRetryMap) {
            AtomicInteger countObj = this.mRetryMap.get(requestType);
            if (countObj == null) {
                countObj = new AtomicInteger();
                this.mRetryMap.put(requestType, countObj);
            } else if (countObj.get() > 5) {
                return false;
            }
            Logger.error(TAG, "checkIfCanRetry, request failed, requestType:" + requestType + ", retryCount:" + countObj.get());
            countObj.incrementAndGet();
            return true;
        }
    }

    /**
     * Stores null for the type, so the next failure in canRetry starts a fresh counter;
     * dispatchResponse calls this after every response whose handler did not throw.
     */
    public final void clearRetryCount(int requestType) {
        synchronized (mRetryMap) {
            this.mRetryMap.put(requestType, null);
        }
    }

    /**
     * Decides what to do with a failed zone-info response. For a JSON error body, any server error
     * code except ACCESS_DENIED and INCORRECT_PCS_KEY sends the zone request again with the same
     * reload flag; those two codes end photo loading instead, reporting zero photos when reloading
     * in a fresh run. A non-JSON body is only logged, and the body is closed in every case.
     */
    public final void handleErrorResponse(Request request, Response response, int type) {
        ResponseBody responseBody = null;
        try {
            if (response != null) {
                responseBody = response.body();
            } else {
                Logger.error(TAG, "dealWithError, response is null, return");
            }
            if (responseBody != null) {
                int statusCode = response.code();
                MediaType contentType = responseBody.contentType();
                String subType = "(None)";
                if (contentType != null) {
                    subType = contentType.subtype();
                }

                Logger.d(TAG, "dealWithError:" + response.request().url().toString() + "," + statusCode + "," + subType);
                // The needReload header of the failed request tells whether this was the normal
                // queueing fetch or a refresh-triggered one.
                if (type == REQUEST_TYPE_PHOTOS_ZONE_INFO && "json".equals(subType)) {
                    boolean reload = Boolean.parseBoolean(request.header("needReload"));
                    String serverErrorCode = JsonUtils.getServerErrorCode(JsonUtils.parseJsonObject(responseBody.string()));
                    if (!"ACCESS_DENIED".equals(serverErrorCode) && !"INCORRECT_PCS_KEY".equals(serverErrorCode)) {
                        sendRequest(REQUEST_TYPE_PHOTOS_ZONE_INFO, new Object[]{Boolean.valueOf(reload)});
                    } else {
                        Logger.d(TAG, "dealWithError REQUEST_TYPE_PHOTOS_ZONE_INFO serverErrorCode:" + serverErrorCode);
                        if (reload && this.mLastRestoreState) {
                            this.sendItemPrepared(TYPE_PHOTO, 0, 0L);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (responseBody != null) {
                try {
                    responseBody.close();
                } catch (Exception exceptionClose) {
                    exceptionClose.printStackTrace();
                    Logger.error(TAG, "responseBody.close() failed.");
                }
            }
        }
    }

    /**
     * Resume path after the user agrees to continue a failed import: restarts the transfer
     * manager, marks loading and fetches only photo info. Callers clear mLastRestoreState first,
     * so the photo handlers end in loadLastFailedItems, which restores both photos and contacts
     * from saved preferences instead of fetching contacts again.
     */
    public final void startPrepareAllItemsFromLastTime() {
        Logger.d(TAG, "startPrepareAllItemsFromLastTime mSyncState:" + this.mSyncState);
        TransferManager.getInstance(getHybridContext()).start();
        this.mSyncState = 1;
        this.mPhotoQueueDispatcher.preparePhotoInfo();
    }

    /**
     * Single entry for every response made through sendRequest, running on the thread that sent
     * it. A null or non-2xx response goes to retryRequest unless the activity is finishing; a 2xx
     * body is read in full and passed to the handler for its type, which may itself send the next
     * request on this same thread before this method returns.
     */
    public final void dispatchResponse(Request request, Response response, int requestType) {
        if (null == response || !response.isSuccessful()) {
            if (!this.isActivityAlive()) {
                return;
            }
            this.retryRequest(request, response, requestType);
            return;
        }

        ResponseBody responseBody = null;
        try {
            responseBody = response.body();
            if (null != responseBody) {
                int statusCode = response.code();
                MediaType contentType = responseBody.contentType();
                String subType = "(None)";
                if (contentType != null) {
                    subType = contentType.subtype();
                }

                Logger.info(TAG, "dealWithResponse:" + response.request().url().toString()
                        + "," + statusCode + "," + subType);
                switch (requestType) {
                    case REQUEST_TYPE_CONTACTS:
                        handleContactsResponse(response, statusCode, subType, responseBody.string());
                        break;
                    case REQUEST_TYPE_CONTACTS_PHOTO:
                        // Contact photos are read as raw bytes; every other type is read as text.
                        handleContactPhotoResponse(response, statusCode, subType, responseBody.bytes());
                        break;
                    case REQUEST_TYPE_PHOTOS_ZONE_INFO:
                        handlePhotosZonesResponse(response, statusCode, subType, responseBody.string());
                        break;
                    case REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP:
                        handlePhotosIndexLookupResponse(response, statusCode, subType, responseBody.string());
                        break;
                    case REQUEST_TYPE_PHOTOS_RECORDS_QUERY:
                        handlePhotosRecordsResponse(response, statusCode, subType, responseBody.string());
                        break;
                    case REQUEST_TYPE_PAGING_CONTACTS:
                        handlePagingContactsResponse(response, statusCode, subType, responseBody.string());
                        break;
                    case REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP:
                        handleScreenshotIndexResponse(response, statusCode, subType, responseBody.string());
                        break;
                    case REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY:
                        handleScreenshotRecordsResponse(response, statusCode, subType, responseBody.string());
                        break;
                    case REQUEST_TYPE_REFRESH_WEB_AUTH:
                        handleRefreshAuthResponse(response, statusCode, responseBody.string());
                        break;
                    default:
                        break;
                }
            }
            // Reached only when the handler did not throw, so a successful parse resets the retry
            // budget for this type.
            this.clearRetryCount(requestType);
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.error(TAG, "dealWithResponse failed, retry, requestType:" + requestType);
            // An IOException while reading the body is treated like a failed request and retried
            // with the same arguments.
            this.retryRequest(request, response, requestType);
        } finally {
            if (null != responseBody) {
                try {
                    responseBody.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    Logger.error(TAG, "responseBody.close() failed.");
                }
            }
        }
    }

    /**
     * Rebuilds the failed request's arguments from its own headers and sends it again after a
     * blocking 2 s sleep on the current thread; once canRetry refuses, the whole import is
     * cancelled. Paging and record requests carry startRank, totalCount and needReload, or fetched
     * and total, as headers, which is what lets a retry resume at the same page.
     */
    public final void retryRequest(Request request, Response response, int requestType) {
        if (!canRetry(requestType)) {
            Logger.info(TAG, "retryRequest, checkIfCanRetry false, do not retry. requestType:" + requestType);
            cancelImport();
            Analytics.recordStep(getHybridContext(), "5.3x");
            return;
        }
        Logger.info(TAG, "retryRequest, checkIfCanRetry true, retry in 2s later. requestType:" + requestType);
        try {
            // The sleep blocks whichever thread sent the request, usually a pool worker; an
            // interrupt only ends the wait early and the retry still goes out.
            Thread.sleep(2000L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        switch (requestType) {
            case REQUEST_TYPE_CONTACTS:
                sendRequest(REQUEST_TYPE_CONTACTS, new Object[0]);
                break;
            case REQUEST_TYPE_CONTACTS_PHOTO:
                // OkHttp header lookup ignores case, so ContactId here reads the same header as
                // contactId in handleContactPhotoResponse.
                sendRequest(REQUEST_TYPE_CONTACTS_PHOTO, new Object[]{request.url().toString(), request.header("ContactId")});
                break;
            case REQUEST_TYPE_PHOTOS_ZONE_INFO:
                // A non-null zone-info response carries an error body worth inspecting, so it goes
                // to handleErrorResponse; a null one, from a connection error or a stopped run, is
                // resent with the same reload flag.
                if (response != null) {
                    handleErrorResponse(request, response, REQUEST_TYPE_PHOTOS_ZONE_INFO);
                    break;
                }
                Logger.error(TAG, "dealWithResponse, REQUEST_TYPE_PHOTOS_ZONE_INFO, response == null, retry");
                sendRequest(REQUEST_TYPE_PHOTOS_ZONE_INFO, new Object[]{Boolean.valueOf(Boolean.parseBoolean(request.header("needReload")))});
                break;
            case REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP:
                sendRequest(REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, new Object[]{Boolean.valueOf(Boolean.parseBoolean(request.header("needReload")))});
                break;
            case REQUEST_TYPE_PHOTOS_RECORDS_QUERY: {
                String startRank = request.header("startRank");
                String totalCount = request.header("totalCount");
                String needReload = request.header("needReload");
                int start = Integer.parseInt(startRank);
                int total = Integer.parseInt(totalCount);
                boolean reload = Boolean.parseBoolean(needReload);
                sendRequest(REQUEST_TYPE_PHOTOS_RECORDS_QUERY, new Object[]{Integer.valueOf(start), Integer.valueOf(total), Boolean.valueOf(reload)});
                break;
            }
            case REQUEST_TYPE_PAGING_CONTACTS: {
                String fetched = request.header("fetched");
                String total = request.header("total");
                int fetchedCount = Integer.parseInt(fetched);
                int totalCount = Integer.parseInt(total);
                sendRequest(REQUEST_TYPE_PAGING_CONTACTS, new Object[]{Integer.valueOf(fetchedCount), Integer.valueOf(totalCount)});
                break;
            }
            case REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP:
                sendRequest(REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, new Object[]{Boolean.valueOf(Boolean.parseBoolean(request.header("needReload")))});
                break;
            case REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY: {
                String startRank = request.header("startRank");
                String totalCount = request.header("totalCount");
                String needReload = request.header("needReload");
                int start = Integer.parseInt(startRank);
                int total = Integer.parseInt(totalCount);
                boolean reload = Boolean.parseBoolean(needReload);
                sendRequest(REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY, new Object[]{Integer.valueOf(start), Integer.valueOf(total), Boolean.valueOf(reload)});
                break;
            }
            case REQUEST_TYPE_REFRESH_WEB_AUTH:
                sendRequest(REQUEST_TYPE_REFRESH_WEB_AUTH, new Object[0]);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the first contacts page. On 200 it stores the returned cookies and the sync and pref
     * tokens in AccountStore, shows the page size in the contacts row, and stores each contact
     * object by record name. If the page holds as many contacts as contactsOrder lists, fetching
     * ends and contact photos are requested; otherwise paging starts. Example: contactsOrder 500
     * and contacts 200 send a paging request with fetched 200 and total 500.
     */
    public final void handleContactsResponse(Response response, int statusCode, String subType, String response1) {
        Logger.d(TAG, "handleFetchContactsResponse statusCode:" + statusCode);
        if (statusCode == 200) {
            String cookieStr = CookieStore.joinCookies(response.headers().values("Set-Cookie"));
            AccountStore.getInstance().setCookie(cookieStr);
            if ("json".equals(subType)) {
                JsonObject rootObject = JsonUtils.parseJsonObject(response1);

                int mContactsOrderCount;
                int contactsCount;
                JsonArray contactsArray = null;
                JsonArray contactOrderArray;

                if (rootObject != null) {
                    String syncToken = JsonUtils.getSyncToken(rootObject);
                    String prefToken = JsonUtils.getPrefToken(rootObject);
                    AccountStore.getInstance().setSyncToken(syncToken);
                    AccountStore.getInstance().setPrefToken(prefToken);
                    contactsArray = rootObject.getAsJsonArray("contacts");
                    contactOrderArray = rootObject.getAsJsonArray("contactsOrder");
                } else {
                    contactOrderArray = null;
                }

                if (contactOrderArray != null) {
                    mContactsOrderCount = contactOrderArray.size();
                    Logger.d(TAG, "contactsOrderCount: " + mContactsOrderCount);
                } else {
                    Logger.error(TAG, "handleFetchContactsResponse: missing 'contactsOrder'.");
                    mContactsOrderCount = 0;
                }

                if (contactsArray != null) {
                    contactsCount = contactsArray.size();
                    Logger.d(TAG, "contactsCountCurrentFetched: " + contactsCount);
                } else {
                    Logger.error(TAG, "handleFetchContactsResponse: missing 'contacts'.");
                    contactsCount = 0;
                }

                final int count = contactsCount;
                // The subtitle shows this page's count with a size of 0; the real size is set
                // later by showItemPrepared from the written vCard file.
                this.mMessageDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        String sizeString = SizeFormatter.formatSize(getHybridContext(), 0L);
                        mAdapter.setItemSubtitle(0, getHybridContext().getString(R.string.icloud_data_sync_list_item_contacts_subtitle, Integer.valueOf(count), sizeString));
                        mAdapter.notifyDataSetChanged();
                    }
                });

                // The loop bound comes from contactsArray, which is non-null whenever
                // contactsCount is above 0.
                for (int index = 0; index < contactsCount; index++) {
                    JsonElement element = contactsArray.get(index);
                    if (element.isJsonObject()) {
                        JsonObject innerObject = element.getAsJsonObject();
                        if (innerObject != null) {
                            ContactInfo contactInfo = JsonUtils.parseContact(innerObject);
                            String recordName = JsonUtils.getContactId(innerObject);
                            if (this.mCloudContactsMap != null) {
                                this.mCloudContactsMap.put(recordName, contactInfo);
                            }
                        }
                    }
                }
                // Exact equality is the stop test; a missing contactsOrder array counts as 0, so
                // any non-empty page then asks for a next page with total 0.
                if (contactsCount == mContactsOrderCount) {
                    Logger.d(TAG, "no next page contacts, done.");
                    this.requestContactPhotos();
                } else {
                    Logger.d(TAG, "has next page contacts, continue.");
                    this.sendRequest(REQUEST_TYPE_PAGING_CONTACTS, new Object[]{Integer.valueOf(contactsCount), Integer.valueOf(mContactsOrderCount)});
                }
            }
        } else if ("json".equals(subType)) {
            Logger.error(TAG, "handleFetchContactsResponse: " + response1);
        }
    }

    /**
     * Handles later contact pages. fetched and total are read back from the headers of the request
     * this response answers, so paging state travels with each request rather than in fields.
     * Example: fetched 200 plus a page of 200 gives 400 of 500, so the next request asks with 400;
     * a page of 100 then gives 500 and ends paging.
     */
    public final void handlePagingContactsResponse(Response response, int statusCode, String subType, String response1) {
        Logger.d(TAG, "handlePagingFetchContactsResponse statusCode:" + statusCode);
        if (statusCode == 200) {
            Headers headers = response.headers();
            int fetched = Integer.parseInt(response.request().header("fetched"));
            int total = Integer.parseInt(response.request().header("total"));
            String cookieStr = CookieStore.joinCookies(headers.values("Set-Cookie"));
            AccountStore.getInstance().setCookie(cookieStr);
            Logger.d(TAG, "handlePagingFetchContactsResponse: " + fetched + " " + total);
            if ("json".equals(subType)) {
                JsonObject rootObject = JsonUtils.parseJsonObject(response1);
                JsonArray contactsArray = null;
                if (rootObject != null) {
                    contactsArray = rootObject.getAsJsonArray("contacts");
                }
                int currentCount;
                if (contactsArray != null) {
                    currentCount = contactsArray.size();
                    Logger.d(TAG, "currentCount: " + currentCount);
                } else {
                    Logger.error(TAG, "handlePagingFetchContactsResponse: missing 'contacts'.");
                    currentCount = 0;
                }
                final int totalFetched = fetched + currentCount;
                this.mMessageDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        String sizeString = SizeFormatter.formatSize(getHybridContext(), 0L);
                        mAdapter.setItemSubtitle(0, getHybridContext().getString(R.string.icloud_data_sync_list_item_contacts_subtitle, Integer.valueOf(totalFetched), sizeString));
                        mAdapter.notifyDataSetChanged();
                    }
                });
                Logger.d(TAG, "handlePagingFetchContactsResponse: total fetched=" + totalFetched);
                for (int index = 0; index < currentCount; index++) {
                    JsonElement element = contactsArray.get(index);
                    if (element.isJsonObject()) {
                        JsonObject innerObject = element.getAsJsonObject();
                        if (innerObject != null) {
                            ContactInfo contactInfo = JsonUtils.parseContact(innerObject);
                            String recordName = JsonUtils.getContactId(innerObject);
                            // Unlike the first page, entries with an empty record name or a null
                            // parsed contact are skipped here.
                            if (this.mCloudContactsMap != null && !TextUtils.isEmpty(recordName) && contactInfo != null) {
                                this.mCloudContactsMap.put(recordName, contactInfo);
                            }
                        }
                    }
                }
                // An empty page also ends paging, even when totalFetched is still below total.
                if (totalFetched == total || currentCount == 0) {
                    Logger.d(TAG, "no next page contacts, done.");
                    this.requestContactPhotos();
                } else {
                    Logger.d(TAG, "has next page contacts, continue.");
                    this.sendRequest(REQUEST_TYPE_PAGING_CONTACTS, new Object[]{Integer.valueOf(totalFetched), Integer.valueOf(total)});
                }
            }
        } else {
            // A 2xx status other than 200 marks the contacts row as state 2 on the main thread and
            // sends no further contact request.
            this.mMessageDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setItemState(TYPE_CONTACT, 2);
                    mAdapter.notifyDataSetChanged();
                }
            });
            Logger.error(TAG, "handleFetchContactsResponse: " + response1);
        }
    }

    /**
     * Stores the downloaded photo bytes on the matching contact for a 200 and counts the response
     * either way, so a missing photo does not hold back saveContactsToVCard. The request's
     * contactId header identifies the contact.
     */
    public final void handleContactPhotoResponse(Response response, int statusCode, String subType, byte[] response1) {
        Logger.d(TAG, "handleFetchContactsPhotoResponse statusCode:" + statusCode);
        if (statusCode == 200) {
            String contactKey = response.request().header("contactId");
            this.mCloudContactsMap.get(contactKey).setPhoto(response1);
            this.onContactPhotoCompleted();
        } else {
            String contactKey = response.request().header("contactId");
            if ("json".equals(subType)) {
                Logger.error(TAG, "handleFetchContactsPhotoResponse: error, contactId:" + contactKey);
            }
            this.onContactPhotoCompleted();
        }
    }

    /**
     * Runs after the periodic auth refresh. On 200 it stores the new cookies and fetches zone info
     * with reload false, which walks the photo chain again but only replaces PhotoInfo entries
     * already in the map, giving them fresh download URLs without queueing anything. Any other 2xx
     * status sends the refresh again at once.
     */
    public final void handleRefreshAuthResponse(Response response, int statusCode, String str) {
        Logger.d(TAG, "handleRefreshWebAuthResponse statusCode:" + statusCode);
        if (statusCode == 200) {
            String cookieStr = CookieStore.joinCookies(response.headers().values("Set-Cookie"));
            Logger.d(TAG, "handleRefreshWebAuthResponse: cookie received, empty=" + TextUtils.isEmpty(cookieStr));
            AccountStore.getInstance().setCookie(cookieStr);
            this.sendRequest(REQUEST_TYPE_PHOTOS_ZONE_INFO, new Object[]{Boolean.valueOf(false)});
        } else {
            Logger.error(TAG, "handleRefreshWebAuthResponse error: " + str);
            this.sendRequest(REQUEST_TYPE_REFRESH_WEB_AUTH, new Object[0]);
        }
    }

    /**
     * Handles the zone list. Only the first zone is used: its name is stored in AccountStore and
     * the screenshot count lookup starts with the same reload flag. With no zones and reload set,
     * a fresh run reports zero photos and a resumed one goes straight to loadLastFailedItems;
     * without reload nothing more is sent.
     */
    public final void handlePhotosZonesResponse(Response response, int statusCode, String subType, String response1) {
        boolean reload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d(TAG, "handleFetchPhotosZonesListResponse ,statusCode:" + statusCode
                + " needReload:" + reload + ",mLastRestoreState:" + this.mLastRestoreState);
        if (statusCode == 200 && "json".equals(subType)) {
            JsonObject rootObject = JsonUtils.parseJsonObject(response1);
            JsonArray zonesArray = null;
            int zonesCount;
            if (rootObject != null) {
                zonesArray = rootObject.getAsJsonArray("zones");
            }

            if (zonesArray != null) {
                zonesCount = zonesArray.size();
                Logger.d(TAG, "handleFetchPhotosZonesListResponse zonesArray:" + zonesArray.toString() + ",zonesCount:" + zonesCount);
            } else {
                Logger.error(TAG, "handleFetchPhotosZonesListResponse: missing \'zones\'.");
                zonesCount = 0;
            }

            if (zonesCount > 0) {
                JsonElement element = zonesArray.get(0);
                if (element.isJsonObject()) {
                    String str = JsonUtils.getZoneName(element.getAsJsonObject());
                    AccountStore.getInstance().setZoneName(str);
                    Logger.d(TAG, "handleFetchPhotosZonesListResponse: zoneName: " + str);
                    this.sendRequest(REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, new Object[]{Boolean.valueOf(reload)});
                }
            } else if (reload) {
                if (this.mLastRestoreState) {
                    this.sendItemPrepared(TYPE_PHOTO, 0, 0L);
                } else {
                    Logger.d(TAG, "handleFetchPhotosZonesListResponse . no photos. resume loading contacts");
                    this.loadLastFailedItems();
                }
            }
        }
    }

    /**
     * Handles the count lookup for all photos. It looks for a record with index name
     * CPLAssetByAddedDate and record type IndexCountResult and uses its count: 0 ends photo
     * loading (zero prepared, or loadLastFailedItems when resuming), anything else starts the
     * records query at rank 0 with that count as total. failed stays true when nothing matches,
     * which posts a stop in a fresh reload.
     */
    public final void handlePhotosIndexLookupResponse(Response response, int statusCode, String subType, String response1) {
        boolean reload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d(TAG, "handlePhotosHyperionIndexLookupResponse statusCode:" + statusCode + ",needReload:" + reload);
        boolean failed = true;
        if (statusCode == 200 && "json".equals(subType)) {
            JsonObject rootObject = JsonUtils.parseJsonObject(response1);
            JsonArray batchArray = null;
            if (rootObject != null) {
                batchArray = rootObject.getAsJsonArray("batch");
            }
            if ((batchArray != null ? batchArray.size() : 0) > 0) {
                JsonElement element = batchArray.get(0);
                if (element.isJsonObject()) {
                    JsonObject batchObject = element.getAsJsonObject();
                    if (batchObject != null) {
                        JsonArray recordsArray = batchObject.getAsJsonArray("records");
                        if (recordsArray != null) {
                            int recordsCount = recordsArray.size();
                            if (recordsCount > 0) {
                                failed = true;
                                for (int index = 0; index < recordsCount; index++) {
                                    JsonElement recordElement = recordsArray.get(index);
                                    if (recordElement.isJsonObject()) {
                                        JsonObject record = recordElement.getAsJsonObject();
                                        String indexName = JsonUtils.getIndexName(record);
                                        String recordType = JsonUtils.getRecordType(record);
                                        if (indexName.equals("CPLAssetByAddedDate") && recordType.equals("IndexCountResult")) {
                                            int itemCount = JsonUtils.getIndexCount(record);
                                            Logger.d(TAG, "handlePhotosHyperionIndexLookupResponse: itemCount=" + itemCount);
                                            if (itemCount == 0) {
                                                if (this.mLastRestoreState) {
                                                    this.sendItemPrepared(TYPE_PHOTO, 0, 0L);
                                                } else {
                                                    this.loadLastFailedItems();
                                                }
                                            } else {
                                                Logger.d(TAG, "handlePhotosHyperionIndexLookupResponse request WebAuthInfo.REQUEST_TYPE_PHOTOS_RECORDS_QUERY");
                                                this.sendRequest(REQUEST_TYPE_PHOTOS_RECORDS_QUERY, new Object[]{Integer.valueOf(0), Integer.valueOf(itemCount), Boolean.valueOf(reload)});
                                            }
                                            failed = false;
                                        } else {
                                            Logger.error(TAG, "missing 'CPLAssetByAddedDate' or 'IndexCountResult'");
                                        }
                                    }
                                }
                            } else {
                                // An empty records array is not treated as failure; a fresh reload
                                // reports photos prepared with count 0 and whatever byte total the
                                // queue already holds from the screenshot pages fetched before.
                                Logger.d(TAG, "handlePhotosHyperionIndexLookupResponse: no records.");
                                if (reload && this.mLastRestoreState) {
                                    this.sendItemPrepared(TYPE_PHOTO, 0, this.mPhotoQueueDispatcher.getTotalSize());
                                }
                                failed = false;
                            }
                        }
                    }
                }
            }
        }
        if (failed) {
            if (reload && this.mLastRestoreState) {
                this.mMessageDispatcher.postStopped();
            }
            Logger.error(TAG, "handlePhotosHyperionIndexLookupResponse: " + response1);
        }
    }

    /**
     * Handles one page of the all-photos records query. Each CPLMaster record becomes a PhotoInfo
     * keyed by fingerprint, and other record types are only counted. With reload set the photo is
     * added to the queue, otherwise it only replaces an entry already in the map. The next
     * startRank is the old one plus this page's masters, and a non-empty continuation marker
     * requests the next page with the same total.
     */
    public final void handlePhotosRecordsResponse(Response response, int statusCode, String subType, String response1) {
        boolean reload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d(TAG, "handlePhotosRecordsQueryResponse statusCode:" + statusCode + ",needReload:" + reload
                + ",mLastRestoreState:" + this.mLastRestoreState);
        if (statusCode == 200) {
            if ("json".equals(subType)) {
                JsonObject rootObject = JsonUtils.parseJsonObject(response1);
                JsonArray recordsArray = null;
                if (rootObject != null) {
                    recordsArray = rootObject.getAsJsonArray("records");
                }
                int recordsCount;
                if (recordsArray != null) {
                    recordsCount = recordsArray.size();
                } else {
                    Logger.error(TAG, "handlePhotosRecordsQueryResponse: missing 'records'");
                    recordsCount = 0;
                }
                int masterCount;
                if (recordsCount > 0) {
                    masterCount = 0;
                    int assetCount = 0;
                    int updateInfoCount = 0;
                    for (int index = 0; index < recordsCount; index++) {
                        JsonElement element = recordsArray.get(index);
                        if (element.isJsonObject()) {
                            JsonObject record = element.getAsJsonObject();
                            if (JsonUtils.getRecordType(record).equals("CPLMaster")) {
                                masterCount++;
                                JsonObject fields = JsonUtils.getFields(record);
                                String fingerprint = JsonUtils.getFingerprint(fields);
                                String checksum = JsonUtils.getChecksum(fields);
                                String fileName = JsonUtils.getEncodedFileName(fields);
                                String createdTimestamp = JsonUtils.getCreatedTimestamp(record);
                                String downloadUrlTemplate = JsonUtils.getDownloadUrlTemplate(fields);
                                // The record timestamp is parsed as a long; when it is missing the
                                // current time is used, so the saved file's modified time then
                                // reflects the fetch.
                                long createTime = !TextUtils.isEmpty(createdTimestamp) ? Long.parseLong(createdTimestamp) : System.currentTimeMillis();
                                if (!TextUtils.isEmpty(fileName)) {
                                    // The file name arrives Base64-encoded and is decoded as UTF-8
                                    // before it replaces the ${f} placeholder in the download URL
                                    // template and becomes the saved file name.
                                    byte[] decoded = Base64.decode(fileName, Base64.DEFAULT);
                                    try {
                                        fileName = new String(decoded, "UTF-8");
                                    } catch (UnsupportedEncodingException ignored) {
                                        // keep the encoded file name
                                    }
                                }
                                String downloadUrl = downloadUrlTemplate.replace("${f}", fileName);
                                if (!TextUtils.isEmpty(fingerprint) && this.mCloudPhotosMap != null) {
                                    long fileSize = JsonUtils.getFileSize(fields);
                                    PhotoInfo photoInfo = new PhotoInfo();
                                    photoInfo.setChecksum(checksum);
                                    photoInfo.setFileSize(fileSize);
                                    photoInfo.setFileName(fileName);
                                    photoInfo.setCreateTime(createTime);
                                    photoInfo.setFingerprint(fingerprint);
                                    photoInfo.setDownloadUrl(downloadUrl);
                                    // reload true is the normal fetch that queues photos; false
                                    // comes from the periodic auth refresh and only updates known
                                    // entries.
                                    if (reload) {
                                        this.mPhotoQueueDispatcher.addPhotoInfo(fingerprint, photoInfo);
                                    } else {
                                        updateInfoCount++;
                                        this.mPhotoQueueDispatcher.updatePhotoInfo(fingerprint, photoInfo);
                                        Logger.d(TAG, "handlePhotosRecordsQueryResponse, updatePhotoInfo" + fingerprint
                                                + ", updateInfoCount:" + updateInfoCount);
                                    }
                                }
                            } else {
                                assetCount++;
                            }
                        }
                    }
                    Logger.d(TAG, "handlePhotosRecordsQueryResponse: master:" + masterCount + ", asset:" + assetCount);
                } else {
                    Logger.d(TAG, "handlePhotosRecordsQueryResponse: no records.");
                    masterCount = 0;
                }
                // Example: startRank 0 and a page with 100 master records gives 100, the rank for
                // the next query; asset records do not advance it.
                int fetchedCount = Integer.parseInt(response.request().header("startRank")) + masterCount;
                if (!TextUtils.isEmpty(JsonUtils.getContinuationMarker(rootObject))) {
                    int totalCount = Integer.parseInt(response.request().header("totalCount"));
                    Logger.d(TAG, "handlePhotosRecordsQueryResponse: has next page, fetched count=" + fetchedCount);
                    // Only a fresh reload updates the photos row while paging; the count shown is
                    // the map size, which includes screenshots added earlier.
                    if (reload && this.mLastRestoreState) {
                        this.mMessageDispatcher.post(new Runnable() {
                            @Override
                            public void run() {
                                String sizeString = SizeFormatter.formatSize(getHybridContext(), mPhotoQueueDispatcher.getTotalSize());
                                int photoCount = mCloudPhotosMap.size();
                                mAdapter.setItemSubtitle(TYPE_PHOTO, getHybridContext().getString(R.string.icloud_data_sync_list_item_photos_subtitle, Integer.valueOf(photoCount), sizeString));
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                    this.sendRequest(REQUEST_TYPE_PHOTOS_RECORDS_QUERY, new Object[]{Integer.valueOf(fetchedCount), Integer.valueOf(totalCount), Boolean.valueOf(reload)});
                } else {
                    // Last page: a fresh reload saves the queued fingerprints as the resume list
                    // and reports the map size and the queue's byte total as prepared; a resumed
                    // reload hands over to loadLastFailedItems. A run with reload false ends here
                    // with nothing reported.
                    ConcurrentHashMap<String, PhotoInfo> photosMap = this.mCloudPhotosMap;
                    if (photosMap != null) {
                        if (reload) {
                            if (this.mLastRestoreState) {
                                int count = photosMap.size();
                                Logger.d(TAG, "handlePhotosRecordsQueryResponse: fetch finished, count=" + count + ",size="
                                        + this.mPhotoQueueDispatcher.getTotalSize());
                                this.setPhotoItemsPref(this.mPhotoQueueDispatcher.queue);
                                this.sendItemPrepared(TYPE_PHOTO, count, this.mPhotoQueueDispatcher.getTotalSize());
                            } else {
                                Logger.d(TAG, "handlePhotosRecordsQueryResponse: loadLastFailedItems");
                                this.loadLastFailedItems();
                            }
                        }
                    } else if (reload && this.mLastRestoreState) {
                        this.sendItemPrepared(TYPE_PHOTO, 0, 0L);
                    }
                }
            }
        } else {
            // A 2xx status other than 200 stops the run only in a fresh reload; the body is logged
            // when it is JSON.
            if (reload && this.mLastRestoreState) {
                this.mMessageDispatcher.postStopped();
            }
            if ("json".equals(subType)) {
                Logger.error(TAG, "handlePhotosRecordsQueryResponse error:\n" + response1);
            }
        }
    }

    /**
     * Handles the screenshot count lookup, the first step after the zone list. A record with index
     * name CPLAssetInSmartAlbumByAssetDate:Screenshot and type IndexCountResult starts the
     * screenshot records query at rank 0, even for a count of 0. An empty records array moves on
     * to the all-photos count lookup.
     */
    public final void handleScreenshotIndexResponse(Response response, int statusCode, String subType, String response1) {
        boolean reload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d(TAG, "handleScreenshotPhotosHyperionIndexLookupResponse statusCode:" + statusCode
                + ",needReload:" + reload);
        boolean failed = true;
        if (statusCode == 200 && "json".equals(subType)) {
            JsonObject rootObject = JsonUtils.parseJsonObject(response1);
            JsonArray batchArray = null;
            if (rootObject != null) {
                batchArray = rootObject.getAsJsonArray("batch");
            }
            if ((batchArray != null ? batchArray.size() : 0) > 0) {
                JsonElement element = batchArray.get(0);
                if (element.isJsonObject()) {
                    JsonObject batchObject = element.getAsJsonObject();
                    if (batchObject != null) {
                        JsonArray recordsArray = batchObject.getAsJsonArray("records");
                        if (recordsArray != null) {
                            int recordsCount = recordsArray.size();
                            if (recordsCount > 0) {
                                failed = true;
                                for (int index = 0; index < recordsCount; index++) {
                                    JsonElement recordElement = recordsArray.get(index);
                                    if (recordElement.isJsonObject()) {
                                        JsonObject record = recordElement.getAsJsonObject();
                                        String indexName = JsonUtils.getIndexName(record);
                                        String recordType = JsonUtils.getRecordType(record);
                                        if (indexName.equals("CPLAssetInSmartAlbumByAssetDate:Screenshot")
                                                && recordType.equals("IndexCountResult")) {
                                            int itemCount = JsonUtils.getIndexCount(record);
                                            Logger.d(TAG, "handleScreenshotPhotosHyperionIndexLookupResponse: itemCount=" + itemCount);
                                            this.sendRequest(REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY, new Object[]{Integer.valueOf(0), Integer.valueOf(itemCount), Boolean.valueOf(reload)});
                                            failed = false;
                                        }
                                    }
                                }
                            } else {
                                Logger.d(TAG, "handleScreenshotPhotosHyperionIndexLookupResponse: no screenshot records.");
                                this.sendRequest(REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, new Object[]{Boolean.valueOf(reload)});
                                failed = false;
                            }
                        }
                    }
                }
            }
        }
        // When records exist but none match, neither follow-up request is sent, so photo loading
        // goes no further; a stop is posted only in a fresh reload.
        if (failed) {
            if (reload && this.mLastRestoreState) {
                this.mMessageDispatcher.postStopped();
            }
            Logger.error(TAG, "handleScreenshotPhotosHyperionIndexLookupResponse error: " + response1);
        }
    }

    /**
     * Handles screenshot record pages the same way as handlePhotosRecordsResponse, except that
     * each photo is tagged with type 1. Paging continues while the continuation marker is set;
     * when it is cleared, or the known total is 0, the chain moves on to the all-photos count
     * lookup with the same reload flag.
     */
    public final void handleScreenshotRecordsResponse(Response response, int statusCode, String subType, String response1) {
        boolean reload = Boolean.parseBoolean(response.request().header("needReload"));
        Logger.d(TAG, "handleScreenshotPhotosRecordsQueryResponse statusCode:" + statusCode
                + ",needReload:" + reload);
        if (statusCode == 200) {
            if ("json".equals(subType)) {
                JsonObject rootObject = JsonUtils.parseJsonObject(response1);
                JsonArray recordsArray = null;
                if (rootObject != null) {
                    recordsArray = rootObject.getAsJsonArray("records");
                }
                int recordsCount;
                if (recordsArray != null) {
                    recordsCount = recordsArray.size();
                } else {
                    Logger.error(TAG, "handleScreenshotPhotosRecordsQueryResponse: missing 'records'");
                    recordsCount = 0;
                }
                int masterCount;
                if (recordsCount > 0) {
                    masterCount = 0;
                    int assetCount = 0;
                    int updateInfoCount = 0;
                    for (int index = 0; index < recordsCount; index++) {
                        JsonElement element = recordsArray.get(index);
                        if (element.isJsonObject()) {
                            JsonObject record = element.getAsJsonObject();
                            if (JsonUtils.getRecordType(record).equals("CPLMaster")) {
                                masterCount++;
                                JsonObject fields = record.getAsJsonObject("fields");
                                String fingerprint = JsonUtils.getFingerprint(fields);
                                String checksum = JsonUtils.getChecksum(fields);
                                long fileSize = JsonUtils.getFileSize(fields);
                                String fileName = JsonUtils.getEncodedFileName(fields);
                                String createdTimestamp = JsonUtils.getCreatedTimestamp(record);
                                String downloadUrlTemplate = JsonUtils.getDownloadUrlTemplate(fields);
                                long createTime = !TextUtils.isEmpty(createdTimestamp) ? Long.parseLong(createdTimestamp) : System.currentTimeMillis();
                                if (!TextUtils.isEmpty(fileName)) {
                                    byte[] decoded = Base64.decode(fileName, Base64.DEFAULT);
                                    try {
                                        fileName = new String(decoded, "UTF-8");
                                    } catch (UnsupportedEncodingException ignored) {
                                        // keep the encoded file name
                                    }
                                }
                                String downloadUrl = downloadUrlTemplate.replace("${f}", fileName);
                                if (!TextUtils.isEmpty(fingerprint)) {
                                    PhotoInfo photoInfo = new PhotoInfo();
                                    photoInfo.setChecksum(checksum);
                                    // Type 1 marks screenshots. addPhotoInfo replaces an existing
                                    // map entry only when that entry has type 2, so a screenshot
                                    // entry stays when the same fingerprint reappears in the
                                    // all-photos query.
                                    photoInfo.setType(1);
                                    photoInfo.setFileSize(fileSize);
                                    photoInfo.setFileName(fileName);
                                    photoInfo.setCreateTime(createTime);
                                    photoInfo.setFingerprint(fingerprint);
                                    photoInfo.setDownloadUrl(downloadUrl);
                                    if (reload) {
                                        this.mPhotoQueueDispatcher.addPhotoInfo(fingerprint, photoInfo);
                                    } else {
                                        updateInfoCount++;
                                        this.mPhotoQueueDispatcher.updatePhotoInfo(fingerprint, photoInfo);
                                        Logger.d(TAG, "handleScreenshotPhotosRecordsQueryResponse, updatePhotoInfo:" + fingerprint
                                                + ", updateInfoCount:" + updateInfoCount);
                                    }
                                }
                            } else {
                                assetCount++;
                            }
                        }
                    }
                    Logger.d(TAG, "handleScreenshotPhotosRecordsQueryResponse: master:" + masterCount + ", asset:" + assetCount);
                    Logger.d(TAG, "handleScreenshotPhotosRecordsQueryResponse, mPhotoQueue.size:" + this.mPhotoQueueDispatcher.queue.size()
                            + ", mCloudPhotoList.size:" + this.mCloudPhotosMap.size());
                } else {
                    Logger.d(TAG, "handleScreenshotPhotosRecordsQueryResponse: no records.");
                    masterCount = 0;
                }
                int fetchedCount = Integer.parseInt(response.request().header("startRank")) + masterCount;
                if (!TextUtils.isEmpty(JsonUtils.getContinuationMarker(rootObject))) {
                    int totalCount = Integer.parseInt(response.request().header("totalCount"));
                    Logger.d(TAG, "handleScreenshotPhotosRecordsQueryResponse: has next page, fetched count=" + fetchedCount);
                    // A total of 0 with a continuation marker skips further screenshot pages and
                    // goes to the all-photos lookup.
                    if (totalCount == 0) {
                        this.sendRequest(REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, new Object[]{Boolean.valueOf(reload)});
                    } else {
                        this.sendRequest(REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY, new Object[]{Integer.valueOf(fetchedCount), Integer.valueOf(totalCount), Boolean.valueOf(reload)});
                    }
                } else {
                    Logger.d(TAG, "handleScreenshotPhotosRecordsQueryResponse: fetch finished. count=" + fetchedCount);
                    this.sendRequest(REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP, new Object[]{Boolean.valueOf(reload)});
                }
            }
        } else {
            // A failed screenshot page stops the run on any reload, fresh or resumed.
            if (reload) {
                this.mMessageDispatcher.postStopped();
            }
            if ("json".equals(subType)) {
                Logger.error(TAG, "handleScreenshotPhotosRecordsQueryResponse error:\n" + response1);
            }
        }
    }

    /**
     * Saves the list of item types as a JSON string through SessionStore; null stores an empty
     * string.
     */
    public final void setRecoveryItemsPref(List list) {
        String str;
        if (list == null) {
            str = "";
        } else {
            str = JsonUtils.toJsonString(list);
            Logger.d(TAG, "setRestorePrefRecoveryItems: " + str);
        }
        SessionStore.setRestorePrefRecoveryItems(this, str);
    }

    /**
     * Posted to the main thread since cancelImport can be reached from pool and handler threads.
     */
    public final void resetToLargeTextView(final boolean hideConnectButton) {
        this.mMessageDispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (hideConnectButton) {
                    mConnectButton.setVisibility(View.GONE);
                } else {
                    mConnectButton.setVisibility(View.VISIBLE);
                }
                showLargeTextGroup();
            }
        });
    }

    /**
     * Saves the pending photo fingerprints as JSON; DownloadPhotoTask calls this after every task
     * with the live queue, so the saved list shrinks as downloads succeed and loadLastFailedItems
     * can rebuild the queue from it.
     */
    public final void setPhotoItemsPref(Collection collection) {
        String str;
        if (collection == null) {
            str = "";
        } else {
            Logger.info(TAG, "setRestorePrefPhotoItems collection.size()" + collection.size());
            str = JsonUtils.toJsonString(collection);
        }
        SessionStore.setRestorePrefPhotoItems(this, str);
    }

    /**
     * Rebuilds a failed run from saved preferences after the photo list has been fetched again. It
     * marks the run unfinished, reads the saved type list, checks and prepares those rows, and
     * adds each type to both the support and failure lists before saving that list back. Contacts
     * come from the saved vCard and count, written to the contacts file; photos are cut down by
     * setFailedPhotoInfo to the saved fingerprints still present in the fresh map. Each type then
     * reports prepared.
     */
    public final void loadLastFailedItems() {
        this.setRestorePrefResult(false);
        // contactSize is reset before the contact type reports its size again through
        // onItemPrepared.
        this.contactSize.set(0L);
        String recoveryStr = this.getRecoveryItemsPref();
        Logger.d(TAG, "loadLastFailedItems: recoveryItem " + recoveryStr + ", mCloudItemFailureList:" + this.mCloudItemFailureList);
        JsonArray rootJsonArray = JsonUtils.parseJsonArray(recoveryStr);
        // A null parse result returns without preparing any type.
        if (rootJsonArray == null) {
            Logger.d(TAG, "loadLastFailedItems is null");
            return;
        }
        Logger.d(TAG, "loadLastFailedItems ,jsonArray:" + rootJsonArray.toString());
        int totalCount = rootJsonArray.size();
        for (int index = 0; index < totalCount; index++) {
            JsonElement jsonElement = rootJsonArray.get(index);
            // Non-numeric entries in the saved type list are skipped.
            if (jsonElement.isJsonPrimitive() && this.mCloudItemSupportList != null) {
                int itemType = jsonElement.getAsJsonPrimitive().getAsInt();
                this.mAdapter.setItemChecked(itemType, true);
                this.mAdapter.setItemPrepared(itemType, true);
                this.mCloudItemSupportList.add(itemType);
                if (this.mCloudItemFailureList != null) {
                    this.mCloudItemFailureList.add(itemType);
                    Logger.d(TAG, "loadLastFailedItems: mCloudItemFailureList add " + this.mCloudItemFailureList);
                }
            }
        }
        Logger.d(TAG, "loadLastFailedItems: getRestorePrefRecoveryItems 1 " + this.getRecoveryItemsPref());
        this.setRecoveryItemsPref(this.mCloudItemSupportList);
        Logger.d(TAG, "loadLastFailedItems: getRestorePrefRecoveryItems 2 " + this.getRecoveryItemsPref());
        for (Integer itemType : this.mCloudItemSupportList) {
            Logger.d(TAG, "loadLastFailedItems: checkedItemId=" + itemType);
            if (itemType.intValue() == TYPE_CONTACT) {
                int count = this.getRestoreContactsCount();
                FileUtils2.writeContactsFile(this.getContactsVCardPref());
                long size = FileUtils2.getContactsFileSize();
                Logger.d(TAG, "loadLastFailedItems: contact=" + count + ", size=" + size);
                this.sendItemPrepared(TYPE_CONTACT, count, size);
            } else if (itemType.intValue() == TYPE_PHOTO) {
                JsonArray photoRecordArray = JsonUtils.parseJsonArray(this.getPhotoItemsPref());
                Logger.d(TAG, "loadLastFailedItems: rootJsonArray=" + photoRecordArray);
                ArrayList<String> fingerprints = new ArrayList<>();
                if (photoRecordArray != null) {
                    int photoCount = photoRecordArray.size();
                    for (int j = 0; j < photoCount; j++) {
                        String fingerprint = photoRecordArray.get(j).getAsString();
                        if (!TextUtils.isEmpty(fingerprint)) {
                            fingerprints.add(fingerprint);
                        } else {
                            Logger.error(TAG, "loadLastFailedItems: fingerprint isEmpty");
                        }
                    }
                    // Runs only when saved fingerprints parse; otherwise the full fetched map and
                    // queue are kept and their count and size are reported.
                    this.mPhotoQueueDispatcher.setFailedPhotoInfo(fingerprints);
                }
                int fetchedCount = this.mCloudPhotosMap.size();
                Logger.d(TAG, "loadLastFailedItems: photo, fetchedCount=" + fetchedCount);
                this.sendItemPrepared(TYPE_PHOTO, fetchedCount, this.mPhotoQueueDispatcher.getTotalSize());
            }
        }
    }

    /**
     * Requests each contact's photo in turn on the current thread; contacts without a photo URL or
     * id are counted at once through onContactPhotoCompleted. Each answered request and each
     * skipped contact adds one to the count, and reaching the map size triggers
     * saveContactsToVCard. An empty or null map skips photos and reports contacts prepared with
     * zero count and size.
     */
    public final void requestContactPhotos() {
        if (this.mCloudContactsMap != null && this.mCloudContactsMap.size() > 0) {
            for (ContactInfo cloudContact : this.mCloudContactsMap.values()) {
                String photoUrl = cloudContact.getPhotoUrl();
                String contactId = cloudContact.getContactId();
                if (!photoUrl.equals("") && !contactId.equals("")) {
                    this.sendRequest(REQUEST_TYPE_CONTACTS_PHOTO, new Object[]{photoUrl, contactId});
                    continue;
                }
                this.onContactPhotoCompleted();
            }
        } else {
            this.sendItemPrepared(TYPE_CONTACT, 0, 0L);
        }
    }

    /**
     * Counts one finished contact photo and builds the vCard when the count equals the number of
     * contacts. Example: with 3 contacts, the third call raises the counter to 3 and triggers
     * saving.
     */
    public final void onContactPhotoCompleted() {
        if (this.mCloudContactsMap != null) {
            if (this.mContactPhotoResponseCount == null) {
                this.mContactPhotoResponseCount = new AtomicInteger(0);
            }
            this.mContactPhotoResponseCount.getAndIncrement();
            int totalCount = this.mCloudContactsMap.size();
            Logger.d(TAG,
                    "handleOneContactsPhotoCompleted totalCount:" + totalCount
                            + ", mContactPhotoCompleteCount:" + this.mContactPhotoResponseCount);
            if (this.mContactPhotoResponseCount.get() == totalCount) {
                Logger.d(TAG, "handleOneContactsPhotoCompleted all data download completed. Save to vcard.");
                this.saveContactsToVCard();
            }
        }
    }

    /**
     * Concatenates one vCard entry per contact, saves the text and the count to preferences for a
     * later resume, writes the contacts file, and reports contacts prepared with that file's size,
     * which becomes contactSize and part of totalSize.
     */
    public final void saveContactsToVCard() {
        Logger.d(TAG, "saveContactsToVCard ");
        StringBuilder builder = new StringBuilder();
        for (ContactInfo cloudContact : this.mCloudContactsMap.values()) {
            builder.append(ContactInfo.toVCard(this.getHybridContext(), cloudContact));
        }
        String vCard = builder.toString();
        this.setContactsVCardPref(vCard);
        int count = this.mCloudContactsMap.size();
        this.setRestorePrefContactsCount(count);
        FileUtils2.writeContactsFile(vCard);
        this.sendItemPrepared(TYPE_CONTACT, count, FileUtils2.getContactsFileSize());
    }

    /**
     * Fresh start: adds both types to the support list, updates the header texts on the main
     * thread, marks loading and starts the contact and photo fetches on the pool. Both fetches run
     * in parallel and each ends in sendItemPrepared, counted by onItemPrepared.
     */
    public final void startPrepareAllType() {
        Logger.d(TAG, "startPrepareAllType");
        if (this.mCloudItemSupportList != null) {
            this.mCloudItemSupportList.add(Integer.valueOf(TYPE_CONTACT));
            this.mCloudItemSupportList.add(Integer.valueOf(TYPE_PHOTO));
        }

        int typeCount = this.mCloudItemSupportList.size();
        if (typeCount > 0) {
            this.mMessageDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    mTitleView.setText(getHybridContext().getString(R.string.icloud_data_sync_loading_data));
                    mSubtitleView.setText(getHybridContext().getString(R.string.icloud_data_sync_keep_foreground));
                    mImportButton.setText(R.string.icloud_data_sync_btn_stop);
                }
            });
        }
        this.mSyncState = 1;

        for (int index = 0; index < typeCount; index++) {
            int cloudType = this.mCloudItemSupportList.get(index).intValue();
            if (cloudType == TYPE_CONTACT) {
                Logger.d(TAG, "startPrepareAllType, TYPE_CONTACT");
                this.requestContactsAsync();
            } else if (cloudType == TYPE_PHOTO) {
                Logger.d(TAG, "startPrepareAllType, TYPE_PHOTO");
                this.mPhotoQueueDispatcher.preparePhotoInfo();
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("result", String.valueOf(0));
        Analytics.recordEvent(this.getHybridContext(), "iCloud_login_result", map);
    }

    /**
     * Called from the import button on Wi-Fi or after the user accepts mobile data. No checked row
     * clears the support list and returns; a zero totalSize jumps straight to the complete state.
     * Otherwise both type lists are rebuilt from the checked rows and saved as the recovery list
     * with the run marked unfinished, then the selection is locked and downloading starts.
     */
    public final void startImport() {
        Logger.d(TAG, "startImport");
        if (!this.mAdapter.hasCheckedItem()) {
            this.mCloudItemSupportList.clear();
            return;
        }
        if (this.totalSize.get() == 0L) {
            this.mMessageDispatcher.postState(6);
            return;
        }
        TransferManager.getInstance(this.getHybridContext()).start();
        this.setRestorePrefResult(false);
        this.mCloudItemSupportList.clear();
        this.mCloudItemFailureList.clear();
        List<Integer> selectedTypes = this.mAdapter.getCheckedTypes();
        for (Integer id : selectedTypes) {
            this.mCloudItemSupportList.add(id);
            if (this.mCloudItemFailureList != null) {
                this.mCloudItemFailureList.add(id);
                Logger.d(TAG, "startImport: mCloudItemFailureList add " + this.mCloudItemFailureList);
            }
        }
        Analytics.putSessionValue("TYPE_LIST", selectedTypes);

        this.setRecoveryItemsPref(this.mCloudItemSupportList);
        Logger.d(TAG, "startImport: setRestorePrefRecoveryItems " + this.getRecoveryItemsPref());
        this.mAdapter.lockSelection();
        this.mMessageDispatcher.postPhotosImporting();
        startDownloadAll();
    }

    public final void retryDownloadAll() {
        startDownloadAll();
    }

    /**
     * Restores the saved contacts on a pool thread through ContactRestorer. The listener shows
     * progress on the main thread, cancels the restorer once the run is stopped (state 5), and
     * reports the contact import as a success both on a normal end and on a parse error.
     */
    public final void restoreContacts() {
        Logger.d(TAG, "restoreContacts");
        this.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                mContactRestoreListener = new ContactRestoreListener() {
                    @Override
                    public void onCloudContactRestoreStart(ContactRestorer restorer) {
                        Logger.d(TAG, "onCloudContactRestoreStart: mSyncState:" + mSyncState);
                        final int count = getRestoreContactsCount();
                        Logger.d(TAG, "restoreContacts getRestorePrefContactsCount:" + count);
                        mMessageDispatcher.post(new Runnable() {
                            @Override
                            public void run() {
                                long itemSize = mAdapter.getItem(0).getSize();
                                String sizeString = SizeFormatter.formatSize(getHybridContext(), itemSize);
                                String subtitleString = getHybridContext().getString(R.string.icloud_data_sync_list_item_contacts_importing_subtitle, Integer.valueOf(0), Integer.valueOf(count), sizeString);
                                mAdapter.setItemSubtitle(TYPE_CONTACT, subtitleString);
                                mAdapter.setItemState(TYPE_CONTACT, 1);
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                        // Cancels at the start if the run was stopped while this task waited in
                        // the pool.
                        if (mSyncState == 5) {
                            restorer.cancel();
                        }
                    }

                    @Override
                    public void onParseError() {
                        Logger.d(TAG, "onParseError ");
                        // A parse error still reports success, so the contacts type leaves the
                        // failure list and the run can complete.
                        sendImportEnd(TYPE_CONTACT, true);
                    }

                    @Override
                    public void onSingleCloudContactRestoreEnd(ContactRestorer restorer, int complete,
                                                          int total) {
                        Logger.d(TAG, "onSingleCloudContactRestoreEnd ,complete:" + complete
                                + ",total:" + total);
                        if (mSyncState == 5) {
                            restorer.cancel();
                        } else {
                            onContactRestored(complete, total);
                        }
                    }

                    @Override
                    public void onAllCloudContactRestoreEnd() {
                        Logger.d(TAG, "onAllCloudContactRestoreEnd, mSyncState:" + mSyncState);
                        sendImportEnd(TYPE_CONTACT, true);
                    }
                };
                new ContactRestorer(getHybridContext(), mContactRestoreListener).restore();
            }
        });
    }

    /**
     * Leaves for ICloudMainActivity at process step 1. Before finishing, states 0 and 1 move to 3
     * and states 2 to 4 move to 5; state 5 makes executeRequest return null without sending and
     * photo tasks stop downloading.
     */
    public final void openICloudMainStep() {
        int state = this.mSyncState;
        if (state <= 1) {
            this.mSyncState = 3;
        } else if (state <= 4) {
            this.mSyncState = 5;
        }

        Intent iCloudMainIntent = new Intent(this, ICloudMainActivity.class);
        iCloudMainIntent.setPackage("com.ixlalor.backuprestore");
        iCloudMainIntent.putExtra("EXTRA_PROCESS_STEP", 1);
        startActivity(iCloudMainIntent);
        finish();
    }

    /**
     * Returns to the main screen once the run is over. Outside the setup wizard it clears the
     * stack back to OPChangeOverMainActivity, falling back to an explicit component when that
     * activity cannot be started; from the setup wizard it fires the provisioning action and
     * leaves through exitFromSetupWizard.
     */
    public final void openPhoneCloneMain() {
        if (!this.mChangeOverFromSetupWizard) {
            try {
                Intent intent = new Intent(this, OPChangeOverMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(intent);
                this.finish();
            } catch (ActivityNotFoundException anfe) {
                Logger.error(TAG, "startPhoneCloneMainActivity ActivityNotFoundException: " + anfe);
                try {
                    ComponentName componentName = new ComponentName("com.ixlalor.backuprestore",
                            "com.ixlalor.phoneclone.PhoneCloneMainActivity");
                    Intent intent1 = new Intent();
                    intent1.setComponent(componentName);
                    startActivity(intent1);
                    finish();
                } catch (ActivityNotFoundException anfe1) {
                    Logger.w(TAG, "startPhoneCloneMainActivity ActivityNotFoundException: com.ixlalor.phoneclone.PhoneCloneMainActivity");
                }
            }
        } else {
            this.finishSetupWizardFlow();
            this.exitFromSetupWizard();
        }
    }

    /**
     * Fires the implicit provisioning action in a new task with CLEAR_TOP.
     */
    public final void finishSetupWizardFlow() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.ixlalor.intent.ACTION_PROVISION_FONT_SET");
        startActivity(intent);
    }

    /**
     * Back and up both land here. While loading (0 or 1) it asks to stop loading; while ready or
     * importing (2 or 4) it asks to stop importing; after a stop (5) or in state 3 it goes to
     * ICloudMainActivity, and after completion (6) to the main screen.
     */
    public final void handleExitRequest() {
        int state = this.mSyncState;
        if (state <= 1) {
            this.showDialogForStatus(6);
        } else if (state == 2) {
            this.showDialogForStatus(3);
        } else if (state == 4) {
            this.showDialogForStatus(3);
        } else if (state == 5) {
            this.openICloudMainStep();
        } else if (state == 6) {
            this.openPhoneCloneMain();
        } else {
            this.openICloudMainStep();
        }
    }

    /**
     * Starts or restarts downloading. It sets state 4 at once so pool and handler threads see it,
     * then posts the UI change; rows already in state 3 are skipped, contacts restore on the pool
     * and photos start through the dispatch message. The progress total is the queue's photo bytes
     * plus contactSize, and this activity becomes the progress listener.
     */
    public final void startDownloadAll() {
        Analytics.putSessionValue("IMPORT_START_TIME", Long.valueOf(SystemClock.elapsedRealtime()));
        Logger.d(TAG, "startDownloadAllType");
        this.mSyncState = 4;
        // The runnable posts a further message instead of calling applyState directly, so the view
        // switch runs after UI updates already queued on the main thread.
        this.mMessageDispatcher.post(new Runnable() {
            @Override
            public void run() {
                mMessageDispatcher.postState(4);
            }
        });

        if (this.mCloudItemSupportList != null) {
            Logger.d(TAG, "startDownloadAllType , mCloudItemSupportList:" + this.mCloudItemSupportList.toString());

            for (final Integer type : this.mCloudItemSupportList) {
                // state 3: this type is already imported
                if (this.mAdapter.getItemState(type.intValue()) == 3) {
                    continue;
                }

                if (type.intValue() == TYPE_CONTACT) {
                    this.mMessageDispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setItemState(type.intValue(), 1);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    this.restoreContacts();
                } else if (type.intValue() == TYPE_PHOTO) {
                    this.mMessageDispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setItemState(type.intValue(), 1);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    // Photo downloads start through the background handler, so dispatching stays
                    // on that thread.
                    this.mDataSyncHandler.sendEmptyMessage(DISPATCH_DOWNLOAD_PHOTO_TASKS);
                }
            }

            // The total uses the queue's byte total, not the checked size, so it covers every
            // queued photo.
            SyncProgress progress = SyncProgress.getInstance();
            progress.setTotalSize(this.mPhotoQueueDispatcher.getTotalSize() + this.contactSize.get());
            progress.setListener(this);
        }
    }

    public final void clearNetworkChangeListener() {
        this.mNetworkChangeListener = null;
    }

    /**
     * Unregisters the connectivity receiver if one is set; an IllegalArgumentException is logged,
     * and the field is cleared either way.
     */
    public final void tryUnregisterNetworkReceiver() {
        if (null != this.mNetworkStateReceiver) {
            try {
                getHybridContext().unregisterReceiver(this.mNetworkStateReceiver);
            } catch (IllegalArgumentException exception) {
                Logger.error(TAG, "unregisterNetworkStateReceiver failed:" + exception);
            }
            this.mNetworkStateReceiver = null;
        }
    }

    /**
     * Clears all four saved resume values after a fully successful run.
     */
    public final void resetRestorePrefs() {
        this.setRecoveryItemsPref(null);
        this.setPhotoItemsPref(null);
        this.setContactsVCardPref(null);
        this.setRestorePrefContactsCount(0);
    }

    /**
     * Registers once for CONNECTIVITY_CHANGE on the hybrid context; with no handler given,
     * onReceive runs on the main thread.
     */
    public final void registerNetworkReceiver() {
        if (null == this.mNetworkStateReceiver) {
            this.mNetworkStateReceiver = new NetworkStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getHybridContext().registerReceiver(this.mNetworkStateReceiver, intentFilter);
        }
    }

    /**
     * Reacts to network changes only while importing. Losing the connection, or moving to mobile
     * data without the data preference, schedules MSG_ID_IMPORT_STOP 5 s later; Wi-Fi, or mobile
     * data with the preference, removes that pending stop. Type 2 (other networks) is ignored.
     */
    public final void initNetworkChangeListener() {
        if (this.mNetworkChangeListener == null) {
            this.mNetworkChangeListener = new NetworkChangeListener() {
                @Override
                public void onNetworkChanged(int networkType) {
                    if (mSyncState == 4) {
                        if (networkType == 1) {
                            Logger.error(TAG, "onNetworkChange: ON_IMPORT WWAN");
                            // With mobile data allowed, a pending stop is dropped and downloading
                            // continues.
                            if (SessionStore.isPrefWWANEnabled(getHybridContext())) {
                                if (mDataSyncHandler != null) {
                                    mDataSyncHandler.removeMessages(MSG_ID_IMPORT_STOP);
                                }
                            } else if (mDataSyncHandler != null) {
                                mDataSyncHandler.removeMessages(MSG_ID_IMPORT_STOP);
                                Analytics.recordStep(getHybridContext(), "4.3x");
                                // An earlier pending stop is removed first, so at most one 5000 ms
                                // timer is waiting.
                                mDataSyncHandler.sendEmptyMessageDelayed(MSG_ID_IMPORT_STOP, 5000L);
                            }
                        } else if (networkType == 0) {
                            Logger.error(TAG, "onNetworkChange: ON_IMPORT WIFI");
                            if (mDataSyncHandler != null) {
                                mDataSyncHandler.removeMessages(MSG_ID_IMPORT_STOP);
                                // Wi-Fi restarts photo dispatch only when photos have not yet
                                // ended successfully; contacts are not restarted here.
                                if (mCloudItemFailureList.contains(TYPE_PHOTO)) {
                                    mDataSyncHandler.sendEmptyMessage(DISPATCH_DOWNLOAD_PHOTO_TASKS);
                                }
                            }
                        } else if (networkType == 3) {
                            // Disconnection gets the same 5 s grace as mobile data without the
                            // preference, so a brief drop that returns to Wi-Fi in time does not
                            // stop the run.
                            Logger.error(TAG, "onNetworkChange: ON_IMPORT NETWORK_NOT_CONNECTED");
                            if (mDataSyncHandler != null) {
                                mDataSyncHandler.removeMessages(MSG_ID_IMPORT_STOP);
                                Analytics.recordStep(getHybridContext(), "4.3x");
                                mDataSyncHandler.sendEmptyMessageDelayed(MSG_ID_IMPORT_STOP, 5000L);
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * sendRequest blocks until the whole contact chain ends, so it is moved to the pool.
     */
    public final void requestContactsAsync() {
        this.mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                sendRequest(REQUEST_TYPE_CONTACTS, new Object[0]);
            }
        });
    }

    /**
     * Runs on the background handler once every type has ended. A non-empty failure list keeps the
     * run marked unfinished with the account's dsid saved, so the next visit offers to resume; an
     * empty one marks success and clears the saved resume data. Either way the transfer manager
     * stops, the UI shows completion and saved files are scanned.
     */
    public final void allEnd() {
        if (this.mCloudItemFailureList != null && this.mCloudItemFailureList.size() > 0) {
            Logger.d(TAG, "allEnd: setRestorePrefResult false");
            this.setRestorePrefResult(false);
        } else {
            Logger.d(TAG, "allEnd: setRestorePrefResult true");
            this.setRestorePrefResult(true);
            this.resetRestorePrefs();
        }
        Logger.d(TAG, "allEnd: " + this.getRestorePrefResult() + " " + this.getRecoveryItemsPref());
        TransferManager.getInstance(getHybridContext()).stop();
        this.mMessageDispatcher.postState(6);
        Analytics.recordStep(getHybridContext(), "5.0");
        FileUtils2.scanMediaFiles(getHybridContext(), this.mDownloadedFiles);
    }

    /**
     * Counts one finished type and updates its row. Success removes the type from the failure list
     * and saves the smaller list as the recovery list; failure leaves it there. The row turns
     * state 3 on success and 2 on failure.
     */
    public final void onTypeImportEnd(final int cloudType, final boolean importSuccess) {
        if (this.importedItemCount == null) {
            this.importedItemCount = new AtomicInteger(0);
        }
        if (cloudType == TYPE_CONTACT) {
            this.importedItemCount.getAndIncrement();
            if (importSuccess) {
                Logger.d(TAG, "contact import end, success.");
                if (this.mCloudItemFailureList != null && this.mCloudItemFailureList.contains(TYPE_CONTACT)) {
                    this.mCloudItemFailureList.remove(Integer.valueOf(TYPE_CONTACT));
                    this.setRecoveryItemsPref(this.mCloudItemFailureList);
                    Logger.d(TAG, "handleOneTypeImportEnd contact: setRestorePrefRecoveryItems " + this.getRecoveryItemsPref());
                }
            } else {
                Logger.error(TAG, "contact import end, failure. ");
            }
            this.mMessageDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if (importSuccess) {
                        mAdapter.setItemState(cloudType, 3);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.setItemState(cloudType, 2);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (cloudType == TYPE_PHOTO) {
            this.importedItemCount.getAndIncrement();
            if (importSuccess) {
                Logger.d(TAG, "photo import end, success.");
                if (this.mCloudItemFailureList != null) {
                    Logger.d(TAG, "handleOneTypeImportEnd photo: mCloudItemFailureList: " + this.mCloudItemFailureList);
                    if (this.mCloudItemFailureList.contains(TYPE_PHOTO)) {
                        this.mCloudItemFailureList.remove(Integer.valueOf(TYPE_PHOTO));
                        this.setRecoveryItemsPref(this.mCloudItemFailureList);
                        Logger.d(TAG, "handleOneTypeImportEnd: getRestorePrefRecoveryItems(): " + this.getRecoveryItemsPref());
                    }
                }
                this.readSdkVersion();
            } else {
                Logger.error(TAG, "photo import end, failure. ");
            }
            this.mMessageDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if (importSuccess) {
                        mAdapter.setItemState(cloudType, 3);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter.setItemState(cloudType, 2);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Example: with contacts and photos selected, the second end message makes 2 equal 2 and
        // triggers allEnd; with only photos selected, the first one does.
        if (this.importedItemCount.get() == this.mCloudItemSupportList.size()) {
            this.mDataSyncHandler.sendEmptyMessage(MSG_ID_ALL_IMPORT_END);
        }
    }

    public final int getRestoreContactsCount() {
        return SessionStore.getRestorePrefContactsCount(this);
    }

    /**
     * Negative counts are stored as 0.
     */
    public final void setRestorePrefContactsCount(int count) {
        SessionStore.setRestorePrefContactsCount(this, count < 0 ? 0 : count);
    }

    /**
     * Stores the result and ties a failure to the current account: false saves the account's dsid
     * and true clears it, which getRestorePrefResult later compares.
     */
    public final void setRestorePrefResult(boolean result) {
        SessionStore.setRestorePrefResult(this, result);
        if (!result) {
            SessionStore.setRestorePrefDsid(this, AccountStore.getInstance().getDsid());
        } else {
            SessionStore.setRestorePrefDsid(this, "");
        }
    }

    public final String getPhotoItemsPref() {
        return SessionStore.getRestorePrefPhotoItems(this);
    }

    /**
     * Null and empty both store an empty string.
     */
    public final void setContactsVCardPref(String vCard) {
        SessionStore.setRestorePrefContacts(this, TextUtils.isEmpty(vCard) ? "" : vCard);
    }

    public final String getContactsVCardPref() {
        return SessionStore.getRestorePrefContacts(this);
    }

    public final String getRecoveryItemsPref() {
        return SessionStore.getRestorePrefRecoveryItems(this);
    }

    /**
     * Reports the saved result only when a dsid was saved and matches the current account's;
     * otherwise it returns true, so a failure recorded for another account, or no record at all,
     * starts a fresh run.
     */
    public final boolean getRestorePrefResult() {
        String dsIdPref = SessionStore.getRestorePrefDsid(this);
        String dsId = AccountStore.getInstance().getDsid();
        if (!(TextUtils.isEmpty(dsIdPref) || TextUtils.isEmpty(dsId)) && TextUtils.equals(dsIdPref, dsId)) {
            Logger.d(TAG, "getRestorePrefResult: same dsid.");
            return SessionStore.getRestorePrefResult(this);
        }
        return true;
    }

    /**
     * Intent that reopens this screen at process step 3; used by the ongoing-import notification.
     */
    public final Intent buildSyncIntent(Context context) {
        Intent syncIntent = new Intent();
        syncIntent.setClass(context, ICloudDataSyncActivity.class);
        syncIntent.putExtra("EXTRA_PROCESS_STEP", 3);
        return syncIntent;
    }

    /**
     * Always true, so downloaded files take the photo's creation time.
     */
    public final boolean shouldKeepFileTimestamp() {
        return true;
    }

    /**
     * Decides between a fresh and a resumed run once views exist. Any contacts file left from
     * before is deleted first. With no reachable network nothing starts and state stays 0.
     * Otherwise a saved failure for this account opens the incomplete-import dialog, and anything
     * else starts preparing all types.
     */
    public void onActivityCreated() {
        Logger.d(TAG, "onActivityCreated: ");
        this.mHasClickIncompleteDialog = false;
        File previousFile = FileUtils2.getContactsFile();
        if (previousFile.exists()) {
            previousFile.delete();
        }
        if (NetworkUtils.isReachable(getHybridContext())) {
            Logger.d(TAG, "startFetchFromCloud: ");
            this.mSyncState = 0;
            this.mLastRestoreState = this.getRestorePrefResult();
            Logger.d(TAG, "mLastRestoreState=" + this.mLastRestoreState);
            if (this.mLastRestoreState) {
                this.startPrepareAllType();
            } else {
                this.showDialogForStatus(5);
            }
        }
    }

    /**
     * Inflates the layout, builds the adapter from buildListItems and wires the list and buttons.
     * Returns null; onCreate ignores the return value.
     */
    public View initViews() {
        Logger.d(TAG, "onCreateView: ");
        ViewFactory viewFactory = new ViewFactory(LayoutInflater.from(getContextLoadByHost()));
        setContentView(R.layout.icloud_activity_data_sync);
        this.mListView = findViewById(R.id.data_sync_listview);
        this.mListView.setDivider(null);
        this.mAdapter = new SyncListAdapter(this.getHybridContext(), viewFactory, this.buildListItems());
        this.mListView.setAdapter(this.mAdapter);
        this.mTitleView = findViewById(R.id.head_group_main_title);
        this.mSubtitleView = findViewById(R.id.head_group_sub_title);
        this.mTipsView = findViewById(R.id.data_sync_center_tips_text);
        this.mImportButton = findViewById(R.id.text_menu_btn_import);
        this.mConnectButton = findViewById(R.id.text_menu_btn_connect);
        // Appends an extra tip line to the text already in the tips view.
        this.mTipsView.setText(this.mTipsView.getText() + "\n" + getString(R.string.op_icloud_tips_four));
        this.mLargeTextGroupView = findViewById(R.id.large_text_group);
        this.mProgressViewContainer = findViewById(R.id.progress_view_container);
        this.mSuccessUIContainer = findViewById(R.id.success_ui_container);
        this.mProgressSizeView = findViewById(R.id.progress_size_tv);
        this.mRemainValue = findViewById(R.id.progress_remain_time_value);
        this.mProgressBar = findViewById(R.id.br_progress_bar);
        this.mSuccessSummary = findViewById(R.id.success_summary);

        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows can be toggled only up to state 3 and only once prepared.
                if (mSyncState <= 3) {
                    ListItem item = mAdapter.getItem(position);
                    if (item.isPrepared()) {
                        item.setChecked(!item.isChecked());
                        mAdapter.notifyDataSetChanged();
                        mImportButton.setEnabled(mAdapter.hasCheckedItem());
                        // In state 2 totalSize and the title follow the checked size; example:
                        // unchecking the photos row leaves only the contacts size in both.
                        if (mSyncState == 2) {
                            long selectSize = mAdapter.getCheckedSize();
                            totalSize.getAndSet(selectSize);
                            SizeFormatter.FormattedSize formattedSize = SizeFormatter.formatSizeParts(getHybridContext(), selectSize, true);
                            Logger.d(TAG, "selectSize:" + selectSize);
                            if (formattedSize != null) {
                                mTitleView.setText(formattedSize.getNumberString() + formattedSize.getUnitString() + " "
                                        + getString(R.string.icloud_data_to_be_transfer));
                                Logger.d(TAG, "setText getNumberString:" + formattedSize.getNumberString()
                                        + ",getUnitString:" + formattedSize.getUnitString());
                            }
                        }
                    } else {
                        Logger.error(TAG, "onItemClick: not prepared.");
                    }
                }
            }
        });
        this.mImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's action is picked by comparing its current label with the import,
                // stop and complete strings, so code that changes its text also changes what a
                // click does.
                if (mImportButton.getText().equals(getHybridContext().getString(R.string.icloud_data_sync_btn_import))) {
                    // Import on mobile data asks first; on Wi-Fi it starts; with no network it
                    // shows the network-required dialog.
                    if (NetworkUtils.isMobile(getHybridContext())) {
                        showDialogForStatus(1);
                    } else if (NetworkUtils.isWiFi(getHybridContext())) {
                        startImport();
                    } else {
                        showDialogForStatus(0);
                        Logger.error(TAG, "text_menu_btn_import: DLG_NETWORK_REQUIRED.");
                    }
                } else if (mImportButton.getText().equals(getHybridContext().getString(R.string.icloud_data_sync_btn_stop))) {
                    // Stop while loading (0 or 1) asks to stop loading; while ready or importing
                    // (2 to 4) asks to stop importing.
                    if (mSyncState <= 1) {
                        showDialogForStatus(6);
                    } else if (mSyncState <= 4) {
                        showDialogForStatus(3);
                    }
                } else if (mImportButton.getText().equals(getHybridContext().getString(R.string.icloud_data_sync_btn_complete))) {
                    openPhoneCloneMain();
                }
            }
        });
        this.mConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWirelessSettings();
            }
        });
        return null;
    }

    /**
     * Sets up threads, helpers and counters before initViews and onActivityCreated, since the
     * latter may start fetches on several threads that use all of them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: ");
        mHttpClient = new OkHttpClient();
        // Started before its looper is handed to DataSyncHandler, since HandlerThread.getLooper
        // returns null for a thread that is not alive.
        HandlerThread dataSyncDispatchThread = new HandlerThread("ICloudDataSyncHandlerThread");
        dataSyncDispatchThread.start();
        mDataSyncHandler = new DataSyncHandler(dataSyncDispatchThread.getLooper(), this);
        // Created on the main thread, so its handler posts to the main looper.
        mMessageDispatcher = new MessageDispatcher();
        this.mExecutorService = Executors.newFixedThreadPool(4);
        // Comes before any photo-map use because the queue's constructor creates mCloudPhotosMap.
        mPhotoQueueDispatcher = new PhotoDownloadQueue();
        mCloudContactsMap = new ConcurrentHashMap<>();
        this.completedBytes = new AtomicLong(0L);
        this.totalSize = new AtomicLong(0L);
        this.photoBytes = new AtomicLong(0L);
        this.contactBytes = new AtomicLong(0L);
        this.contactSize = new AtomicLong(0L);
        this.photoSize = new AtomicLong(0L);
        this.mSyncState = 0;
        mRemainTimeStrArray = this.getHybridContext().getResources().getStringArray(R.array.icloud_phone_clone_remain_time);
        // Starts the 25-minute auth refresh timer at creation.
        mLastRefreshTime = SystemClock.uptimeMillis();
        mChangeOverFromSetupWizard = CheckUtils.getIsChangeOverFromSetupWizard(this);
        registerNetworkReceiver();
        initNetworkChangeListener();
        mKeepFileTimestamp = shouldKeepFileTimestamp();
        Analytics.recordStep(getHybridContext(), "4.0");
        // Views exist before onActivityCreated may post UI updates or show a dialog.
        this.initViews();
        this.onActivityCreated();
    }

    /**
     * When the screen stops during an import, shows the ongoing notification; otherwise removes
     * it.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop: ");
        if (!this.isActivityAlive()) {
            return;
        }
        if (this.mSyncState == 4) {
            showSyncNotification(this);
        } else {
            cancelSyncNotification(this);
        }
    }

    /**
     * Handles a return to the screen on the resume path, such as from settings: while still in
     * state 0, stale dialogs are dismissed and the network check is repeated. The notification is
     * always cancelled on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume: mHasClickIncompleteDialog =" + this.mHasClickIncompleteDialog + ", mSyncState =" + this.mSyncState);
        if (this.mHasClickIncompleteDialog && (this.mSyncState == 0)) {
            if (this.mNetworkUnavailableDialog != null) {
                this.mNetworkUnavailableDialog.dismiss();
                this.mNetworkUnavailableDialog = null;
            }
            if (this.mWwanConfirmDialog != null) {
                this.mWwanConfirmDialog.dismiss();
                this.mWwanConfirmDialog = null;
            }

            if (NetworkUtils.isMobile(getHybridContext())) {
                this.showDialogForStatus(7);
            } else {
                if (NetworkUtils.isWiFi(getHybridContext())) {
                    // Resuming clears mLastRestoreState so the photo chain ends in
                    // loadLastFailedItems.
                    this.mLastRestoreState = false;
                    this.startPrepareAllItemsFromLastTime();
                } else {
                    this.showDialogForStatus(0);
                    Logger.error(TAG, "text_menu_btn_import: DLG_NETWORK_REQUIRED.");
                }
            }
        }
        cancelSyncNotification(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause: ");
        if (this.mSyncState == 4) {
            this.showSyncNotification(this);
        } else {
            cancelSyncNotification(this);
        }
    }

    /**
     * Stops background work and the transfer manager when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy: ");
        this.clear();
        TransferManager.getInstance(getHybridContext()).stop();
    }

    /**
     * Runs on the background handler for each prepared type. It records the type's size, adds it
     * to totalSize, updates the row on the main thread and counts the type. When the count equals
     * the support list size, a resumed run starts downloading at once; otherwise the main thread
     * enters state 2 and enables import with the checked size in the title.
     */
    public final void onItemPrepared(final int cloudType, final int count, final long size) {
        Logger.d(TAG, "prepareCloudItemType itemType:" + cloudType + ",total:" + count + ",size:" + size);
        if (this.preparedItemCount == null) {
            this.preparedItemCount = new AtomicInteger(0);
        }
        if (cloudType == TYPE_CONTACT) {
            Logger.d(TAG, "prepareCloudItemType contacts prepared.");
            this.contactSize.getAndSet(size);
            SyncProgress.getInstance().setContactsInfo(size, count);
            // Example: contacts of 40960 bytes then photos of 3000000 bytes leave totalSize at
            // 3040960.
            this.totalSize.getAndAdd(this.contactSize.get());
            this.mMessageDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    showItemPrepared(cloudType, count, size);
                }
            });
            this.preparedItemCount.getAndIncrement();
            Analytics.putSessionValue("CONTACT_COUNT", Integer.valueOf(count));
        } else if (cloudType == TYPE_PHOTO) {
            Logger.d(TAG, "prepareCloudItemType photos prepared.");
            this.photoSize.getAndSet(size);
            this.totalSize.getAndAdd(this.photoSize.get());
            this.mMessageDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    showItemPrepared(cloudType, count, size);
                }
            });
            this.preparedItemCount.getAndIncrement();
            Analytics.putSessionValue("PHOTO_COUNT", Integer.valueOf(count));
            Analytics.putSessionValue("PHOTO_SIZE", Long.valueOf(size));
        }

        int supportListSize = this.mCloudItemSupportList.size();
        Logger.d(TAG, "prepareCloudItemType ,supportListSize:" + supportListSize + " ,mCloudItemPreparedCount:" + this.preparedItemCount.get());
        if (supportListSize == this.preparedItemCount.get()) {
            // Resume path: the user already chose to continue, so downloading starts without
            // waiting for the import button.
            if (this.mHasClickIncompleteDialog) {
                Logger.d(TAG, "if continue to import the incomplete data, import directly.");
                this.mMessageDispatcher.postPhotosImporting();
                startDownloadAll();
                return;
            }
            // State 2 is set on the main thread together with the button change, so the button
            // reads import only once the state allows it.
            this.mMessageDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    mSyncState = 2;
                    mImportButton.setText(getHybridContext().getString(R.string.icloud_data_sync_btn_import));
                    mImportButton.setEnabled(true);
                    Logger.d(TAG, "prepareCloudItemType: all prepared.");
                    mSubtitleView.setText(getHybridContext().getString(R.string.icloud_data_sync_keep_foreground));
                    SizeFormatter.FormattedSize formattedSize = SizeFormatter.formatSizeParts(getHybridContext(), mAdapter.getCheckedSize(), true);
                    if (formattedSize != null) {
                        mTitleView.setText(formattedSize.getNumberString() + formattedSize.getUnitString() + " "
                                + getString(R.string.icloud_data_to_be_transfer));
                    }
                }
            });
        }
    }

    /**
     * Runs on the main thread: checks and prepares the row, stores its size and count, sets its
     * subtitle and moves it to state 0.
     */
    public final void showItemPrepared(int cloudType, int count, long size) {
        this.mAdapter.setItemChecked(cloudType, true);
        this.mAdapter.setItemPrepared(cloudType, true);
        this.mAdapter.setItemSize(cloudType, size);
        this.mAdapter.setItemTotalCount(cloudType, count);

        String sizeStr = SizeFormatter.formatSize(this.getHybridContext(), size);
        this.mAdapter.setItemSubtitle(cloudType, this.getHybridContext().getString(R.string.icloud_data_sync_list_item_contacts_subtitle, Integer.valueOf(count), sizeStr));
        this.mAdapter.setItemState(cloudType, 0);
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the prepared event to the background handler; the keys match those read for
     * MSG_ID_CLOUD_ITEM_TYPE_PREPARED.
     */
    public final void sendItemPrepared(int cloudType, int count, long size) {
        Message message = this.mDataSyncHandler.obtainMessage(MSG_ID_CLOUD_ITEM_TYPE_PREPARED);
        Bundle bundle = new Bundle();
        bundle.putInt("type", cloudType);
        bundle.putInt("total", count);
        bundle.putLong("size", size);
        message.setData(bundle);
        message.sendToTarget();
    }

    /**
     * Sends a type's end event to the background handler, where onTypeImportEnd counts it.
     */
    public final void sendImportEnd(int cloudType, boolean success) {
        Message message = this.mDataSyncHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("type", cloudType);
        bundle.putBoolean("success", success);
        message.setData(bundle);
        message.what = MSG_ID_IMPORT_END;
        message.sendToTarget();
    }

    /**
     * Converts restored contacts into bytes for the shared progress. complete is treated as a
     * running count, so the estimate replaces contactBytes, and completedBytes becomes photoBytes
     * plus contactBytes.
     */
    public final void onContactRestored(final int complete, final int total) {
        SyncProgress progress = SyncProgress.getInstance();
        // Example: 10 contacts restored at a per-contact size of 2048 bytes give 20480.
        long restoredSize = complete * progress.getSizePerContact();
        if (this.completedBytes != null) {
            this.contactBytes.getAndSet(restoredSize);
            this.completedBytes.getAndSet(this.photoBytes.get() + this.contactBytes.get());
            progress.updateCompleteSize(this.completedBytes.get());
        }
        this.mMessageDispatcher.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setItemTotalCount(TYPE_CONTACT, total);
                mAdapter.setItemCompleteCount(TYPE_CONTACT, complete);
                Logger.d(TAG, "handleOneContactRestore updateUI, completeCount:" + complete + ",totalCount:" + total);
                long itemSize = mAdapter.getItem(0).getSize();
                String sizeString = SizeFormatter.formatSize(getHybridContext(), itemSize);
                mAdapter.setItemSubtitle(TYPE_CONTACT, getHybridContext().getString(R.string.icloud_data_sync_list_item_contacts_importing_subtitle,
                        Integer.valueOf(complete), Integer.valueOf(total), sizeString));
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a request for the type after checking the argument count that type needs, then
     * executes it and dispatches the response on the calling thread. A wrong argument count logs a
     * warning with a stack trace and sends nothing; unknown types also send nothing. The call
     * returns only after the response and any requests its handler chains have finished.
     */
    public final void sendRequest(int requestType, Object... args) {
        RequestBuilder builder;
        switch (requestType) {
            case REQUEST_TYPE_CONTACTS:
                Logger.d(TAG, "request REQUEST_TYPE_CONTACTS , args:" + Arrays.toString(args));
                builder = RequestBuilder.forContacts(getHybridContext());
                break;
            case REQUEST_TYPE_CONTACTS_PHOTO:
                Logger.d(TAG, "request REQUEST_TYPE_CONTACTS_PHOTO , args:" + Arrays.toString(args));
                if (args != null && args.length == 2) {
                    builder = RequestBuilder.forContactPhoto((String) args[0], (String) args[1]);
                    break;
                }
                Logger.w(TAG, "request args error!!", new RuntimeException("" + requestType));
                builder = null;
                break;
            case REQUEST_TYPE_PHOTOS_ZONE_INFO:
                Logger.d(TAG, "request REQUEST_TYPE_PHOTOS_ZONE_INFO , args:" + Arrays.toString(args));
                if (args != null && args.length == 1) {
                    boolean reload = (Boolean) args[0];
                    builder = RequestBuilder.forPhotosZoneInfo(getHybridContext(), reload);
                    break;
                }
                Logger.w(TAG, "request args error!!", new RuntimeException("" + requestType));
                builder = null;
                break;
            case REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP:
                Logger.d(TAG, "request REQUEST_TYPE_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP , args:" + Arrays.toString(args));
                if (args != null && args.length == 1) {
                    boolean reload = (Boolean) args[0];
                    builder = RequestBuilder.forPhotosIndexCount(getHybridContext(), reload);
                    break;
                }
                Logger.w(TAG, "request args error!!", new RuntimeException("" + requestType));
                builder = null;
                break;
            case REQUEST_TYPE_PHOTOS_RECORDS_QUERY:
                Logger.d(TAG, "request REQUEST_TYPE_PHOTOS_RECORDS_QUERY , args:" + Arrays.toString(args));
                if (args != null && args.length == 3) {
                    int startRank = (Integer) args[0];
                    int totalCount = (Integer) args[1];
                    boolean reload = (Boolean) args[2];
                    builder = RequestBuilder.forPhotosRecords(getHybridContext(), startRank, totalCount, reload);
                    break;
                }
                Logger.w(TAG, "request args error!!", new RuntimeException("" + requestType));
                builder = null;
                break;
            // Photo content requests built here reach dispatchResponse with no handler case;
            // DownloadPhotoTask builds its own request instead.
            case REQUEST_TYPE_PHOTO_CONTENT:
                Logger.d(TAG, "request REQUEST_TYPE_PHOTO_CONTENT , args:" + Arrays.toString(args));
                if (args != null && args.length == 1) {
                    String downloadUrl = (String) args[0];
                    builder = RequestBuilder.forPhotoContent(getHybridContext(), downloadUrl);
                    break;
                }
                Logger.w(TAG, "request args error!!", new RuntimeException("" + requestType));
                builder = null;
                break;
            case REQUEST_TYPE_PAGING_CONTACTS:
                Logger.d(TAG, "request REQUEST_TYPE_PAGING_CONTACTS , args:" + Arrays.toString(args));
                if (args != null && args.length == 2) {
                    int fetched = (Integer) args[0];
                    int total = (Integer) args[1];
                    builder = RequestBuilder.forPagingContacts(getHybridContext(), fetched, total);
                    break;
                }
                Logger.w(TAG, "request args error!!", new RuntimeException("" + requestType));
                builder = null;
                break;
            case REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP:
                Logger.d(TAG, "request REQUEST_TYPE_SCREENSHOT_PHOTOS_HYPERION_INDEX_COUNT_LOOKUP , args:"
                        + Arrays.toString(args));
                if (args != null && args.length == 1) {
                    boolean reload = (Boolean) args[0];
                    builder = RequestBuilder.forScreenshotIndexCount(getHybridContext(), reload);
                    break;
                }
                Logger.w(TAG, "request args error!!", new RuntimeException("" + requestType));
                builder = null;
                break;
            case REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY:
                Logger.d(TAG, "request REQUEST_TYPE_SCREENSHOT_PHOTOS_RECORDS_QUERY , args:" + Arrays.toString(args));
                if (args != null && args.length == 3) {
                    int startRank = (Integer) args[0];
                    int totalCount = (Integer) args[1];
                    boolean reload = (Boolean) args[2];
                    builder = RequestBuilder.forScreenshotRecords(getHybridContext(), startRank, totalCount, reload);
                    break;
                }
                Logger.w(TAG, "request args error!!", new RuntimeException("" + requestType));
                builder = null;
                break;
            case REQUEST_TYPE_REFRESH_WEB_AUTH:
                Logger.d(TAG, "request REQUEST_TYPE_REFRESH_WEB_AUTH , args:" + Arrays.toString(args));
                builder = RequestBuilder.forRefreshWebAuth(getHybridContext());
                break;
            default:
                builder = null;
                break;
        }
        if (builder == null) {
            return;
        }
        // The response is dispatched under the builder's own request type.
        Response response = executeRequest(builder.getRequest());
        dispatchResponse(builder.getRequest(), response, builder.getRequestType());
    }

    /**
     * Blocking call; returns null for a null request, when the run is stopped or complete (state 5
     * or 6), or when the call throws IOException. dispatchResponse treats null as a failed
     * request.
     */
    public final Response executeRequest(Request request) {
        Response response = null;
        if (request == null) {
            return null;
        }
        int state = this.mSyncState;
        if (state != 5 && state != 6) {
            try {
                response = this.mHttpClient.newCall(request).execute();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Uses isFinishing, so a screen being closed counts as not alive.
     */
    public final boolean isActivityAlive() {
        return !isFinishing();
    }

    /**
     * Sets the file's modified time; a null file is ignored and the boolean result of
     * setLastModified is not checked.
     */
    public final void setFileModifiedTime(File file, long time) {
        if (file == null) {
            return;
        }
        try {
            file.setLastModified(time);
        } catch (NumberFormatException | NoSuchMethodError ignored) {
            // the modified time is optional
        }
    }

    /**
     * Shows a dialog by status code: 0 network required, 1 using mobile data, 2 switching to
     * mobile data, 3 stop importing, 5 incomplete import, 6 stop loading, 7 mobile-data confirm;
     * other codes show nothing. Dialogs for 0 and 7 are kept so onResume can dismiss them. Nothing
     * is shown while finishing, and buttons are centred after show.
     */
    public final void showDialogForStatus(int status) {
        DialogHelper dialog;
        switch (status) {
            case 0:
                dialog = (DialogHelper) createNetworkRequiredDialog(getHybridContext());
                this.mNetworkUnavailableDialog = dialog;
                break;
            case 1:
                dialog = (DialogHelper) createUsingWwanDialog(getHybridContext());
                break;
            case 2:
                dialog = (DialogHelper) createSwitchingWwanDialog(getHybridContext());
                break;
            case 3:
                dialog = (DialogHelper) createStopImportingDialog(getHybridContext());
                break;
            case 5:
                dialog = (DialogHelper) createImportingIncompleteDialog(getHybridContext());
                break;
            case 6:
                dialog = (DialogHelper) createStopLoadingDialog(getHybridContext());
                break;
            case 7:
                dialog = (DialogHelper) createWwanConfirmDialog(getHybridContext());
                this.mWwanConfirmDialog = dialog;
                break;
            default:
                dialog = null;
                break;
        }
        if (dialog != null && !isFinishing()) {
            dialog.show();
            if (dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setGravity(Gravity.CENTER);
            }
            if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setGravity(Gravity.CENTER);
            }
            if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Network-required dialog: connect opens wireless settings; cancel closes the screen only on
     * the resume path and otherwise just dismisses.
     */
    public final Dialog createNetworkRequiredDialog(Context context) {
        DialogHelper.Builder builder = new DialogHelper.Builder(context);
        builder.setMessage(context.getString(R.string.icloud_dlg_network_unavailable_title));
        builder.setPositiveButton(context.getString(R.string.icloud_dlg_network_unavailable_btn_connect),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                openWirelessSettings();
            }
        });
        builder.setNegativeButton(context.getString(R.string.icloud_dlg_btn_cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (mHasClickIncompleteDialog) {
                    Activity activity = ICloudDataSyncActivity.this;
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Before-import choice on mobile data; the string array must hold at least three labels. The
     * first choice opens settings, the second enables mobile data and starts importing, the third
     * only turns the preference off. Each sets the mobile-data preference that
     * dispatchDownloadPhotoTasks and the network listener read.
     */
    public final Dialog createUsingWwanDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.icloud_single_choice_dialog_layout, null);
        DialogHelper.Builder builder = new DialogHelper.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        TextView titleView = (TextView) view.findViewById(android.support.coreui.R.id.title);
        TextView messageView = (TextView) view.findViewById(R.id.msg);
        TextView choiceOne = (TextView) view.findViewById(R.id.choice_one);
        TextView choiceTwo = (TextView) view.findViewById(R.id.choice_two);
        TextView choiceThree = (TextView) view.findViewById(R.id.choice_three);
        titleView.setText(context.getString(R.string.icloud_dlg_confirm_using_wwan_title));
        messageView.setText(context.getString(R.string.icloud_dlg_confirm_using_wwan_msg));
        String[] items = context.getResources().getStringArray(R.array.icloud_switching_network_before_importing_dialog_btn_items);
        choiceOne.setText(items[0]);
        choiceTwo.setText(items[1]);
        choiceThree.setText(items[2]);
        choiceOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.setPrefWWANEnabled(getHybridContext(), false);
                openWirelessSettings();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choiceTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.setPrefWWANEnabled(getHybridContext(), true);
                startImport();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choiceThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.setPrefWWANEnabled(getHybridContext(), false);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * During-import variant of the same layout: the second choice enables mobile data and restarts
     * downloading through retryDownloadAll, and the third stops the run.
     */
    public final Dialog createSwitchingWwanDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.icloud_single_choice_dialog_layout, null);
        DialogHelper.Builder builder = new DialogHelper.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        TextView titleView = (TextView) view.findViewById(android.support.coreui.R.id.title);
        TextView messageView = (TextView) view.findViewById(R.id.msg);
        TextView choiceOne = (TextView) view.findViewById(R.id.choice_one);
        TextView choiceTwo = (TextView) view.findViewById(R.id.choice_two);
        TextView choiceThree = (TextView) view.findViewById(R.id.choice_three);
        titleView.setText(context.getString(R.string.icloud_dlg_confirm_switching_wwan_title));
        messageView.setText(context.getString(R.string.icloud_dlg_confirm_switching_wwan_msg));
        String[] items = context.getResources().getStringArray(R.array.icloud_switching_network_on_importing_dialog_btn_items);
        choiceOne.setText(items[0]);
        choiceTwo.setText(items[1]);
        choiceThree.setText(items[2]);
        choiceOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.setPrefWWANEnabled(getHybridContext(), false);
                openWirelessSettings();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choiceTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.setPrefWWANEnabled(getHybridContext(), true);
                retryDownloadAll();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choiceThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.setPrefWWANEnabled(getHybridContext(), false);
                mMessageDispatcher.postStopped();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Mobile-data confirm for the resume path: the second choice enables mobile data and restarts
     * preparation from saved state, and the third closes the screen.
     */
    public final Dialog createWwanConfirmDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.icloud_single_choice_dialog_layout, null);
        DialogHelper.Builder builder = new DialogHelper.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        final Dialog dialog = builder.create();
        TextView titleView = (TextView) view.findViewById(android.support.coreui.R.id.title);
        TextView messageView = (TextView) view.findViewById(R.id.msg);
        TextView choiceOne = (TextView) view.findViewById(R.id.choice_one);
        TextView choiceTwo = (TextView) view.findViewById(R.id.choice_two);
        TextView choiceThree = (TextView) view.findViewById(R.id.choice_three);
        titleView.setText(context.getString(R.string.icloud_dlg_confirm_using_wwan_title));
        messageView.setText(context.getString(R.string.icloud_dlg_confirm_using_wwan_msg));
        String[] items = context.getResources().getStringArray(R.array.icloud_switching_network_before_importing_dialog_btn_items);
        choiceOne.setText(items[0]);
        choiceTwo.setText(items[1]);
        choiceThree.setText(items[2]);
        choiceOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.setPrefWWANEnabled(getHybridContext(), false);
                openWirelessSettings();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choiceTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.setPrefWWANEnabled(getHybridContext(), true);
                // Same resume step as onResume: clear mLastRestoreState and fetch photo info
                // again.
                mLastRestoreState = false;
                startPrepareAllItemsFromLastTime();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        choiceThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionStore.setPrefWWANEnabled(getHybridContext(), false);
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
     * Stop-importing confirm: stop records an event chosen by state (2 or 4) and cancels the
     * import; cancel does nothing.
     */
    public final Dialog createStopImportingDialog(Context context) {
        DialogHelper.Builder builder = new DialogHelper.Builder(context);
        builder.setTitle(context.getString(R.string.icloud_dlg_confirm_stop_importing_btn_stop) + "?");
        builder.setPositiveButton(context.getString(R.string.icloud_data_sync_btn_stop),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (mSyncState == 2) {
                    Analytics.recordSimpleEvent(getHybridContext(), "iCloud_cancel");
                } else if (mSyncState == 4) {
                    Analytics.recordStep(getHybridContext(), "5.1");
                }
                cancelImport();
            }
        });
        builder.setNegativeButton(context.getString(R.string.icloud_dlg_btn_cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        return builder.create();
    }

    /**
     * Stop-loading confirm: stop leaves through openICloudMainStep, which also sets the state that
     * halts requests.
     */
    public final Dialog createStopLoadingDialog(Context context) {
        DialogHelper.Builder builder = new DialogHelper.Builder(context);
        builder.setTitle(context.getString(R.string.icloud_dlg_confirm_stop_loading_data_btn_stop));
        builder.setPositiveButton(context.getString(R.string.icloud_data_sync_btn_stop),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                openICloudMainStep();
            }
        });
        builder.setNegativeButton(context.getString(R.string.icloud_dlg_btn_cancel),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        return builder.create();
    }

    /**
     * Shown when a failed run for this account exists. Continue marks the resume path and checks
     * the network; on Wi-Fi it clears mLastRestoreState and fetches photo info again. Exit ignores
     * the saved state and starts a fresh run of all types.
     */
    public final Dialog createImportingIncompleteDialog(Context context) {
        DialogHelper.Builder builder = new DialogHelper.Builder(context);
        builder.setTitle(context.getString(R.string.icloud_dlg_confirm_continuing_import_title));
        builder.setPositiveButton(context.getString(R.string.icloud_dlg_confirm_continuing_import_btn_continue),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mHasClickIncompleteDialog = true;
                if (NetworkUtils.isMobile(getHybridContext())) {
                    showDialogForStatus(7);
                } else if (NetworkUtils.isWiFi(getHybridContext())) {
                    mLastRestoreState = false;
                    startPrepareAllItemsFromLastTime();
                } else {
                    showDialogForStatus(0);
                    Logger.error(TAG, "text_menu_btn_import: DLG_NETWORK_REQUIRED.");
                }
                Logger.d(TAG, "createImportingIncompleteDialog onClick, will import failure item last time.");
            }
        });
        builder.setNegativeButton(context.getString(R.string.icloud_dlg_btn_exit),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The fresh path needs mLastRestoreState true so the photo chain reports prepared
                // instead of loading saved items.
                mLastRestoreState = true;
                startPrepareAllType();
                Logger.d(TAG, "createImportingIncompleteDialog onClick, will import all items.");
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    /**
     * Large-text layout: header text and tips visible, progress and success panels hidden.
     */
    public final void showLargeTextGroup() {
        this.mLargeTextGroupView.setVisibility(View.VISIBLE);
        this.mProgressViewContainer.setVisibility(View.GONE);
        this.mSuccessUIContainer.setVisibility(View.GONE);
        this.mTipsView.setVisibility(View.VISIBLE);
        this.mListView.setSelector(getDrawable(R.drawable.icloud_none_ripple_bg));
    }

    /**
     * Progress layout shown during import in place of the large text group.
     */
    public final void showProgressView() {
        this.mLargeTextGroupView.setVisibility(View.GONE);
        this.mProgressViewContainer.setVisibility(View.VISIBLE);
        this.mSuccessUIContainer.setVisibility(View.GONE);
        this.mListView.setSelector(getDrawable(R.drawable.icloud_none_ripple_bg));
    }

    public final void openWirelessSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.WIRELESS_SETTINGS");
        startActivity(intent);
    }

    public final void openWifiSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.WIFI_SETTINGS");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed mSyncState=" + mSyncState);
        this.handleExitRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.handleExitRequest();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public final void readSdkVersion() {
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Final layout: only the success panel stays visible, with its summary showing the completed
     * size.
     */
    public final void showImportCompleteView(String str) {
        this.mProgressViewContainer.setVisibility(View.GONE);
        this.mLargeTextGroupView.setVisibility(View.GONE);
        this.mSuccessUIContainer.setVisibility(View.VISIBLE);
        this.mListView.setVisibility(View.GONE);
        this.mTipsView.setVisibility(View.GONE);
        this.mSuccessSummary.setText(this.getHybridContext().getString(R.string.icloud_data_sync_subtitle_import_complete, str));
    }

    /**
     * Posts the ongoing notification that reopens this screen at step 3.
     */
    public final void showSyncNotification(Context context) {
        Intent syncIntent = this.buildSyncIntent(context);
        if (syncIntent != null) {
            postSyncNotification(context, syncIntent);
        }
    }

    /**
     * Creates the high-importance phone_clone_channel on API 26 and above, reusing an existing
     * one, builds the notification once and caches it, then posts it with id 1000, the id
     * cancelSyncNotification removes. Tapping it opens the intent with start_from_notification
     * set.
     */
    public final void postSyncNotification(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel("phone_clone_channel");
            notificationManager.createNotificationChannel(notificationChannel == null
                    ? new NotificationChannel("phone_clone_channel",
                    getHybridContext().getString(R.string.icloud_icloud_notification_channel),
                    NotificationManager.IMPORTANCE_HIGH) : notificationChannel);
        }
        if (this.mNotification == null) {
            intent.putExtra("start_from_notification", true);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(getHybridContext().getString(R.string.icloud_phone_clone_notification_title));
            builder.setContentText(getHybridContext().getString(R.string.icloud_phone_clone_notification_tips));
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setSmallIcon(R.drawable.ic_oneplus_br_notify_icon);
            builder.setTicker(getHybridContext().getString(R.string.icloud_phone_clone_notification_title));
            builder.setAutoCancel(true);
            builder.setShowWhen(false);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            if (Build.VERSION.SDK_INT >= 26) {
                builder.setChannelId("phone_clone_channel");
            }
            this.mNotification = builder.build();
        }
        Logger.d(TAG, "showNotification: ");
        notificationManager.notify(1000, this.mNotification);
    }

    /**
     * Removes notification 1000, whether or not it is showing.
     */
    public final void cancelSyncNotification(Context context) {
        Logger.d(TAG, "cancelNotification: ");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1000);
    }

    /**
     * Called by SyncProgress with a remaining time; formatted on the main thread and shown only
     * while importing, hiding the title and updating the subtitle and remain value.
     */
    @Override
    public void onRemainingTimeChanged(final long remainingTime) {
        this.mMessageDispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (mSyncState != 4) {
                    return;
                }
                String remainTimeStr = SizeFormatter.formatRemainTime(remainingTime, mRemainTimeStrArray);
                mTitleView.setVisibility(View.INVISIBLE);
                mSubtitleView.setText(getHybridContext().getString(R.string.icloud_data_sync_subtitle_importing, remainTimeStr));
                mRemainValue.setText(" : " + remainTimeStr);
            }
        });
    }

    /**
     * Maps each connectivity broadcast to a network type and forwards it to mNetworkChangeListener
     * if one is set; a missing or unconnected active network counts as 3.
     */
    @SuppressLint("MissingPermission")
    public class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                // 0: WiFi, 1: mobile, 2: other network, 3: not connected
                int networkType = 3;
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    networkType = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ? 0
                            : activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
                }
                if (mNetworkChangeListener != null) {
                    mNetworkChangeListener.onNetworkChanged(networkType);
                }
            }
        }
    }

    /**
     * Holds the photo download queue: fingerprints waiting to download, their byte total, and
     * counters for tasks handed out, finished and saved. dispatchDownloadPhotoTasks hands out up
     * to 10 more tasks whenever fewer than 5 are pending, and each finished task sends another
     * dispatch message, so the queue drains in small batches until it is empty with nothing
     * pending.
     */
    public class PhotoDownloadQueue {
        /**
         * Sum of file sizes of queued photos; grows in addPhotoInfo for new fingerprints and is
         * replaced by setFailedPhotoInfo. It is not reduced as downloads finish, so it stays the
         * run's total.
         */
        public long totalBytes;
        public ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
        /**
         * Tasks handed to the pool; only dispatchDownloadPhotoTasks changes it, on the background
         * handler thread.
         */
        public volatile int inFlightCount = 0;
        /**
         * downloadedCount counts photos reported by onPhotoDownloaded; finishedCount counts tasks
         * that ran through in state 4, failures included, and inFlightCount minus finishedCount is
         * the number still pending.
         */
        public AtomicInteger downloadedCount = new AtomicInteger(0);
        public AtomicInteger finishedCount = new AtomicInteger(0);

        public PhotoDownloadQueue() {
            mCloudPhotosMap = new ConcurrentHashMap<>();
        }

        /**
         * Starts the photo chain on the pool with reload true; the zone response leads to the
         * screenshot and all-photos lookups.
         */
        public final void preparePhotoInfo() {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.d(TAG, "preparePhotoInfo, request(WebAuthInfo.REQUEST_TYPE_PHOTOS_ZONE_INFO)");
                    sendRequest(REQUEST_TYPE_PHOTOS_ZONE_INFO, new Object[]{Boolean.valueOf(true)});
                }
            });
        }

        public long getTotalSize() {
            return totalBytes;
        }

        /**
         * Queues a new fingerprint and adds its size; a repeat is neither queued again nor counted
         * twice. The map entry is stored when absent and replaced only when the existing entry has
         * type 2. Example: a screenshot (type 1) added first keeps its entry when the all-photos
         * page brings the same fingerprint.
         */
        public final void addPhotoInfo(String fingerprint, PhotoInfo iCloudPhoto) {
            if (!mCloudPhotosMap.containsKey(fingerprint)) {
                Logger.d(TAG, "addPhotoInfo: mPhotoQueue.offer:" + fingerprint);
                queue.offer(fingerprint);
                totalBytes += iCloudPhoto.getFileSize();
            } else {
                Logger.d(TAG, "addPhotoInfo, already add, skip fingerprint:" + fingerprint);
            }
            if (iCloudPhoto != null) {
                PhotoInfo oldIcloudPhoto = mCloudPhotosMap.get(fingerprint);
                if (oldIcloudPhoto != null) {
                    if (oldIcloudPhoto.getType() == 2) {
                        mCloudPhotosMap.put(fingerprint, iCloudPhoto);
                        Logger.info(TAG, "addPhotoInfo, replace to new type:" + iCloudPhoto.getType() + ", iCloudPhoto:" + iCloudPhoto.getFileName());
                    } else {
                        Logger.info(TAG, "addPhotoInfo, already has a photo with not normal type:" + iCloudPhoto.getType() + ", iCloudPhoto:" + iCloudPhoto.getFileName());
                    }
                } else {
                    mCloudPhotosMap.put(fingerprint, iCloudPhoto);
                    Logger.info(TAG, "addPhotoInfo, add a new photo:" + iCloudPhoto.getFileName());
                }
            } else {
                Logger.error(TAG, "addPhotoInfo, iCloudPhoto == null!!");
            }
        }

        /**
         * Used when reload is false: replaces only entries already present, giving them new
         * download URLs, and never queues or changes the byte total.
         */
        public final void updatePhotoInfo(String fingerprint, PhotoInfo iCloudPhoto) {
            if (mCloudPhotosMap.containsKey(fingerprint)) {
                mCloudPhotosMap.put(fingerprint, iCloudPhoto);
            }
        }

        /**
         * Resume filter: keeps only saved fingerprints found in the freshly fetched map, in saved
         * order, and replaces the queue, the map and the byte total with that subset. Example: 3
         * saved fingerprints of which one is no longer fetched leave 2 queued with their sizes as
         * the total.
         */
        public final void setFailedPhotoInfo(List<String> recordNames) {
            ConcurrentLinkedQueue<String> newQueue = new ConcurrentLinkedQueue<>();
            ConcurrentHashMap<String, PhotoInfo> newMap = new ConcurrentHashMap<>();
            long totalSize = 0L;
            for (String fingerprint : recordNames) {
                if (!TextUtils.isEmpty(fingerprint)) {
                    PhotoInfo iCloudPhoto = mCloudPhotosMap.get(fingerprint);
                    if (iCloudPhoto != null) {
                        newQueue.offer(fingerprint);
                        newMap.put(fingerprint, iCloudPhoto);
                        totalSize += iCloudPhoto.getFileSize();
                    } else {
                        Logger.error(TAG, "setFailedPhotoInfo, ignore photo, maybe is deleted in icloud, iCloudPhoto is null");
                    }
                } else {
                    Logger.error(TAG, "setFailedPhotoInfo, ignore photo, maybe is deleted in icloud, fingerprint is blank");
                }
            }

            Logger.d(TAG, "setFailedPhotoInfo, add " + newQueue.size());
            // Swapping the fields means later reads of queue and mCloudPhotosMap see only the
            // resumed subset.
            queue = newQueue;
            mCloudPhotosMap = newMap;
            totalBytes = totalSize;
        }

        /**
         * Runs on the background handler. Hands out photo tasks only while importing and on a
         * usable network (Wi-Fi, or mobile data with the preference on), refreshing web auth first
         * when 25 minutes have passed. When fewer than 5 tasks are pending it polls up to 10
         * fingerprints onto the pool; the photo type ends successfully once the queue is found
         * empty and nothing is pending.
         */
        public final void dispatchDownloadPhotoTasks() {
            if (mSyncState != 4) {
                Logger.error(TAG, "dispatchDownloadPhotoTasks: not on import, return.");
                return;
            }
            long uptime = SystemClock.uptimeMillis();
            boolean isQueueEmpty = false;
            // The refresh request runs synchronously on this thread before any task is handed out.
            if (uptime - mLastRefreshTime >= 1500000L) {
                Logger.d(TAG, "dispatchDownloadPhotoTasks: ICLOUD_REFRESH_INTERVAL");
                sendRequest(REQUEST_TYPE_REFRESH_WEB_AUTH, new Object[0]);
                mLastRefreshTime = uptime;
            }
            if (!NetworkUtils.isReachable(getHybridContext())) {
                Logger.error(TAG, "dispatchDownloadPhotoTasks: ReachabilityUtils.isReachable false return.");
                return;
            }
            // On mobile data tasks go out only with the preference on; a network that is neither
            // Wi-Fi nor mobile stops dispatching too.
            if (NetworkUtils.isMobile(getHybridContext())) {
                if (!SessionStore.isPrefWWANEnabled(getHybridContext())) {
                    Logger.error(TAG, "dispatchDownloadPhotoTasks: PrefUtils.isPrefWWANEnabled false return.");
                    return;
                }
            } else if (!NetworkUtils.isWiFi(getHybridContext())) {
                Logger.error(TAG, "dispatchDownloadPhotoTasks: ReachabilityUtils.isWiFi false return.");
                return;
            }
            // Example: 12 handed out and 8 finished leave 4 pending, below 5, so up to 10 more are
            // polled.
            int remainDownloadCount = inFlightCount - finishedCount.get();
            Logger.d(TAG, "dispatchDownloadPhotoTasks begin, remainDownloadCount:" + remainDownloadCount);
            if (remainDownloadCount < 5) {
                int dispatched = 0;
                while (dispatched < 10) {
                    String fingerprint = queue.poll();
                    if (fingerprint != null) {
                        inFlightCount++;
                        PhotoInfo iCloudPhoto = mCloudPhotosMap.get(fingerprint);
                        Logger.d(TAG, "dispatchDownloadPhotoTasks execute DownloadOnePhoteTask, photo fingerprint:" + fingerprint);
                        if (mExecutorService != null && !mExecutorService.isShutdown()) {
                            mExecutorService.execute(new DownloadPhotoTask(fingerprint, iCloudPhoto));
                            dispatched++;
                            continue;
                        }
                        Logger.d(TAG, "dispatchDownloadPhotoTasks mExecutorService is not alive, break");
                        break;
                    }
                    Logger.d(TAG, "dispatchDownloadPhotoTasks no more photo, break");
                    isQueueEmpty = true;
                    break;
                }
            }

            Logger.d(TAG, "dispatchDownloadPhotoTasks over");
            // isQueueEmpty is set only when a poll found nothing, so completion needs both an
            // empty queue and no pending task; the dispatch sent by the last finishing task
            // performs this check.
            if (inFlightCount - finishedCount.get() == 0 && isQueueEmpty) {
                sendImportEnd(TYPE_PHOTO, true);
            }
        }

        /**
         * Downloads one photo on a pool thread and reports back; a failed photo is re-queued until
         * it has failed five times.
         */
        public class DownloadPhotoTask implements Runnable {
            public final PhotoInfo cloudPhoto;
            public final String    fingerprint;

            public DownloadPhotoTask(String fingerprint, PhotoInfo iCloudPhoto) {
                this.cloudPhoto = iCloudPhoto;
                this.fingerprint = fingerprint;
            }

            /**
             * Streams the response body into a file through FileUtils2.savePhotoFile using the
             * photo's type, name, creation time and size, records the file for media scanning and
             * returns it, or null when stopped or when saving throws. The stream is closed here
             * and the caller closes the body.
             */
            public final File downloadPhotoContent(Response response) {
                if (mSyncState == 5) {
                    return null;
                }

                String fileName = this.cloudPhoto.getFileName();
                String createTime = String.valueOf(this.cloudPhoto.getCreateTime());
                long fileSize = this.cloudPhoto.getFileSize();
                int photoType = this.cloudPhoto.getType();
                long time = System.currentTimeMillis();
                File downloadFile = null;
                InputStream inputStream = null;
                try {
                    Logger.d(TAG, "handlePhotoContentResponse get the stream, begin write file.");
                    inputStream = response.body().byteStream();
                    downloadFile = FileUtils2.savePhotoFile(photoType, fileName, createTime, fileSize, inputStream);
                    if (downloadFile != null) {
                        mDownloadedFiles.add(downloadFile);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
                Logger.d(TAG, "handlePhotoContentResponse write over, cost: " + (System.currentTimeMillis() - time) + "ms");
                return downloadFile;
            }

            @Override
            public void run() {
                if (mSyncState == 4) {
                    long startTime = System.currentTimeMillis();
                    File downloadFile = null;
                    if (this.cloudPhoto != null) {
                        // A photo that has already failed 5 times is not downloaded again and is
                        // not re-queued.
                        boolean reachedMaxFailures = this.cloudPhoto.getFailedCount() >= 5;
                        Logger.d(TAG, "run download mICloudPhoto.getFailedCount() = " + this.cloudPhoto.getFailedCount());
                        if (!reachedMaxFailures) {
                            String fileName = this.cloudPhoto.getFileName();
                            String downloadUrl = this.cloudPhoto.getDownloadUrl();
                            if (!TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(fileName)) {
                                Logger.d(TAG, "run: fileSize " + this.cloudPhoto.getFileSize());
                                Logger.d(TAG, "run downloadUrl: " + downloadUrl + ", " + this.fingerprint);
                                // Checked again just before sending, since the state may have
                                // changed while the task waited in the pool.
                                if (mSyncState == 5) {
                                    return;
                                }
                                RequestBuilder photoContentBuilder = RequestBuilder.forPhotoContent(getHybridContext(), downloadUrl);
                                Response response = executeRequest(photoContentBuilder.getRequest());

                                if (null != response && response.isSuccessful()) {
                                    ResponseBody responseBody = response.body();
                                    if (null != responseBody) {
                                        // Only status 200 is saved; other 2xx codes count as a
                                        // failed download.
                                        if (response.code() == 200) {
                                            downloadFile = this.downloadPhotoContent(response);
                                        }
                                        try {
                                            responseBody.close();
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                            Logger.error(TAG, "responseBody.close() failed.");
                                        }
                                    }
                                }
                                // setFileModifiedTime ignores a null file, so a failed download
                                // leaves nothing to stamp.
                                if (mKeepFileTimestamp) {
                                    long createTime = this.cloudPhoto.getCreateTime();
                                    setFileModifiedTime(downloadFile, createTime);
                                }
                            }
                        }
                        if (downloadFile != null) {
                            // A file saved after the run left state 4 is put back in the queue
                            // instead of being counted.
                            if (mSyncState == 4) {
                                this.onPhotoDownloaded(downloadFile, startTime);
                                Logger.d(TAG, "run download success, " + fingerprint);
                            } else {
                                Logger.error(TAG, "run download complete, but stopped, mSyncState:" + mSyncState);
                                PhotoDownloadQueue.this.queue.offer(fingerprint);
                            }
                        } else if (!reachedMaxFailures) {
                            // Each failure raises the photo's count and re-queues it at the back,
                            // so other photos are tried before the retry.
                            this.cloudPhoto.increaseFailedCount();
                            PhotoDownloadQueue.this.queue.offer(fingerprint);
                            Logger.info(TAG, "run download failed, add to queue again. mFingerprint:" + fingerprint);
                        } else {
                            Logger.error(TAG, "run download failed 5 times, ignore:" + fingerprint);
                        }
                    } else {
                        // A fingerprint with no PhotoInfo is counted as downloaded with zero bytes
                        // so the run can still finish.
                        this.onPhotoDownloaded(null, startTime);
                    }

                    // Counts the task as finished and asks for the next batch, which keeps the
                    // dispatch loop going.
                    PhotoDownloadQueue.this.finishedCount.getAndIncrement();
                    mDataSyncHandler.sendEmptyMessage(DISPATCH_DOWNLOAD_PHOTO_TASKS);
                } else {
                    // Outside state 4 the fingerprint is put back and the task is not counted as
                    // finished.
                    Logger.error(TAG, "run download mSyncState:" + mSyncState);
                    PhotoDownloadQueue.this.queue.offer(fingerprint);
                }
                // Saves the current queue after every task so an interrupted run can resume from
                // the remaining fingerprints.
                setPhotoItemsPref(PhotoDownloadQueue.this.queue);
            }

            /**
             * Adds the file's length to photoBytes, recomputes completedBytes for SyncProgress,
             * and refreshes the progress bar and photos row on the main thread; does nothing once
             * stopped.
             */
            public final void onPhotoDownloaded(File downloadFile, long startTime) {
                if (mSyncState == 5) {
                    return;
                }
                long fileSize = downloadFile == null ? 0L : downloadFile.length();
                Logger.d(TAG, "handlePhotoContentResponse: file length=" + fileSize);
                PhotoDownloadQueue.this.downloadedCount.incrementAndGet();
                photoBytes.getAndAdd(fileSize);
                SyncProgress progress = SyncProgress.getInstance();
                if (completedBytes != null) {
                    completedBytes.getAndSet(photoBytes.get() + contactBytes.get());
                    progress.updateCompleteSize(completedBytes.get());
                }
                mMessageDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalPhotos;
                        if (mCloudPhotosMap != null) {
                            totalPhotos = mCloudPhotosMap.size();
                        } else {
                            totalPhotos = 0;
                        }
                        SizeFormatter.FormattedSize currentSize = SizeFormatter.formatSizeParts(getHybridContext(), completedBytes.get(), true);
                        if (currentSize != null) {
                            mProgressSizeView.setText(currentSize.getNumberString() + currentSize.getUnitString());
                        }
                        // The bar value is the adapter's progress text parsed as an integer.
                        mProgressBar.setProgress(Integer.parseInt(mAdapter.getProgressText()));

                        mAdapter.setItemTotalCount(TYPE_PHOTO, totalPhotos);
                        mAdapter.setItemCompleteCount(TYPE_PHOTO, PhotoDownloadQueue.this.downloadedCount.get());

                        String totalSizeString;
                        // The photos row size comes from position 1 when both rows exist and from
                        // position 0 when only one does.
                        if (mAdapter.getCount() == 2) {
                            long itemSize = mAdapter.getItem(1).getSize();
                            totalSizeString = SizeFormatter.formatSize(getHybridContext(), itemSize);
                        } else if (mAdapter.getCount() == 1) {
                            long itemSize = mAdapter.getItem(0).getSize();
                            totalSizeString = SizeFormatter.formatSize(getHybridContext(), itemSize);
                        } else {
                            totalSizeString = "";
                        }
                        String subtitleString = getHybridContext().getString(R.string.icloud_data_sync_list_item_photos_importing_subtitle,
                                Integer.valueOf(PhotoDownloadQueue.this.downloadedCount.get()), Integer.valueOf(totalPhotos), totalSizeString);
                        mAdapter.setItemSubtitle(TYPE_PHOTO, subtitleString);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Owns the main-thread handler; post and the post helpers let any thread queue UI work, while
     * showPhotosImporting, showStopped and applyState run on the main thread.
     */
    public class MessageDispatcher {
        public Handler handler = new DispatcherHandler(this);

        public MessageDispatcher() {
        }

        /**
         * Shows the photos row as importing, with 0 of the map's count and the row size.
         */
        public final void showPhotosImporting() {
            int totalCount = mCloudPhotosMap.size();
            Logger.d(TAG, "MSG_ID_PHOTOS_IMPORTING");
            String totalSizeString;
            if (mAdapter.getCount() == 2) {
                long itemSize = mAdapter.getItem(1).getSize();
                totalSizeString = SizeFormatter.formatSize(getHybridContext(), itemSize);
            } else if (mAdapter.getCount() == 1) {
                long itemSize = mAdapter.getItem(0).getSize();
                totalSizeString = SizeFormatter.formatSize(getHybridContext(), itemSize);
            } else {
                totalSizeString = "";
            }
            String subtitle = getHybridContext().getString(R.string.icloud_data_sync_list_item_photos_importing_subtitle,
                    Integer.valueOf(0), Integer.valueOf(totalCount), totalSizeString);
            mAdapter.setItemSubtitle(TYPE_PHOTO, subtitle);
            mAdapter.setItemState(TYPE_PHOTO, 1);
            mAdapter.notifyDataSetChanged();
        }

        public final void postPhotosImporting() {
            handler.sendEmptyMessage(0);
        }

        public final void postState(int state) {
            handler.obtainMessage(2, state, 0).sendToTarget();
        }

        public final void post(Runnable runnable) {
            handler.post(runnable);
        }

        /**
         * Stops the run: state 5 is set at once so running tasks see it, the interrupted layout
         * follows as a later message, and each participating row moves to state 2.
         */
        public final void showStopped() {
            mSyncState = 5;
            postState(5);
            for (Integer itemType : mCloudItemSupportList) {
                mAdapter.setItemState(itemType.intValue(), 2);
            }
            mAdapter.notifyDataSetChanged();
        }

        public final void postStopped() {
            handler.sendEmptyMessage(1);
        }

        /**
         * Applies a UI state: 4 shows the progress view and a stop button, 5 shows the interrupted
         * title with completed bytes and a complete button, and 6 stops progress, sets state 6 and
         * shows the success view with the completed size before notifySuccess.
         */
        public final void applyState(int state) {
            if (state == 4) {
                mSyncState = 4;
                mAdapter.lockSelection();
                showProgressView();
                mTipsView.setVisibility(View.GONE);
                mImportButton.setText(getHybridContext().getString(R.string.icloud_data_sync_btn_stop));
            } else if (state == 5) {
                long currentSizeValue = completedBytes != null ? completedBytes.get() : 0L;
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.setText(getHybridContext().getString(R.string.icloud_data_sync_import_interrupted));
                String sizeStr = SizeFormatter.formatSize(getHybridContext(), currentSizeValue);
                mSubtitleView.setText(getHybridContext().getString(R.string.icloud_data_sync_subtitle_import_interrupted, sizeStr));
                mImportButton.setEnabled(true);
                mImportButton.setText(getHybridContext().getString(R.string.icloud_data_sync_btn_complete));
            } else if (state == 6) {
                long completeSizeValue = 0L;
                SyncProgress.getInstance().stop();
                mSyncState = 6;
                mImportButton.setEnabled(true);
                mImportButton.setText(getHybridContext().getString(R.string.icloud_data_sync_btn_complete));
                mConnectButton.setVisibility(View.GONE);
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.setText(getHybridContext().getString(R.string.icloud_data_sync_import_complete));
                if (completedBytes != null) {
                    completeSizeValue = completedBytes.get();
                }
                Logger.d(TAG, "completeSizeValue: " + completeSizeValue);
                String completeSizeString = SizeFormatter.formatSize(getHybridContext(), completeSizeValue);
                mSubtitleView.setText(getHybridContext().getString(R.string.icloud_data_sync_subtitle_import_complete, completeSizeString));
                showImportCompleteView(completeSizeString);
                notifySuccess();
            }
        }
    }
}
