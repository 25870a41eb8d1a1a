/*
 * Backs up installed apps for a host engine and works in two modes. In normal mode it copies each
 * app's APK and split APKs, and for qualifying packages a tar of its private data, into an "App"
 * folder, and logs package names and APK digests in a .conf file. In clone mode, chosen by the
 * config source, it copies nothing itself apart from split APKs and data staging; it reports
 * source and destination paths in progress bundles and can pace itself on acknowledgements from
 * the receiving side. The host calls onCreate, then onPreview to list apps with sizes, then
 * onPrepare to fix the app list and output path, onBackup one or more times, and finally onDestroy
 * or onCancel. Shared state lives in instance fields: mLock serves the service-connection, pause
 * and size-collection waits, mProgressLock serves the clone pacing, and mIndex counts finished
 * apps.
 */
package com.ixlalor.backuprestore.app;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageParser;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import shared.backup.app.data.utils.BackupFileUtils;
import shared.backup.app.data.utils.BackupRestoreSrv;
import shared.backup.app.data.utils.BackupSupportUtils;
import com.oplus.backuprestore.common.utils.TarUtils;
import shared.core.app.aidl.IRemoteBackupService;
import com.ixlalor.backup.sdk.v2.common.utils.ApplicationFileInfo;
import shared.core.app.utils.ApkFileUtils;
import shared.core.app.utils.AppFilterUtils;
import shared.core.app.utils.BackupEnvironment;
import shared.core.app.utils.ExternalDataUtils;
import base.foundation.app.selection.SelectionStore;
import shared.core.app.utils.WhitePackageUtils;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import shared.core.clone.crypto.digest.Md5Utils;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.CommandMessage;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.UsvSession;
import lib.app.backup.apps.AppPackageUtils;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import shared.core.general.utils.ConfFileGuard;
import com.oplus.backuprestore.common.utils.Logger;
import lib.app.backup.apps.AppDataHelper;
import com.oplus.backuprestore.common.utils.ReflectUtils;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backuprestore.R;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Holds per-run mutable state that onCreate clears through reset(); mMaxCount equal to INVALID
 * marks a run whose app list has not been resolved yet.
 */
public class ApplicationBackupPlugin extends BackupPlugin {
    public static final String CLASS_TAG = " ApplicationBackupPlugin";
    /**
     * Wait bound in milliseconds (60,000 ms, that is 60 s) for one acknowledgement from the
     * receiving side before onBackup moves on to the next app.
     */
    public static final long TIME_OUT = 60000;
    /**
     * Equals 1024 * 1024 * 1024 = 1,073,741,824 bytes, the same product the copy code writes
     * inline: files at or above it go through ApkFileUtils.copyFile and smaller ones through
     * nioTransferCopy.
     */
    public static final int MAX_SIZE_NIO = 1024 * 1024 * 1024;
    /**
     * Sentinel for mMaxCount; onPrepare builds the app list only while mMaxCount still holds it,
     * so a second onPrepare in the same run returns the count from the first.
     */
    public static final int INVALID = -1;

    public Context mContext;
    public IRemoteBackupService mService;
    /**
     * Set to true by onServiceConnected, or by bindRemoteService when binding fails, and set to
     * false on disconnect; onBackup blocks on mLock until it is true.
     */
    public boolean mIsAidlServiceConnected;
    /**
     * Monitor for three waits: the service connection in onBackup, the pause in backupApplication
     * (woken by onContinue and onCancel), and size collection in getAllUserApplicationSize (woken
     * by PackageSizeObserver). Every notifyAll wakes all of them, so each wait re-checks its own
     * condition in a loop.
     */
    public Object mLock = new Object();
    /**
     * Used only in clone mode when both sides support the feature checked by
     * isBothSupportAppNotSendWhenInstall: onBackup waits on it between apps, and
     * ProgressMessageListener and onCancel notify it.
     */
    public Object mProgressLock = new Object();
    /**
     * Number of apps finished so far; updateProgress increments it. When runType is 2 it also
     * picks the next app from mAppInfoList, and onDestroy compares it with mMaxCount to decide the
     * result.
     */
    public int mIndex;
    /**
     * Total reported to the host as max_count; it equals mAppInfoList.size() after the selection
     * filter, or INVALID before onPrepare.
     */
    public int mMaxCount = -1;
    public boolean mIsCancel;
    public boolean mIsPause;
    /**
     * True when the storage setting equals 1, and forced to false in clone mode. When true, copies
     * go through copyFile and produce MD5 records for the conf file; otherwise the method is
     * picked by file size.
     */
    public boolean mIsSDcard;
    /**
     * Read once in onCreate; together with mIsThirdBackup it decides whether onBackup binds the
     * remote AIDL service and waits for it.
     */
    public boolean ismSupportRemoteService;
    /**
     * Output folder, always ending in "App", that receives <pkg>.apk, <pkg>_split_<i>.apk,
     * <pkg>.tar and, in normal mode, the conf file.
     */
    public String mBackupPath;
    /**
     * Package name to user-visible label, filled while the preview list is built and read back for
     * each preview item's title.
     */
    public Map<String, String> mAppNamesMap = new HashMap<>();
    /**
     * One preview Bundle per app. It is null after reset(), recreated in onCreate and cleared at
     * the start of each onPreview; PackageSizeObserver also uses its size as a completion counter.
     */
    public List<Bundle> mAllAppSize;
    /**
     * Static flag written by setChangeOverFlag; the per-run branching in this class reads the
     * instance flag mIsChangeOver.
     */
    public static boolean sIsChangeOver = false;
    /**
     * True when the config source equals "PloneClone". Both onPreview and onPrepare set it from
     * their own bundle.
     */
    public boolean mIsChangeOver;
    /**
     * Inserted into the data staging path so that the staged tree mirrors the app's
     * /data/data/<pkg> layout under the temporary folder.
     */
    public static final String DATAPATH = "/data/data/";
    /**
     * Number of extra attempts at BackupRestoreSrv.backup when the staging folder still cannot be
     * listed, each followed by a one-second sleep.
     */
    public static final int BACKUP_APP_DATA_MAX_TIMES = 6;
    /**
     * Staging folder (<tmp>/<pkg>) of the most recent data backup. In clone mode it is deleted
     * before the next app starts; onDestroy deletes its parent, the temporary folder.
     */
    public File mLastBackupDataFile;
    /**
     * Conf file of this run, created by initConfigFile only in normal mode. onCancel deletes it,
     * onDestroy protects it, and the conf readers use its name to skip it.
     */
    public File mAppConfigFile;
    /**
     * Underlying stream of mWriter, kept so that onDestroy can force its channel to disk before
     * closing.
     */
    public FileOutputStream mAppConfStream;
    /**
     * Buffered writer for the conf file; null in clone mode or when opening fails, in which case
     * every conf write is skipped.
     */
    public Writer mWriter;
    public static final int TAR_APP_DATA_MAX_TIMES = 3;
    /**
     * Not read in the code shown; sendBackupRuntimepermission goes through MessageFactory.INSTANCE
     * directly.
     */
    public MessageFactory messageFactory;
    public UsvSession messageManager;
    /**
     * Registered with messageManager in onPrepare only in clone mode when both sides support the
     * feature, and removed again in onDestroy.
     */
    public ProgressMessageListener mMessageListener;
    /**
     * True when VersionUtils.isAboveOnePlusOS30() returns false. It turns off app data backup and
     * the StorageStats path of the preview, and onBackup does not bind the remote service while it
     * is true.
     */
    public boolean mIsThirdBackup;
    /**
     * Package name to selection string from SelectionStore. In onPrepare a value that starts with
     * "0" drops the app; in backupApplication data is backed up only when the value ends with "1".
     */
    public HashMap<String, String> mSelectAppInfoMap;
    /**
     * Apps to back up, resolved in onPrepare; null after reset, so onBackup does nothing until
     * onPrepare has run.
     */
    public List<ApplicationInfo> mAppInfoList;
    public boolean isSyncBrApkToReceiver; //Whether only the backup-restore apk itself is sent to the receiver phone
    /**
     * Records (package, APK file name, MD5) of APKs copied to the SD card in this run;
     * appendBackupInfoToConfFile writes them to the conf file in onDestroy.
     */
    public List<AppBackupRecord> backupInfoList = new ArrayList<>();
    /**
     * Records read from earlier conf files for apps whose existing APK was reused. As a HashSet
     * relying on AppBackupRecord.equals and hashCode, identical lines found in several conf files
     * collapse into one entry.
     */
    public Set<AppBackupRecord> appendNeedRebackupInfoList = new HashSet<>();
    /**
     * Milliseconds spent in getExternalCacheSize across one preview; onDestroy logs the total and
     * resets it to 0.
     */
    public long getExternalCacheSizeTotalCost = 0;

    /**
     * Clears per-run state before storing the context, because the same instance can be reused for
     * another run.
     */
    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
        Logger.info(CLASS_TAG, "onCreate");
        reset();
        mContext = context;
        // Must follow reset(), which sets mAllAppSize to null; without a list the preview methods
        // skip every item.
        mAllAppSize = new ArrayList<>();
        ismSupportRemoteService = CheckUtils.isBRRemoteServiceSupport(mContext);
        // The session comes from the clone manager for source "PloneClone"; the message listener
        // and sendBackupRuntimepermission use it.
        messageManager = CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession();
        messageFactory = MessageFactory.INSTANCE;
        Logger.d(CLASS_TAG, "onCreate ");
    }

    /**
     * Fixes the app list, the output folder and the conf file for the run, and returns a bundle
     * holding only max_count.
     */
    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.info(CLASS_TAG, "onPrepare");
        BREngineConfig config = new BREngineConfig(bundle.getBundle("config"));
        mIsChangeOver = ("PloneClone".equals(config.getSource()));
        if (mIsChangeOver) {
            // Checked only in clone mode; in normal mode isSyncBrApkToReceiver keeps whatever
            // value onPreview last set.
            isSyncBrApkToReceiver = CheckUtils.isNeedToSyncBrApkToNewPhone(mContext);
            Logger.w(CLASS_TAG, "onPrepare isSyncBrApkToReceiver = " + isSyncBrApkToReceiver);
            // Pacing requires support on both ends; the listener is what later releases onBackup's
            // wait on mProgressLock.
            if (CheckUtils.isBothSupportAppNotSendWhenInstall()) {
                mMessageListener = new ProgressMessageListener();
                messageManager.addCallback(mMessageListener);
            }
        }
        if (mMaxCount == INVALID) {
            // Package names come from the "params" string array; when only this app itself is
            // synced, the list is replaced by its own package.
            if (!isSyncBrApkToReceiver) {
                mAppInfoList = getApplicationInfo(getAppFileList(bundle));
            } else {
                ArrayList<String> browerList = new ArrayList<>(1);
                browerList.add("com.ixlalor.backuprestore");
                mAppInfoList = getApplicationInfo(browerList);
            }
            // The selection filter runs only when a selection was saved and holds at least one
            // entry; otherwise every resolved app is kept.
            if (SelectionStore.isSelectionSaved()) {
                Logger.info(CLASS_TAG, "SelectActivityLaunched");
                mSelectAppInfoMap = SelectionStore.getSelectionMap();
                Logger.info(CLASS_TAG, "before filter" + mAppInfoList.size());
                if (mSelectAppInfoMap.size() > 0) {
                    Iterator<ApplicationInfo> iterator = mAppInfoList.iterator();
                    while (iterator.hasNext()) {
                        ApplicationInfo info = iterator.next();
                        String key = info.packageName;
                        // Example: "11" keeps the app and its data, "10" keeps the APK but turns
                        // off data backup, and any value starting with "0" removes the app here.
                        if (mSelectAppInfoMap.get(key).startsWith("0")) {
                            iterator.remove();
                        }
                    }
                }
                Logger.info(CLASS_TAG, "after filter" + mAppInfoList.size());
            }
            // Counted after filtering, so progress totals match the apps that onBackup will
            // actually process.
            mMaxCount = mAppInfoList.size();
            mIsSDcard = SDCardUtils.getStorageSetting(mContext) == 1;
            if (mIsChangeOver) {
                mIsSDcard = false;
                // Clone output goes under the internal storage directory; no conf file is opened,
                // so mWriter stays null.
                mBackupPath = SDCardUtils.getInternalSdDirectory(mContext).getPath() + File.separator + "App";
            } else {
                // Example: a root path "/s/b/r1" gives the parent "/s/b" and the grandparent "/s",
                // so mBackupPath becomes "/s/App" and the conf file "/s/App/r1.conf".
                File file = new File(config.getBackupRootPath());
                mBackupPath = file.getParentFile().getParent() + File.separator + "App";
                initConfigFile(mBackupPath + File.separator + file.getName() + ".conf");
            }
        }
        Bundle b = new Bundle();
        b.putInt("max_count", mMaxCount);
        Logger.d(CLASS_TAG, "onPrepare bundle =" + bundle +
                ",prepareBundle =" + b);
        return b;
    }

    /**
     * Backs up either the app at mIndex (runType 2) or every app in the list, after waiting for
     * the remote service and, in clone mode, for the previous app's acknowledgement.
     */
    @Override
    public void onBackup(Bundle bundle) {
        Logger.info(CLASS_TAG, "onBackup");
        Logger.d(CLASS_TAG, "onBackup bundle =" + bundle + ",mIndex =" + mIndex);
        BackupEnvironment.prepare(mContext);
        // Nothing happens when the list is null or empty, or when mIndex has already passed its
        // end.
        if (mAppInfoList != null && mAppInfoList.size() > 0 && mIndex < mAppInfoList.size()) {
            mIsThirdBackup = !VersionUtils.isAboveOnePlusOS30();
            // This thread blocks until mConn reports the connection; bindRemoteService sets the
            // flag itself when binding fails, so the loop cannot wait forever for a bind that
            // never happens.
            if (!mIsThirdBackup && ismSupportRemoteService) {
                boolean isBindService = mIsAidlServiceConnected;
                if (!isBindService) {
                    bindRemoteService();
                }
                synchronized (mLock) {
                    while (!mIsAidlServiceConnected) {
                        try {
                            Logger.d(CLASS_TAG, "service not binde,wait lock here");
                            mLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (mIsChangeOver && CheckUtils.isBothSupportAppNotSendWhenInstall()) {
                // Waits at most TIME_OUT and skips the wait for the first app and the last one.
                // Example with 3 apps in single mode: mIndex 0 does not wait, 1 waits, and 2 (= 3
                // - 1) does not wait.
                if (mIsCancel == false && mIndex > 0 && mIndex != mAppInfoList.size() - 1) {
                    synchronized (mProgressLock) {
                        try {
                            Logger.d(CLASS_TAG, "onBackup mProgressLock.wait()");
                            mProgressLock.wait(TIME_OUT);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // runType 2 means one app per call, chosen by mIndex; any other value walks the whole
            // list in one call and checks mIsCancel before each app.
            int runType = bundle.getInt("runType", -1);
            boolean isSingleBackup = runType == 2;
            BRPluginHandler handler = getBRPluginHandler();
            if (isSingleBackup) {
                if (!mIsCancel) {
                    backupApplication(mAppInfoList.get(mIndex), handler, mBackupPath,
                            mIsChangeOver, bundle.getInt("runType", -1));
                }
            } else {
                for (ApplicationInfo info : mAppInfoList) {
                    if (!mIsCancel) {
                        backupApplication(info, handler, mBackupPath,
                                mIsChangeOver, bundle.getInt("runType", -1));
                    }
                }
            }
        }
    }

    /**
     * Builds the list of apps available for backup with their sizes and returns it together with
     * max_count.
     */
    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(CLASS_TAG, "onPreview");
        Bundle b = new Bundle();
        Logger.info(CLASS_TAG, "onPreview  mIsChangeOver:" + mIsChangeOver);
        // Both collections are emptied first so that a repeated preview does not add duplicate
        // items.
        mAppNamesMap.clear();
        if (mAllAppSize != null) {
            mAllAppSize.clear();
        }
        BREngineConfig config = new BREngineConfig(bundle.getBundle("config"));
        mIsChangeOver = ("PloneClone".equals(config.getSource()));
        isSyncBrApkToReceiver = CheckUtils.isNeedToSyncBrApkToNewPhone(mContext);
        Logger.w(CLASS_TAG, "onPreview isSyncBrApkToReceiver = " + isSyncBrApkToReceiver);
        // Fills mAllAppSize synchronously; on older API levels this blocks until every size
        // callback has arrived.
        getAllUserApplicationSize(mContext, isSyncBrApkToReceiver);
        // An empty result leaves the returned bundle without a list and without max_count.
        if (mAllAppSize != null && mAllAppSize.size() > 0) {
            BRListener.ProgressConstants.Helper.putPreviewList(b, mAllAppSize);
            b.putInt("max_count", mAllAppSize.size());
        }
        Logger.d(CLASS_TAG, "has onPreview bundle =" + (bundle != null));
        return b;
    }

    /**
     * Only sets the flag; the running app finishes, and backupApplication blocks at the start of
     * the next one.
     */
    @Override
    public void onPause(Bundle bundle) {
        Logger.info(CLASS_TAG, "onPause");
        Logger.info(CLASS_TAG, "onPause bundle =" + bundle);
        mIsPause = true;
    }

    /**
     * Clearing the flag before notifyAll makes the pause loop in backupApplication see false when
     * it wakes.
     */
    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(CLASS_TAG, "onContinue");
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(CLASS_TAG, "onContinue mLock.notifyAll()");
        }
        Logger.info(CLASS_TAG, "onContinue bundle =" + bundle);
    }

    /**
     * Reports the result, writes and closes the conf file, removes temporary data and detaches
     * from the messaging session.
     */
    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(CLASS_TAG, "onDestroy");
        Logger.info(CLASS_TAG, "getExternalCacheSize total time = " + getExternalCacheSizeTotalCost);
        getExternalCacheSizeTotalCost = 0;
        // Result 1 when every counted app finished and 2 otherwise; example: 5 of 7 apps done
        // gives 2.
        boolean isCompleted = (mIndex == mMaxCount);
        BRListener.ProgressConstants.Helper.putBRResult(bundle, isCompleted ? 1 : 2);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mIndex);
        try {
            // Wrapped in a catch because the service may never have been bound in this run, and
            // unbindService throws for an unregistered connection.
            mContext.unbindService(mConn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Digest records are appended after the per-package lines. The writer is flushed before
        // the stream's channel is forced, so buffered text reaches the file before the sync to
        // disk.
        if (mWriter != null) {
            appendBackupInfoToConfFile();
            try {
                mWriter.flush();
                if (mAppConfStream != null) {
                    try {
                        mAppConfStream.getChannel().force(true);
                        mAppConfStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Protection applies only to a normal-mode conf file; clone runs have none.
        if (!mIsChangeOver && mAppConfigFile != null) {
            ConfFileGuard.protect(mAppConfigFile);
        }
        // Deletes the parent of the last staging folder, the temporary directory that holds every
        // app's staging data.
        if (mLastBackupDataFile != null) {
            BackupFileUtils.deleteFile(mLastBackupDataFile.getParentFile());
        }
        // Clears the saved selection so that the next run does not filter with this run's choices.
        SelectionStore.setSelectionSaved(false);
        if (null != mMessageListener) {
            messageManager.removeCallback(mMessageListener);
        }
        Logger.info(CLASS_TAG, "onDestroy bundle =" + bundle);
        return bundle;
    }

    /**
     * Stops the run, removes this run's conf file and, when no other conf file is left, the whole
     * output folder, then wakes every waiting thread.
     */
    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(CLASS_TAG, "onCancel");
        mIsCancel = true;
        if (mAppConfigFile != null && mAppConfigFile.exists()) {
            mAppConfigFile.delete();
        }
        // The conf file of this run was deleted just above, so any remaining .conf belongs to an
        // earlier backup that may share these APKs, and the folder is kept. An empty or unreadable
        // folder is left in place too.
        if (mBackupPath != null) {
            File backupFolder = new File(mBackupPath);
            File[] children = backupFolder.listFiles();
            boolean hasConfFile = false;
            if (children != null && children.length > 0) {
                for (File file : children) {
                    if (file.getName().endsWith(".conf")) {
                        hasConfFile = true;
                        break;
                    }

                }
                if (hasConfFile == false) {
                    BackupFileUtils.deleteFile(backupFolder);
                }
            }
        }
        mIsPause = false;
        // Clears the pause and wakes waiters so that a paused backupApplication reaches its
        // mIsCancel check and returns.
        synchronized (mLock) {
            mLock.notifyAll();
        }
        // Releases onBackup if it is blocked waiting for an acknowledgement, under the same
        // condition that enabled the wait.
        if (mIsChangeOver && CheckUtils.isBothSupportAppNotSendWhenInstall()) {
            synchronized (mProgressLock) {
                mProgressLock.notifyAll();
                Logger.info(CLASS_TAG, "onCancel mProgressLock.notifyAll()");
            }
        }
        Logger.info(CLASS_TAG, "onCancel bundle =" + bundle);
    }

    /**
     * Turns receiver acknowledgements into wake-ups for onBackup's pacing wait.
     */
    public final class ProgressMessageListener extends ClientCallbackAdapter {
        @Override
        public void onMessageReceive(Message message) {
            super.onMessageReceive(message);
            if (message instanceof CommandMessage) {
                CommandMessage respMessage = (CommandMessage) message;
                int opCode = respMessage.getCommand();
                String[] info = respMessage.getArgs();
                // Command 6002, logged as OP_ONE_APP_RESTORE_DONE, with a non-empty first argument
                // wakes the waiter; the package name itself is not checked against the current
                // app.
                if (opCode == 6002) {
                    if (info.length > 0) {
                        String packageName = info[0];
                        if (!TextUtils.isEmpty(packageName)) {
                            synchronized (mProgressLock) {
                                mProgressLock.notifyAll();
                                Logger.info(CLASS_TAG, "onMessageReceive OP_ONE_APP_RESTORE_DONE arg = "
                                        + packageName
                                        + ", mProgressLock.notifyAll()");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets counters, flags and the output path. Fields such as mSelectAppInfoMap, backupInfoList
     * and mIsThirdBackup keep their values.
     */
    private void reset() {
        mIndex = 0;
        mMaxCount = INVALID;
        mAppInfoList = null;
        mIsCancel = false;
        mIsPause = false;
        mAllAppSize = null;
        mBackupPath = null;
        mIsChangeOver = false;
        mWriter = null;
    }

    /**
     * Connection callbacks for the remote AIDL service, used together with mLock by onBackup.
     */
    public ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.info(CLASS_TAG, "onServiceConnected" + componentName);
            mService = IRemoteBackupService.Stub.asInterface(iBinder);
            // The flag is set and notifyAll is called under mLock, so onBackup's wait loop cannot
            // miss the change between its check and its wait.
            synchronized (mLock) {
                mIsAidlServiceConnected = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info(CLASS_TAG, "onServiceDisconnected" + componentName);
            // Clears the proxy; the next onBackup sees the flag as false and binds again.
            mIsAidlServiceConnected = false;
            mService = null;
        }
    };

    /**
     * Binds an explicit component with BIND_AUTO_CREATE; the result arrives later through mConn.
     */
    private void bindRemoteService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.ixlalor.backuprestore.remoteservice",
                "com.ixlalor.backuprestore.remoteservice.AidlService"));
        try {
            Logger.d(CLASS_TAG, "bindRemoteService");
            // bindService returning false means no callback will follow, so the flag is set here
            // to release onBackup.
            if (!mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE)) {
                mIsAidlServiceConnected = true;
            }
        } catch (Exception e) {
            // When the bind call fails or throws, the flag is set anyway so that onBackup's wait
            // loop can end; mService stays null in that case.
            mIsAidlServiceConnected = true;
            e.printStackTrace();
        }
    }

    /**
     * Reads the "params" string array nested in the "params" bundle; a missing bundle or array
     * gives an empty list.
     */
    private ArrayList<String> getAppFileList(Bundle bundle) {
        ArrayList<String> appFileList = new ArrayList<>();
        Bundle params = bundle.getBundle("params");
        if (params != null) {
            String[] pkgArr = params.getStringArray("params");
            if (pkgArr != null) {
                for (String pkg : pkgArr) {
                    appFileList.add(pkg);
                }
            }
        }
        return appFileList;
    }

    /**
     * Resolves each package name with flags 0; unknown names are logged and dropped, so the result
     * can be shorter than the input and mMaxCount follows the shorter list.
     */
    private List<ApplicationInfo> getApplicationInfo(ArrayList<String> paths) {
        List<ApplicationInfo> list = new ArrayList<>();
        if (paths != null && paths.size() > 0) {
            for (String packagename : paths) {
                ApplicationInfo appInfo = null;
                try {
                    appInfo = mContext.getPackageManager().getApplicationInfo(packagename, 0);
                } catch (NameNotFoundException e) {
                    Logger.d(CLASS_TAG, "getApplicationInfo NameNotFoundException");
                }
                if (appInfo != null) {
                    list.add(appInfo);
                }
            }
        }
        return list;
    }

    /**
     * Fills mAppNamesMap and mAllAppSize with one preview item per eligible app, and returns only
     * after all sizes are known.
     */
    private void getAllUserApplicationSize(Context context, final boolean isSyncBrApkToNewPhone) {
        String packageName;
        List<ApplicationInfo> list = new ArrayList<>();
        // Either all user applications or just this app's own package, depending on whether only
        // this app is synced.
        if (!isSyncBrApkToNewPhone) {
            list = BackupFileUtils.getUserApplications(context);
        } else {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.ixlalor.backuprestore", 0);
                if (info != null) {
                    list.add(info);
                }
            } catch (NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        PackageManager pm = context.getPackageManager();
        if (list != null && list.size() > 0) {
            List<ApplicationInfo> tempList = new ArrayList<>();
            for (ApplicationInfo appInfo : list) {
                if (!isSyncBrApkToNewPhone) {
                    // In full mode, package names that contain the fixed substring are left out of
                    // the preview.
                    if (appInfo.packageName.contains("oneplus")) {
                        continue;
                    }
                }
                // Only apps with a launcher activity that AppFilterUtils does not exclude are
                // kept; when the version lookup fails, the exclusion check receives versionCode 0.
                boolean hasLauncherActivity =
                        getHasLauncherActivityByPackageName(context, appInfo.packageName);
                if (hasLauncherActivity) {
                    int versionCode = 0;
                    try {
                        versionCode = pm.getPackageInfo(appInfo.packageName, 0).versionCode;
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (!AppFilterUtils.isExcluded(context, appInfo.packageName, versionCode)) {
                        tempList.add(appInfo);
                    }
                }
            }
            if (tempList.size() > 0) {
                // Above API 25, sizes come synchronously from StorageStats or from the APK file;
                // at API 25 and below they come from asynchronous callbacks through
                // PackageSizeObserver.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    mIsThirdBackup = !VersionUtils.isAboveOnePlusOS30();
                    if (!mIsThirdBackup) {
                        for (ApplicationInfo applicationInfo : tempList) {
                            mAppNamesMap.put(applicationInfo.packageName, pm.getApplicationLabel(applicationInfo).toString());
                            packageName = applicationInfo.packageName;
                            boolean isWhite = WhitePackageUtils.isWhitePackage(mContext, packageName);
                            long apkSize = 0;
                            long cacheSize = 0;
                            // Null when the uid lookup or the query fails; in that case both the
                            // APK size and the data size stay 0.
                            StorageStats stats = getAppSizeOnAndroidO(packageName);
                            if (stats != null) {
                                try {
                                    String sourceDir = mContext.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir;
                                    File apkFile = new File(sourceDir);
                                    apkSize = apkFile.length();
                                } catch (NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (mAllAppSize != null) {
                                Bundle bundle = new Bundle();
                                BRListener.ProgressConstants.Helper.putPreviewListItemPackage(bundle, packageName);
                                BRListener.ProgressConstants.Helper.putPreviewListItemSubTitle(bundle, mContext.getString(R.string.application_subtitle));
                                BRListener.ProgressConstants.Helper.putPreviewListItemSubDataSize(bundle, apkSize);
                                // Only white-listed packages report data size, computed as data
                                // bytes minus the app's external Android/data folder and floored
                                // at 0. Example: 500 MB data and 120 MB external give 380 MB; 500
                                // MB data and 600 MB external give 0.
                                if (isWhite) {
                                    if (stats != null) {
                                        cacheSize = stats.getDataBytes();
                                        long externalCache = getExternalCacheSize(context, packageName);
                                        cacheSize = cacheSize - externalCache;
                                        if (cacheSize < 0) {
                                            cacheSize = 0;
                                        }
                                    }
                                    BRListener.ProgressConstants.Helper.putPreviewListItemSubCacheSize(bundle, cacheSize);
                                } else {
                                    BRListener.ProgressConstants.Helper.putPreviewListItemSubCacheSize(bundle, 0);
                                }
                                Logger.info(CLASS_TAG, packageName + " apkSize = " + Formatter.formatFileSize(context, apkSize)
                                        + ", dataSize = " + Formatter.formatFileSize(context, cacheSize));
                                BRListener.ProgressConstants.Helper.putPreviewListItemTitle(bundle, mAppNamesMap.get(packageName));
                                mAllAppSize.add(bundle);
                            }
                        }
                    } else {
                        // In this branch no StorageStats query is made: the size is the APK file
                        // length and the data size is 0.
                        for (ApplicationInfo applicationInfo : tempList) {
                            mAppNamesMap.put(applicationInfo.packageName, pm.getApplicationLabel(applicationInfo).toString());
                            packageName = applicationInfo.packageName;
                            long apkSize = 0;
                            if (mAllAppSize != null) {
                                Bundle bundle = new Bundle();
                                BRListener.ProgressConstants.Helper.putPreviewListItemPackage(bundle, packageName);
                                BRListener.ProgressConstants.Helper.putPreviewListItemSubTitle(bundle, mContext.getString(R.string.application_subtitle));
                                try {
                                    String sourceDir = mContext.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir;
                                    File apkFile = new File(sourceDir);
                                    apkSize = apkFile.length();
                                } catch (NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                BRListener.ProgressConstants.Helper.putPreviewListItemSubDataSize(bundle, apkSize);
                                BRListener.ProgressConstants.Helper.putPreviewListItemSubCacheSize(bundle, 0);
                                Logger.info(CLASS_TAG, packageName + " apkSize = " + Formatter.formatFileSize(context, apkSize));
                                BRListener.ProgressConstants.Helper.putPreviewListItemTitle(bundle, mAppNamesMap.get(packageName));
                                mAllAppSize.add(bundle);
                            }
                        }
                    }
                } else {
                    // The observer expects one callback per app. getPackageSizeInfo is called
                    // through reflection with the package name and the observer.
                    PackageSizeObserver observer = new PackageSizeObserver(tempList.size());
                    for (ApplicationInfo applicationInfo : tempList) {
                        mAppNamesMap.put(applicationInfo.packageName, pm.getApplicationLabel(applicationInfo).toString());
                        Object[] objParams = new Object[2];
                        objParams[0] = applicationInfo.packageName;
                        objParams[1] = observer;
                        Class[] paramType = {String.class, IPackageStatsObserver.class};
                        ReflectUtils.invokeMethod(pm, "android.content.pm.PackageManager", "getPackageSizeInfo", paramType, objParams);
                    }
                    // Waits until the observer's count reaches the expected number;
                    // onGetStatsCompleted calls notifyAll under mLock when the last item arrives.
                    synchronized (mLock) {
                        while (!observer.isComplete()) {
                            try {
                                mLock.wait();
                                Logger.d(CLASS_TAG, "getAllUserApplicationSize wait finish");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Binder callback that turns each PackageStats into a preview item and signals completion when
     * the expected number of items exists.
     */
    public class PackageSizeObserver extends IPackageStatsObserver.Stub {
        /**
         * Copied from mAllAppSize.size() after each callback, so it counts every item in the list,
         * which onPreview has just cleared.
         */
        public int completedCount;
        public int expectedCount;

        public PackageSizeObserver(int expectedCount) {
            this.expectedCount = expectedCount;
        }

        /**
         * Read inside the mLock wait loop; true once completedCount equals the count given at
         * construction.
         */
        public boolean isComplete() {
            return expectedCount == completedCount;
        }

        /**
         * White-listed packages report code plus data as the data size and data alone as the cache
         * size; others report code only. Example: code 40 MB and data 10 MB give 50 MB and 10 MB.
         */
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            String packageName = pStats.packageName;
            boolean isWhite = WhitePackageUtils.isWhitePackage(mContext, packageName);
            long apkSize = 0;
            long cacheSize = 0;
            if (isWhite) {
                apkSize = pStats.codeSize + pStats.dataSize;
            } else {
                apkSize = pStats.codeSize;
            }
            if (mAllAppSize != null) {
                Bundle bundle = new Bundle();
                BRListener.ProgressConstants.Helper.putPreviewListItemPackage(bundle, packageName);
                BRListener.ProgressConstants.Helper.putPreviewListItemSubTitle(bundle, mContext.getString(R.string.application_subtitle));
                BRListener.ProgressConstants.Helper.putPreviewListItemSubDataSize(bundle, apkSize);
                if (isWhite) {
                    cacheSize = pStats.dataSize;
                    BRListener.ProgressConstants.Helper.putPreviewListItemSubCacheSize(bundle, cacheSize);
                } else {
                    BRListener.ProgressConstants.Helper.putPreviewListItemSubCacheSize(bundle, 0);
                }
                BRListener.ProgressConstants.Helper.putPreviewListItemTitle(bundle, mAppNamesMap.get(packageName));
                mAllAppSize.add(bundle);
            }
            completedCount = mAllAppSize.size();
            synchronized (mLock) {
                // The check and notifyAll run under mLock, so a waiter that has just seen an
                // incomplete count cannot miss the final wake-up.
                if (expectedCount == completedCount) {
                    mLock.notifyAll();
                    Logger.d(CLASS_TAG, "onGetStatsCompleted mLock.notifyAll()");
                }
            }
            Logger.d(CLASS_TAG, pStats.packageName + "maxCount=" + expectedCount + ",currentCount =" + completedCount);
        }
    }

    /**
     * Makes sure mBackupPath is a directory, creates the conf file if needed and opens a buffered
     * writer over it.
     */
    private void initConfigFile(String configName) {
        File file = new File(mBackupPath);
        // A plain file at the output path is deleted so that mkdirs can create the directory.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        mAppConfigFile = new File(configName);
        boolean success = mAppConfigFile.exists();
        if (!success) {
            try {
                success = mAppConfigFile.createNewFile();
            } catch (IOException e) {

            }
        }
        if (success) {
            try {
                // FileOutputStream truncates an existing conf file of the same name. When creating
                // or opening fails, mWriter stays null and later conf writes are skipped.
                mAppConfStream = new FileOutputStream(mAppConfigFile);
                mWriter = new BufferedWriter(new OutputStreamWriter(mAppConfStream));
            } catch (IOException e) {

            }
        }
    }

    /**
     * Appends one CRLF-terminated line; a write error is printed and the line is lost.
     */
    private void writeToConfFile(String data) {
        try {
            if (mWriter != null) {
                mWriter.write(data + "\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one finished app to the host and records its package name in the conf file.
     */
    private void updateProgress(BRPluginHandler handler, ApplicationFileInfo infoBundle,
            ArrayList<String> paths, String packageName, int runType) {
        if (handler != null) {
            // mIndex advances only when a handler exists, while the conf line is written in either
            // case.
            mIndex++;
            Bundle bundle = new Bundle();
            bundle.putInt("completed_count", mIndex);
            bundle.putInt("max_count", mMaxCount);
            bundle.putParcelable("ApplicaionFileInfo", infoBundle);
            bundle.putStringArrayList("completed_paths", paths);
            bundle.putInt("runType", runType);
            handler.updateProgress(bundle);
            Logger.info(CLASS_TAG, "updateProgress " + bundle);
        }
        // One line per finished package in normal mode; in clone mode mWriter is null and nothing
        // is written.
        writeToConfFile(packageName);
    }

    /**
     * Flag 128 is PackageManager.GET_META_DATA; returns -1 for an unknown package.
     */
    public static int getUid(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 128).uid;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Handles one app: pause and cancel checks, then the APK stage, then the data stage, then a
     * progress report.
     */
    private void backupApplication(ApplicationInfo info, BRPluginHandler handler,
            String backupPathString, boolean isChangeOver, int runType) {
        Logger.info(CLASS_TAG, "backupApplication" + " backupPath =" + backupPathString
                + ",isChangeOver =" + isChangeOver + ",mLastBackupDataFile" + mLastBackupDataFile);
        // The staging data of the previous app is deleted first, since in clone mode only one
        // app's data is kept at a time.
        if (isChangeOver) {
            if (mLastBackupDataFile != null && mLastBackupDataFile.exists()) {
                BackupFileUtils.deleteFile(mLastBackupDataFile);
            }
        }
        ApplicationFileInfo infoBundle = new ApplicationFileInfo();
        ArrayList<String> paths = new ArrayList<>();
        // Blocks while paused; onContinue and onCancel wake it through mLock.
        synchronized (mLock) {
            while (mIsPause) {
                try {
                    Logger.info(CLASS_TAG, "on pause wait lock here");
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Cancelled apps return without calling updateProgress, so mIndex stays below mMaxCount
        // and onDestroy reports result 2.
        if (mIsCancel) {
            return;
        }
        String sourceString = info.publicSourceDir;
        String destString = backupPathString + File.separator + info.packageName + ".apk";
        String[] splitSourceDirStrings = null;
        // splitPublicSourceDirs is read only from API 21; below that splitSourceDirStrings stays
        // null and no split APKs are copied.
        if (Build.VERSION.SDK_INT >= 21) {
            splitSourceDirStrings = info.splitPublicSourceDirs;
        }
        boolean needBackupApk = false;
        // In normal mode an existing <pkg>.apk in the output folder is reused unless the installed
        // version is newer or a comparison is impossible.
        if (!mIsChangeOver) {
            File apkFile = new File(destString);
            if (apkFile.exists()) {
                // A backup APK that cannot be parsed is treated as missing and copied again.
                PackageParser.Package packageInfo = AppPackageUtils.parsePackage(mContext, destString);
                if (packageInfo != null) {
                    PackageInfo localInfo = null;
                    try {
                        localInfo = mContext.getPackageManager().getPackageInfo(info.packageName, 0);
                        // When either version name is missing, only the codes are compared: an
                        // equal or higher installed code triggers a new copy. Otherwise a higher
                        // code triggers a new copy, and an equal code does so only when the name
                        // compares strictly greater, so equal versions reuse the old APK.
                        if (localInfo.versionName == null || packageInfo.mVersionName == null) {
                            needBackupApk = localInfo.versionCode >= packageInfo.mVersionCode;
                        } else {
                            needBackupApk = localInfo.versionCode > packageInfo.mVersionCode
                                    || (localInfo.versionCode == packageInfo.mVersionCode
                                    && localInfo.versionName.compareToIgnoreCase(packageInfo.mVersionName) > 0);
                        }
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                        needBackupApk = true;
                    }
                } else {
                    needBackupApk = true;
                }
            } else {
                needBackupApk = true;
            }
            Logger.info(CLASS_TAG, "needBackup = " + needBackupApk + " pkgName:" + info.packageName);
            if (needBackupApk) {
                try {
                    Logger.info(CLASS_TAG, "mIsSDcard = " + mIsSDcard + " pkgName:" + info.packageName);
                    // SD card path: after copying, the APK's MD5 is recorded for this run's conf
                    // file and updated in earlier conf files that list the same file.
                    if (mIsSDcard) {
                        Logger.info(CLASS_TAG, "sdcard" + " copyFile " + sourceString + " ---> " + destString);
                        ApkFileUtils.copyFile(sourceString, destString);
                        if (apkFile.exists()) {
                            String fileName = apkFile.getName();
                            String digest = Md5Utils.getFileMd5(apkFile);
                            AppBackupRecord backupRecord = new AppBackupRecord(info.packageName, fileName, digest);
                            backupInfoList.add(backupRecord);
                            updatePreviousBackupConfFile(info.packageName, fileName, digest);
                        }
                    } else {
                        File apkFile2 = new File(sourceString);
                        // Files of at least 1 GiB use copyFile and smaller ones use
                        // nioTransferCopy. A copy error is only logged, and the split APKs are
                        // still attempted.
                        if (apkFile2.length() >= 1024 * 1024 * 1024) {
                            ApkFileUtils.copyFile(sourceString, destString);
                            Logger.info(CLASS_TAG, "copyFile " + sourceString + " ---> " + destString);
                        } else {
                            ApkFileUtils.nioTransferCopy(sourceString, destString);
                            Logger.info(CLASS_TAG, "nioTransferCopy " + sourceString + " ---> " + destString);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.info(CLASS_TAG, "copy app file error,packagename =" + info.packageName);
                }
                //back up split apk
                if (splitSourceDirStrings != null && needBackupApk) {
                    backupSplitApk(backupPathString, info.packageName, splitSourceDirStrings);
                }
            } else {
                // The APK is reused, so its digest lines from earlier conf files are collected and
                // written again into this run's conf file.
                readPrevioudBackupInfo(info.packageName);
            }
        } else {
            // Clone mode copies no base APK; it hands the installed source path and the intended
            // destination to the host through infoBundle and paths.
            infoBundle.mApkFileSrc = sourceString;
            infoBundle.mApkFileDest = destString;
            paths.add(sourceString);
            // Split APKs are copied into the output folder first. getSplitApkFileDest returns null
            // when the app has none, and the split fields of infoBundle are then left unset.
            if (CheckUtils.isBothSupportApkSplit()) {
                //split apk clone
                String[] splitApkFileDest = getSplitApkFileDest(backupPathString, info.packageName, info.splitPublicSourceDirs);
                if (splitApkFileDest != null) {
                    backupSplitApkClone(backupPathString, info.packageName, info.splitPublicSourceDirs, splitApkFileDest);
                    // Both joined strings are built from the same <pkg>_split_<i>.apk pattern, so
                    // the source list names the copies just made. Example: folder "/p", package
                    // "a.b" and two splits give "/p/a.b_split_0.apk#/p/a.b_split_1.apk" once the
                    // trailing '#' is cut off.
                    StringBuffer spiltApkSrcPathsBuffer = new StringBuffer();
                    StringBuffer splitApkDestPathsBuffer = new StringBuffer();
                    for (int i = 0; i < splitApkFileDest.length; i++) {
                        Logger.info(CLASS_TAG, info.packageName + " split" + i + " =" + splitApkFileDest[i]);
                        spiltApkSrcPathsBuffer.append(splitApkFileDest[i]);
                        spiltApkSrcPathsBuffer.append("#");
                        splitApkDestPathsBuffer.append(backupPathString + File.separator + info.packageName + "_split_" + i + ".apk");
                        splitApkDestPathsBuffer.append("#");
                    }
                    String spiltApkSrcPaths = spiltApkSrcPathsBuffer.toString();
                    String splitApkDestPaths = splitApkDestPathsBuffer.toString();
                    String spiltApkSrcPaths2 = spiltApkSrcPaths.substring(0, spiltApkSrcPaths.length() - 1);
                    String splitApkDestPaths2 = splitApkDestPaths.substring(0, splitApkDestPaths.length() - 1);
                    Logger.info(CLASS_TAG, info.packageName + " spiltApkSrcPaths =" + spiltApkSrcPaths2);
                    Logger.info(CLASS_TAG, info.packageName + " splitApkDestPaths =" + splitApkDestPaths2);
                    infoBundle.mSplitApkSrcPaths = spiltApkSrcPaths2;
                    infoBundle.mSplitApkDestPaths = splitApkDestPaths2;
                }
            }
        }
        Logger.info(CLASS_TAG, "mIsCancel:" + mIsCancel + " packagename =" + info.packageName);
        // Checked again after the APK stage, which can take long for large apps.
        if (mIsCancel) {
            return;
        }
        boolean isWhite = WhitePackageUtils.isWhitePackage(mContext, info.packageName);
        boolean isDataBrChecked = true;
        // With no selection entry for the package, data backup defaults to on.
        if (mSelectAppInfoMap != null && mSelectAppInfoMap.get(info.packageName) != null) {
            isDataBrChecked = mSelectAppInfoMap.get(info.packageName).endsWith("1");
        }
        Logger.info(CLASS_TAG, "isWhitePackage:" + isWhite + " mIsThirdBackup:" + mIsThirdBackup
                + " isDataBrChecked:" + isDataBrChecked + " packagename =" + info.packageName);
        // Data backup needs native service support, a white-listed package, the version check to
        // pass and data selected; otherwise only the APK stage counts.
        if (CheckUtils.isBRNativeServiceSupport(mContext)) {
            if (isWhite && !mIsThirdBackup && isDataBrChecked) {
                String sourceDataDir = info.dataDir;
                String backupDataPath1 = backupPathString + File.separator + info.packageName;
                String backupDataPath = backupDataPath1 + ".tar";
                // Example: temporary folder "/t", package "a.b" and output folder "/p" give
                // staging "/t/a.b/data/data/a.b", staging root "/t/a.b" and archive "/p/a.b.tar".
                String tmpFolder = mContext.getDir("app_tmp", 0).getAbsolutePath();
                Logger.d(CLASS_TAG, "tmpFolder:" + tmpFolder);
                String tarPathForm = tmpFolder + File.separator + info.packageName +
                        DATAPATH + info.packageName;
                String sourcePath = tmpFolder + File.separator + info.packageName;
                // When the package has a known external data folder, it is copied under
                // "/p/<pkg>/<folder>". The path is recorded in infoBundle even when the source
                // folder does not exist.
                String externalFileName = ExternalDataUtils.getExternalDataFolder(info.packageName);
                if (externalFileName != null) {
                    String rootDataPath = Environment.getExternalStorageDirectory().getPath()
                            + File.separator + externalFileName;
                    String srcFile = backupDataPath1 + File.separator + externalFileName;
                    File rootDataFile = new File(rootDataPath);
                    if (rootDataFile.exists()) {
                        BackupFileUtils.copyDirectory(rootDataPath, srcFile);
                    }
                    infoBundle.mExFolder = srcFile;
                }
                int status = -1;
                File file = new File(tarPathForm);
                File srcFileForm = new File(sourcePath);
                // Remembered so that the next clone app and onDestroy can remove this staging
                // data.
                mLastBackupDataFile = srcFileForm;
                int j = 0;
                if (!file.exists()) {
                    BackupFileUtils.createDirectory(file);
                }
                // The app is prepared before BackupRestoreSrv copies its data directory into the
                // staging path.
                AppDataHelper.prepareDataBackup(mContext, info.packageName);
                status = new BackupRestoreSrv().backup(sourceDataDir, tarPathForm);
                j = 0;
                // Retries while the staging folder cannot be listed, which happens when it is
                // missing or is not a directory; an empty folder ends the retries. With 6 retries
                // that is at most 7 attempts and about 6 s of sleep, and status holds the result
                // of the last attempt.
                while (j < BACKUP_APP_DATA_MAX_TIMES
                        && new File(tarPathForm).listFiles() == null) {
                    Logger.w(CLASS_TAG, "BackupRestoreSrv().backup failed: retry " + j);
                    status = new BackupRestoreSrv().backup(sourceDataDir, tarPathForm);
                    j += 1;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A failed data backup also removes the APK, but only one written in this run
                // (clone mode or freshly copied), so a reused APK from an earlier backup survives.
                if (status < 0) {
                    File failedFile = new File(destString);
                    if (failedFile.exists() && (isChangeOver || needBackupApk)) {
                        BackupFileUtils.deleteFile(failedFile);
                    }
                    Logger.info(CLASS_TAG, "copy data fail");
                } else {
                    // On success in clone mode, the staging data is handed to the host as a path
                    // rather than archived.
                    if (isChangeOver) {
                        infoBundle.mDataFileSrc = tarPathForm;
                        infoBundle.mDataTmpRoot = sourcePath;
                        infoBundle.mBackupPath = backupDataPath1;
                        paths.add(tarPathForm);
                    }
                }
                // Normal mode archives the staged data into <pkg>.tar when tar is supported; when
                // shouldSkipArchive says to skip it, only the inner staging tree is deleted.
                if (!isChangeOver && srcFileForm.exists() && status >= 0) {
                    if (status >= 0) {
                        if (BackupFileUtils.shouldSkipArchive(srcFileForm)) {
                            BackupFileUtils.deleteFile(new File(tarPathForm));
                        } else {
                            boolean isSupportTar = BackupSupportUtils.isSupportTar(mContext);
                            if (isSupportTar) {
                                try {
                                    TarUtils.tar(tarPathForm, backupDataPath);
                                } catch (Exception e) {
                                    Logger.w(CLASS_TAG, "TarToolUtils.archive Exception : " + e.getMessage());
                                    // A partial archive is deleted after a tar failure so that no
                                    // broken .tar remains in the output folder.
                                    File localTarFileForm = new File(backupDataPath);
                                    if (localTarFileForm.exists()) {
                                        BackupFileUtils.deleteFile(localTarFileForm);
                                    }
                                }
                            }
                            Logger.d(CLASS_TAG, "tar app data tarPathForm" + tarPathForm);
                            // The staging root is deleted once the archive step is done, whether
                            // or not tar was supported.
                            BackupFileUtils.deleteFile(new File(srcFileForm.getAbsolutePath()));
                        }
                    }
                }
            }
        }
        // Reached after success and after a data failure alike, so the counter advances for every
        // app that was not cancelled.
        updateProgress(handler, infoBundle, paths, info.packageName, runType);
    }

    /**
     * Returns null when the version check fails; otherwise returns the dangerous permissions the
     * package requests that are granted now, or an empty list when the package is unknown.
     */
    private List<String> backupRuntimepermission(Context context, String pkgName) {
        if (!VersionUtils.isAboveOnePlusOS30()) {
            return null;
        }
        List<String> runtimePermList = new ArrayList<>(); //Runtime permission list
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo;
        try {
            pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            final String[] reqPerms = pkgInfo.requestedPermissions;
            if (reqPerms != null) {
                for (int i = 0; i < reqPerms.length; i++) {
                    //get the permission info
                    PermissionInfo pi = null;
                    try {
                        pi = pm.getPermissionInfo(reqPerms[i], 0);
                        if (pi == null) {
                            continue;
                        }
                    } catch (NameNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Masking with PROTECTION_MASK_BASE strips the flag bits, so a dangerous
                    // permission that also carries flags still matches PROTECTION_DANGEROUS.
                    int protectionLevel = pi.protectionLevel
                            & PermissionInfo.PROTECTION_MASK_BASE;
                    if (protectionLevel == PermissionInfo.PROTECTION_DANGEROUS) {
                        boolean granted = false;
                        granted = (pm.checkPermission(pi.name, pkgName)
                                == PackageManager.PERMISSION_GRANTED) ? true : false;
                        //Only granted dangerous (runtime) permissions are collected
                        if (granted) {
                            Logger.info(CLASS_TAG, pkgName + " getGrantRuntimepermission : " + pi.name);
                            runtimePermList.add(pi.name);
                        }
                    }
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return runtimePermList;
    }

    /**
     * Sends the granted runtime permissions of one package to the receiving side as command 5003
     * with arguments [package, list]. Example: ["A", "B"] becomes "A#B" once the trailing '#' is
     * removed.
     */
    private void sendBackupRuntimepermission(Context context, String pkgName) {
        List<String> runtimePermList = backupRuntimepermission(context, pkgName);
        if (runtimePermList == null || runtimePermList.size() == 0) {
            return;
        }
        StringBuffer permBuffer = new StringBuffer();
        for (String perm : runtimePermList) {
            permBuffer.append(perm);
            permBuffer.append("#");
        }
        String permList = permBuffer.toString();
        permList = permList.substring(0, permList.length() - 1);
        // Messages go out only in clone mode; in normal mode the list is built and then dropped.
        if (mIsChangeOver) {
            Message tmpMsg = (Message) MessageFactory.INSTANCE.createMessage(5003,
                    new String[]{pkgName, permList}, true);
            messageManager.send(tmpMsg);
            Logger.info(CLASS_TAG, "sendBackupRuntimepermission " + pkgName + ", perms = " + permList);
        }
    }

    public static void setChangeOverFlag(boolean changeOver) {
        sIsChangeOver = changeOver;
    }

    /**
     * True when some activity in the package answers MAIN with the LAUNCHER category; the preview
     * uses it to skip apps with no launcher entry.
     */
    public static boolean getHasLauncherActivityByPackageName(Context context, String packageName) {
        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setPackage(packageName);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(launcher, 0);
        return (null != apps && apps.size() > 0);
    }

    /**
     * Passes the source path, the target path and an exclude-option string to
     * BackupRestoreSrv.tarData and returns its status. Example: ["a", "b"] gives " --exclude=a
     * --exclude=b", and null gives an empty string.
     */
    private int tarAppData(String pathDataSrc, String tarPathForm, String[] excludeApps) {
        StringBuilder sb = new StringBuilder();
        int state;

        if (null == excludeApps) {
            BackupRestoreSrv br = new BackupRestoreSrv();
            state = br.tarData(pathDataSrc, tarPathForm, "");
        } else {
            int size = excludeApps.length;
            for (int i = 0; i < size; i++) {
                sb.append(" --exclude=" + excludeApps[i]);
            }
            BackupRestoreSrv br = new BackupRestoreSrv();
            state = br.tarData(pathDataSrc, tarPathForm, sb.toString());
        }
        return state;
    }

    /**
     * Returns 0 for a missing path and otherwise the recursive size that commons-io
     * sizeOfDirectory computes.
     */
    private long getDirectoryTotalSize(File file) {
        long size = 0;
        if (!file.exists()) {
            return size;
        } else {
            size = FileUtils.sizeOfDirectory(file);
        }
        return size;
    }

    /**
     * Normal-mode copy of split APKs into <pkg>_split_<i>.apk, where i is the position in the
     * source array. An error in one split is logged and the loop continues.
     */
    private void backupSplitApk(String backupPathString, String packageName, String[] splitApkPaths) {
        String splitApkPath;
        String destPath;
        for (int i = 0; i < splitApkPaths.length; i++) {
            splitApkPath = splitApkPaths[i];
            destPath = backupPathString + File.separator + packageName + "_split_" + i + ".apk";
            Logger.d(CLASS_TAG, "backupSplitApk splitApkPath = " + splitApkPath + ", splitApkDest = " + destPath);
            try {
                // As with the base APK, SD card copies get an MD5 record and an update of earlier
                // conf files; internal copies are chosen by size.
                if (mIsSDcard) {
                    ApkFileUtils.copyFile(splitApkPath, destPath);
                    File destFile = new File(destPath);
                    if (destFile.exists()) {
                        String fileName = destFile.getName();
                        String digest = Md5Utils.getFileMd5(destFile);
                        AppBackupRecord backupRecord = new AppBackupRecord(packageName, fileName, digest);
                        backupInfoList.add(backupRecord);
                        updatePreviousBackupConfFile(packageName, fileName, digest);
                    }
                } else {
                    File apkFile = new File(splitApkPath);
                    if (apkFile.length() >= 1024 * 1024 * 1024) {
                        ApkFileUtils.copyFile(splitApkPath, destPath);
                    } else {
                        ApkFileUtils.nioTransferCopy(splitApkPath, destPath);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Logger.info(CLASS_TAG, "backupSplitApk error,packageName =" + packageName);
            }
        }
    }

    /**
     * Clone-mode copy of split APKs; the loop runs over the destination array, which
     * getSplitApkFileDest sizes to match the source array.
     */
    private void backupSplitApkClone(String backupPathString, String packageName, String[] splitApkSrcPaths, String[] splitApkFileDest) {
        String srcPath;
        String destPath;
        for (int i = 0; i < splitApkFileDest.length; i++) {
            srcPath = splitApkSrcPaths[i];
            destPath = backupPathString + File.separator + packageName + "_split_" + i + ".apk";
            Logger.d(CLASS_TAG, "backupSplitApkClone splitApkSrc = " + srcPath + ", splitApkDest = " + destPath);
            File destFile = new File(destPath);
            // The destination is recreated empty before copying: parent folders are made when
            // missing, and an existing file is deleted first.
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
                try {
                    destFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (destFile.exists()) {
                        destFile.delete();
                        destFile.createNewFile();
                    } else {
                        destFile.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (mIsSDcard) {
                    ApkFileUtils.copyFile(srcPath, destPath);
                } else {
                    File apkFile = new File(srcPath);
                    if (apkFile.length() >= 1024 * 1024 * 1024) {
                        ApkFileUtils.copyFile(srcPath, destPath);
                    } else {
                        ApkFileUtils.nioTransferCopy(srcPath, destPath);
                    }
                }
            } catch (IOException e) {
                Logger.info(CLASS_TAG, "backupSplitApkClone error,packageName =" + packageName
                        + ", error msg : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns one destination path per split, using the same naming as the copy methods, or null
     * when the array is null or empty.
     */
    private String[] getSplitApkFileDest(String backupPathString, String packageName, String[] splitApkSrcPaths) {
        if (splitApkSrcPaths != null && splitApkSrcPaths.length > 0) {
            String[] splitApkDests = new String[splitApkSrcPaths.length];
            for (int i = 0; i < splitApkSrcPaths.length; i++) {
                splitApkDests[i] = backupPathString + File.separator + packageName + "_split_" + i + ".apk";
            }
            return splitApkDests;
        }
        return null;
    }

    /**
     * Queries storage statistics for the package's uid on the default volume; any exception gives
     * null, which makes the preview report 0 for both sizes.
     */
    @TargetApi(26)
    private StorageStats getAppSizeOnAndroidO(String pkgName) {
        //for Build.VERSION_CODES.O
        StorageStatsManager storageStatsManager = (StorageStatsManager)
                mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
        UUID uuid = StorageManager.UUID_DEFAULT;
        int uid = getUid(mContext, pkgName);
        StorageStats storageStats;
        try {
            storageStats = storageStatsManager.queryStatsForUid(uuid, uid);
            return storageStats;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates the digest in every earlier conf file under opbackup/MobileBackup/App on external
     * storage, skipping this run's file. It needs mAppConfigFile, which exists only in normal
     * mode.
     */
    private void updatePreviousBackupConfFile(String pkgName, String fileName, String digest) {
        File backDir = new File(Environment.getExternalStorageDirectory(), "opbackup"
                + File.separator + "MobileBackup" + File.separator + "App");
        File[] listFiles = backDir.listFiles();
        if ((listFiles != null) && (listFiles.length != 0)) {
            for (File configFile : listFiles) {
                if (configFile.getName().endsWith(".conf") && !configFile.getName().equals(mAppConfigFile.getName())) {
                    final String filePath = configFile.getAbsolutePath();
                    Logger.d(CLASS_TAG, "updatePreviousBackupConfFile " + filePath);
                    // Each file is unprotected before it is read and rewritten, and protected
                    // again in the finally block.
                    ConfFileGuard.unprotect(configFile);
                    InputStream is = null;
                    BufferedReader bufReader = null;
                    String linestr;
                    try {
                        is = new FileInputStream(configFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (is == null) {
                        continue;
                    }
                    // The whole file is buffered in memory so that it can be rewritten in place
                    // after reading ends.
                    CharArrayWriter writer = new CharArrayWriter();
                    boolean readOk = false;
                    try {
                        bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        while ((linestr = bufReader.readLine()) != null) {
                            String trimmed = linestr.trim();
                            if (!TextUtils.isEmpty(trimmed) && trimmed.contains(pkgName + "," + fileName + ",")) {
                                linestr = pkgName + "," + fileName + "," + digest;
                            }
                            writer.write(linestr + "\r\n");
                        }
                        is.close();
                        readOk = true;
                    } catch (IOException e) {
                        Logger.error(CLASS_TAG, "readPreviewFile, IOException" + e.toString());
                    } finally {
                        if (bufReader != null) {
                            try {
                                bufReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // This runs in finally; the file is rewritten only after a complete read,
                        // and is protected again in either case.
                        try {
                            if (readOk) {
                                FileWriter fw = new FileWriter(configFile);
                                writer.writeTo(fw);
                                fw.close();
                            }
                            ConfFileGuard.protect(configFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects (package, file, digest) records for one package from every earlier conf file except
     * this run's, so that a reused APK keeps its record in the new conf file.
     */
    private void readPrevioudBackupInfo(String pkgName) {
        final File backDir = new File(Environment.getExternalStorageDirectory(), "opbackup"
                + File.separator + "MobileBackup" + File.separator + "App");
        File[] listFiles = backDir.listFiles();
        if ((listFiles != null) && (listFiles.length != 0)) {
            for (File configFile : listFiles) {
                if (configFile.getName().endsWith(".conf") && !configFile.getName().equals(mAppConfigFile.getName())) {
                    ConfFileGuard.unprotect(configFile);
                    InputStream is = null;
                    BufferedReader bufReader = null;
                    String linestr;
                    try {
                        is = new FileInputStream(configFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (is == null) {
                        continue;
                    }
                    try {
                        bufReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        while ((linestr = bufReader.readLine()) != null) {
                            linestr = linestr.trim();
                            // Only lines that contain "<pkg>," and split into exactly three
                            // comma-separated fields count; a "versionCode=N" header or a bare
                            // package line has fewer and is skipped.
                            if (!TextUtils.isEmpty(linestr) && linestr.contains(pkgName + ",")) {
                                String[] subStringArray = linestr.split(",");
                                if (subStringArray != null && subStringArray.length == 3) {
                                    String tempPkgName = subStringArray[0];
                                    String tempFileName = subStringArray[1];
                                    String tempDigest = subStringArray[2];
                                    appendNeedRebackupInfoList.add(new AppBackupRecord(tempPkgName, tempFileName, tempDigest));
                                }
                            }
                        }
                        is.close();
                    } catch (IOException e) {
                        Logger.error(CLASS_TAG, "readPreviewFile, IOException" + e.toString());
                    } finally {
                        if (bufReader != null) {
                            try {
                                bufReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Protection is restored in the finally block, whether or not reading
                        // succeeded.
                        ConfFileGuard.protect(configFile);
                    }
                }
            }
        }
    }

    /**
     * Sums the size of external Android/data/<pkg> for the data-size estimate. Any exception,
     * including the one sizeOfDirectory throws for a missing folder, gives 0.
     */
    private long getExternalCacheSize(Context context, String packageName) {
        String cacheSize;
        try {
            long startTime = System.currentTimeMillis();
            String externalCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + "Android" + File.separator + "data" + File.separator + packageName;
            File externalCache = new File(externalCacheDir);
            long externalCache2 = FileUtils.sizeOfDirectory(externalCache.getAbsoluteFile());
            cacheSize = Formatter.formatFileSize(context, externalCache2);
            Logger.info(CLASS_TAG, "getExternalCacheSize = " + cacheSize);
            long endTime = System.currentTimeMillis();
            Logger.info(CLASS_TAG, "getExternalCacheSize cost time = " + (endTime - startTime));
            // Adds this call's elapsed time to the running total that onDestroy logs.
            getExternalCacheSizeTotalCost = getExternalCacheSizeTotalCost + (System.currentTimeMillis() - startTime);
            return externalCache2;
        } catch (Exception e) {
            Logger.error(CLASS_TAG, "getExternalCacheSize Exception");
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Writes a "versionCode=N" line, then this run's records, then the reused records. Nothing is
     * written when both collections are empty.
     */
    private void appendBackupInfoToConfFile() {
        Logger.d(CLASS_TAG, "appendBackupInfoToConfFile " +
                "backupInfoList.size = " + backupInfoList.size() +
                ", appendNeedRebackupInfoList.size = " + appendNeedRebackupInfoList.size());
        if (backupInfoList.size() == 0 && appendNeedRebackupInfoList.size() == 0) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // The version of this app is read at the time of writing; -1 is written when the lookup
        // fails.
        int currentVersion = getCurrentVersion(mContext);
        try {
            if (mWriter != null) {
                mWriter.write("versionCode=" + currentVersion + "\r\n");
            }
            for (int i = 0; i < backupInfoList.size(); i++) {
                AppBackupRecord record = backupInfoList.get(i);
                if (mWriter != null) {
                    mWriter.write(record.toConfLine() + "\r\n");
                }
            }
            // HashSet iteration order is not defined, so reused records can appear in any order
            // after this run's records.
            for (AppBackupRecord needBackupRecord : appendNeedRebackupInfoList) {
                if (mWriter != null) {
                    mWriter.write(needBackupRecord.toConfLine() + "\r\n");
                }
            }
            Logger.d(CLASS_TAG, "appendBackupInfoToConfFile done");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.d(CLASS_TAG, "appendBackupInfoToConfFile cost time = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * Returns this app's own versionCode, or -1 when the package manager lookup fails.
     */
    public static int getCurrentVersion(Context context) {
        int code = -1;
        try {
            String pkgName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
            code = info.versionCode;
        } catch (NameNotFoundException e) {
            Logger.d(CLASS_TAG, "Get app version code failed! " + e.toString());
        }
        return code;
    }

    /**
     * One conf-file record. Its value-based equals and hashCode let the HashSet of reused records
     * drop duplicates.
     */
    public class AppBackupRecord {
        public String packageName;
        public String fileName;
        public String digest;

        public AppBackupRecord(String packageName, String fileName, String digest) {
            this.packageName = packageName;
            this.fileName = fileName;
            this.digest = digest;
        }

        /**
         * Produces "pkg,file,digest", the format that readPrevioudBackupInfo splits on commas and
         * updatePreviousBackupConfFile matches by prefix.
         */
        public String toConfLine() {
            return packageName + "," + fileName + "," + digest;
        }

        /**
         * Two records are equal when package, file name and digest all match.
         */
        @Override
        public boolean equals(Object o) {
            boolean res = false;
            if (o instanceof AppBackupRecord) {
                AppBackupRecord record = (AppBackupRecord) o;
                if (record.packageName.equals(packageName) && record.fileName.equals(fileName) && record.digest.equals(digest)) {
                    res = true;
                }
            }
            return res;
        }

        /**
         * Hashes the same three fields that equals compares, as HashSet requires.
         */
        @Override
        public int hashCode() {
            return Objects.hash(packageName, fileName, digest);
        }
    }
}
