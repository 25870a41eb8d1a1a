/*
 * Restores one launcher app from a backup as a plugin driven by the host engine's lifecycle
 * callbacks. onPrepare and onPreview fix the item count, then read the engine config to tell
 * whether this is a device-to-device transfer and whether the saved launcher should be restored at
 * all. onRestore builds the APK path and hands it to restoreApplication. That method waits while
 * paused, installs the received APK when its version code is higher, and otherwise clears the
 * installed app's data, writes the saved data back, broadcasts a widget-restored intent and
 * reports progress. One lock object couples the worker with the pause, continue and cancel
 * callbacks and with the install and clear-data observers.
 */
package com.ixlalor.oneplus.plugins.launcher;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import base.framework.app.packages.AppDataUtils;
import base.framework.app.packages.AppRestoreUtils;
import base.framework.app.packages.PackageParserUtils;
import base.framework.app.utils.ApkUtils;
import base.framework.app.utils.HotspotController;
import lib.clone.platform.hotspot.HotspotFeatureChecker;
import base.framework.common.backup.engine.RestorePathHelper;
import base.framework.common.utils.AppStateUtils;
import base.framework.common.utils.LogInitializer;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.ReflectUtils;
import base.framework.service.install.EventResultPersister;
import base.storage.file.core.utils.FileCopier;
import com.oplus.backuprestore.common.utils.FileUtils;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backuprestore.BackupRestoreApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class OPLauncherRestorePlugin extends RestorePlugin {
    /**
     * Path segment placed between two copies of the package name to find saved data, as
     * parent/pkg/data/data/pkg.
     */
    public static final String DATAPATH = "/data/data/";
    /**
     * Action of the broadcast that the install session is committed with; the session id travels
     * as an extra.
     */
    public static final String INSTALL_EVENT_ACTION = "com.ixlalor.backuprestore.ACTION_LAUNCHER_INSTALLED";
    /**
     * Sentinel meaning the item list is not built yet; onPrepare and onPreview build it only while
     * mMaxCount equals this.
     */
    public static final int INVALID = -1;
    public static final String RESTORE_APP_END = "com.ixlalor.backuprestore.restore_app_end";
    public static final String RESTORE_APP_START = "com.ixlalor.backuprestore.restore_app_start";
    public static final String TAG = "OPLauncherRestorePlugin";
    /**
     * Fetched lazily by clearApplicationUserData on first use.
     */
    public ActivityManager mActivityManager;
    /**
     * Its size becomes mMaxCount, and onRestore acts only while mIndex is below that size.
     */
    public ArrayList<String> mApkFilePathList;
    public BackupRestoreApplication mApplication;
    public Context mContext;
    /**
     * onDestroy deletes the app-private directory named after each entry plus "_rtmp".
     */
    public ArrayList<String> mDeletePkg;
    /**
     * Completed item count, raised only by updateProgress and compared with mMaxCount in onDestroy
     * to pick the result code.
     */
    public int mIndex;
    /**
     * Set by onCancel and checked after the pause wait and between chunk writes of the APK stream.
     */
    public boolean mIsCancel;
    /**
     * True when the engine config source matches the transfer value; it selects path conversion, a
     * folder copy instead of a tar restore, and deletion of the previous item's files.
     */
    public boolean mIsChangeOver;
    /**
     * While true, restoreApplication blocks on mLock; onContinue and onCancel clear it and notify.
     */
    public boolean mIsPause;
    /**
     * In transfer mode, this and mLastRestoreDataFile are deleted at the start of the next
     * restoreApplication call.
     */
    public File mLastRestoreApkFile;
    public File mLastRestoreDataFile;
    /**
     * Backup root cut before its "/Data" segment, with the launcher folder appended; null skips
     * the tar data restore.
     */
    public String mLauncherDataTarPath;
    /**
     * Single monitor shared by every wait in this class; each notify here is notifyAll, so waiters
     * must recheck their own condition.
     */
    public Object mLock = new Object();
    public int mMaxCount = INVALID;
    /**
     * Stays true during a transfer; otherwise onPrepare sets it from the version check, and
     * onRestore does nothing when it is false.
     */
    public boolean isRestoreLauncher = true;

    /**
     * Sets removeCompleted under mLock before waking all waiters, so clearApplicationUserData's
     * loop can tell its own callback from unrelated notifies.
     */
    public class ClearUserDataObserver extends IPackageDataObserver.Stub {
        public boolean removeCompleted = false;

        public ClearUserDataObserver() {
        }

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            synchronized (OPLauncherRestorePlugin.this.mLock) {
                this.removeCompleted = true;
                OPLauncherRestorePlugin.this.mLock.notifyAll();
                Logger.info(OPLauncherRestorePlugin.TAG, "ClearUserDataObserver onRemoveCompleted packageName =" + packageName + ",succeeded =" + succeeded);
            }
        }
    }

    /**
     * Only wakes the waiter in doInstallReceivedLauncherApk early and logs the status; the caller
     * judges success by rechecking versions.
     */
    public class PackageInstallObserver extends IPackageInstallObserver.Stub {
        /**
         * Set to true by installPackage only when the APK file does not exist.
         */
        public boolean installed;

        public PackageInstallObserver() {
        }

        @Override
        public void packageInstalled(String basePackageName, int status) {
            synchronized (OPLauncherRestorePlugin.this.mLock) {
                OPLauncherRestorePlugin.this.mLock.notifyAll();
            }
            Logger.info(OPLauncherRestorePlugin.TAG, "packageInstalled status =" + status);
        }
    }

    /**
     * Returns to the not-yet-counted state; mDeletePkg becomes null here, so onCreate must
     * allocate it after calling this.
     */
    private void reset() {
        this.mIndex = 0;
        this.mMaxCount = INVALID;
        this.mApkFilePathList = null;
        this.mDeletePkg = null;
        this.mIsCancel = false;
        this.mIsPause = false;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
        Logger.info(TAG, "onCreate +++");
        reset();
        this.mContext = context;
        this.mDeletePkg = new ArrayList();
        this.mApplication = (BackupRestoreApplication) context.getApplicationContext();
        this.mApplication.clearLists();
        Logger.d(TAG, "onCreate ---");
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(TAG, "onDestroy");
        // Result 1 only when every item completed, else 2; for example mMaxCount 1 with mIndex 1
        // gives 1, while a skipped or cancelled item leaves mIndex 0 and gives 2, as does
        // mMaxCount -1 when onPrepare never ran.
        BRListener.ProgressConstants.Helper.putBRResult(bundle, this.mIndex == this.mMaxCount ? 1 : 2);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, this.mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, this.mIndex);
        // Null after reset, so it is checked before iterating.
        if (this.mDeletePkg != null) {
            Iterator it = this.mDeletePkg.iterator();
            while (it.hasNext()) {
                deleteTempFile((String) it.next());
            }
        }
        sendBroadcast(this.mContext, RESTORE_APP_END);
        return bundle;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause");
        // Only raises the flag; the worker blocks at its next pause check, not in the middle of a
        // step.
        this.mIsPause = true;
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(TAG, "onCancel");
        // Clearing the pause flag too lets a paused worker leave its wait loop and then see the
        // cancel flag.
        this.mIsCancel = true;
        this.mIsPause = false;
        synchronized (this.mLock) {
            this.mLock.notifyAll();
            Logger.d(TAG, "onCancel notifyAll");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue");
        this.mIsPause = false;
        synchronized (this.mLock) {
            this.mLock.notifyAll();
            Logger.d(TAG, "onContinue notifyAll");
        }
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.info(TAG, "onPrepare");
        // The list is built only once, so whichever of onPrepare and onPreview runs first fixes
        // the count, which is 1 here.
        if (this.mMaxCount == INVALID) {
            this.mApkFilePathList = getAppFileList(bundle);
            this.mMaxCount = this.mApkFilePathList.size();
        }
        Bundle bundle2 = new Bundle();
        bundle2.putInt("max_count", this.mMaxCount);
        sendBroadcast(this.mContext, RESTORE_APP_START);
        BREngineConfig breConfig = new BREngineConfig(bundle.getBundle("config"));
        // The constant is on the left, so a null source gives false instead of an exception.
        this.mIsChangeOver = "PloneClone".equals(breConfig.getSource());
        if (!this.mIsChangeOver) {
            this.isRestoreLauncher = isRestoreLauncher(breConfig);
        }
        Logger.d(TAG, "onPrepare bundle =" + bundle + ",prepareBundle =" + bundle2);
        return bundle2;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview");
        if (this.mMaxCount == INVALID) {
            this.mApkFilePathList = getAppFileList(bundle);
            this.mMaxCount = this.mApkFilePathList.size();
        }
        Bundle bundle2 = new Bundle();
        bundle2.putInt("max_count", this.mMaxCount);
        Logger.d(TAG, "onPreview bundle =" + bundle + ",prepareBundle =" + bundle2);
        return bundle2;
    }

    @Override
    public void onRestore(Bundle bundle) {
        Logger.info(TAG, "onRestore +++");
        Logger.d(TAG, "onRestore bundle =" + bundle + ",mIndex =" + this.mIndex);
        // A disabled launcher restore returns before any progress update, so onDestroy reports
        // result 2.
        if (this.isRestoreLauncher) {
            AppRestoreUtils.init(this.mContext);
        } else {
            return;
        }
        // With one item this runs once; after updateProgress raises mIndex to 1, later calls do
        // nothing.
        if (this.mApkFilePathList != null && this.mApkFilePathList.size() > 0 && this.mIndex < this.mApkFilePathList.size()) {
            BRPluginHandler pluginHander = getBRPluginHandler();
            PackageManager pm = this.mContext.getPackageManager();
            Logger.d(TAG, "onRestore currentIndex =" + this.mIndex);
            // For a path "/sdcard/Backup/Data/apps", "/Data" is found at index 14, so the tar path
            // becomes "/sdcard/Backup" plus the launcher folder.
            String apkFilePath = bundle.getString("path") + "/net.oneplus.launcher.apk";
            if (!TextUtils.isEmpty(apkFilePath)) {
                int index = apkFilePath.indexOf(File.separator + "Data");
                // When the segment is missing, mLauncherDataTarPath keeps its previous value, null
                // at first.
                if (!(index < 0 || index > apkFilePath.length())) {
                    this.mLauncherDataTarPath = apkFilePath.substring(0, index) + File.separator + "OPLauncher";
                }
            }
            String bkupRootPath = bundle.getString("path");
            RestorePathHelper.saveRootPath(this.mContext, bkupRootPath);
            if (this.mIsChangeOver) {
                // Only transfer paths are converted; the other path is rebuilt at the start of
                // restoreApplication.
                apkFilePath = LogInitializer.convertPath(apkFilePath);
            }
            restoreApplication(apkFilePath, pluginHander, pm, bundle);
        }
    }

    private void restoreApplication(String apkFilePath, BRPluginHandler pluginHander, PackageManager pm, Bundle bundle) {
        Logger.d(TAG, "restoreApplication apkFilePath =" + apkFilePath + "\n" + "mLastRestoreApkFile =" + this.mLastRestoreApkFile + "\n" + "mLastRestoreDataFile =" + this.mLastRestoreDataFile + "\n" + "mIsChangeOver =" + this.mIsChangeOver);
        // Keeps everything before the first "Data" and appends the fixed launcher APK path, for
        // example "/sdcard/Backup/Data/x.apk" becomes "/sdcard/Backup/" plus the launcher folder
        // and file; a path without "Data" makes substring throw StringIndexOutOfBoundsException.
        if (!this.mIsChangeOver) {
            apkFilePath = apkFilePath.substring(0, apkFilePath.indexOf("Data")) + "OPLauncher/net.oneplus.launcher.apk";
        }
        String packageName = ApkUtils.getPackageName(apkFilePath);
        // In transfer mode, the previous item's APK and data folder are deleted before this one
        // starts.
        if (this.mIsChangeOver && this.mLastRestoreApkFile != null) {
            if (this.mLastRestoreApkFile.exists()) {
                FileUtils.deleteFileOrFolder(this.mLastRestoreApkFile);
            }
        }
        if (this.mIsChangeOver && this.mLastRestoreDataFile != null) {
            if (this.mLastRestoreDataFile.exists()) {
                FileUtils.deleteFileOrFolder(this.mLastRestoreDataFile);
            }
        }
        synchronized (this.mLock) {
            // The loop rechecks the flag, so a notify meant for another waiter does not end the
            // pause.
            while (this.mIsPause) {
                try {
                    Logger.info(TAG, "on pause wait lock here");
                    this.mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returning here skips updateProgress, so a cancelled item is never counted as complete.
        if (this.mIsCancel) {
            return;
        }
        File realSourceApkFile = new File(apkFilePath);
        // Recorded before the install so that a later transfer run deletes it.
        this.mLastRestoreApkFile = realSourceApkFile;
        boolean isNeedInstall = isNeedInstallReceivedLauncherApk(apkFilePath, pm, packageName, false);
        Logger.d(TAG, "isNeedInstallReceivedLauncherApk = " + isNeedInstall);
        // Data restore runs when no install is needed, or when an install was tried and the
        // recheck found it current (a false return); a failed install has already advanced
        // progress, so data restore is skipped.
        if (!isNeedInstall || !doInstallReceivedLauncherApk(apkFilePath, pluginHander, pm, bundle, packageName, realSourceApkFile)) {
            if (!this.mIsCancel) {
                File tempFile = null;
                String parentPath = realSourceApkFile.getParent();
                // For example, parent "/x/L" and package "p" give "/x/L/p/data/data/p".
                File dataFolder = new File(parentPath + File.separator + packageName + DATAPATH + packageName);
                try {
                    if (this.mIsChangeOver) {
                        // A missing ancestor throws NullPointerException, which is caught and
                        // leaves tempFile null, so only the data folder can make the restore
                        // proceed.
                        tempFile = new File(realSourceApkFile.getParentFile().getParentFile().getParentFile().getParentFile().getAbsolutePath() + File.separator + "OPLauncher" + File.separator + packageName + ".tar");
                    } else {
                        tempFile = new File(realSourceApkFile.getParentFile().getAbsoluteFile() + File.separator + packageName + ".tar");
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "data tar occur exception !");
                    e.printStackTrace();
                }
                // prepareRestore and finishRestore bracket the data work for the package, with
                // notifyRestored between them.
                AppStateUtils.prepareRestore(this.mContext, packageName);
                Logger.w(TAG, "restoreApplication dataFolder: " + dataFolder);
                boolean isDataFolderExist = dataFolder.exists();
                Logger.w(TAG, "restoreApplication dataFolder exist ? " + isDataFolderExist);
                Logger.w(TAG, "restoreApplication dataTar: " + tempFile);
                boolean isDataTarExist = false;
                if (tempFile != null) {
                    isDataTarExist = tempFile.exists();
                    Logger.w(TAG, "restoreApplication dataTar exist ? " + isDataTarExist);
                }
                Logger.d(TAG, "dataFolder =" + dataFolder);
                this.mLastRestoreDataFile = dataFolder;
                ApplicationInfo newAppInfo = getAppInfo(this.mContext, packageName);
                Logger.d(TAG, "restoreApplication: " + dataFolder.getPath() + ", " + (newAppInfo != null ? newAppInfo.dataDir : null));
                PackageParser.Package parsePkg = PackageParserUtils.parsePackage(this.mContext, apkFilePath);
                Logger.d(TAG, "parsePkg = " + parsePkg);
                // && binds tighter than ||, so data is skipped when a transfer APK fails to parse,
                // when the package is not installed, or when neither the data folder nor the tar
                // exists; the broadcast, sleep and progress update still run afterwards.
                if (this.mIsChangeOver && parsePkg == null || newAppInfo == null || !(isDataFolderExist || isDataTarExist)) {
                    Logger.w(TAG, "isDataFolderExist = " + isDataFolderExist + ", isDataTarExist = " + isDataTarExist + ", do nothing !!!");
                } else {
                    // Blocks until the clear-data callback arrives, so old data is gone before new
                    // data is written.
                    clearApplicationUserData(packageName);
                    if (this.mIsChangeOver) {
                        // The hotspot controller is enabled for this thread id only around folder
                        // preparation and the copy into the app's data directory.
                        HotspotController.setEnabled(true, android.os.Process.myTid());
                        PackageParserUtils.prepareDataFolder(newAppInfo.packageName, dataFolder.getPath());
                        AppRestoreUtils.processDataFolder(dataFolder.getPath(), newAppInfo.packageName);
                        Logger.d(TAG, "restoreApplication restoreResult = " + new FileCopier().copy(dataFolder.getPath(), newAppInfo.dataDir));
                        HotspotController.setEnabled(false, android.os.Process.myTid());
                    } else if (this.mLauncherDataTarPath != null) {
                        // Uses the tar path derived in onRestore, not the tempFile whose existence
                        // was checked above.
                        AppDataUtils.restoreFromTar(this.mLauncherDataTarPath, packageName, this.mContext);
                    } else {
                        Logger.w(TAG, "mLauncherDataTarPath is null, do nothing !!!");
                    }
                }
                try {
                    // keeps the RemoteException handler reachable for the compiler
                    if (false) {
                        throw (RemoteException) null;
                    }
                    AppStateUtils.notifyRestored(this.mContext, packageName);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
                Intent intent = new Intent("net.oneplus.launcher.action.APPWIDGET_HOST_RESTORED");
                // The explicit component limits delivery to the launcher's own restore receiver.
                intent.setComponent(new ComponentName("net.oneplus.launcher", "net.oneplus.launcher.AppWidgetsRestoredReceiver"));
                this.mContext.sendBroadcast(intent);
                try {
                    // Fixed 1.5-second pause before finishing the restore; an interruption is only
                    // logged.
                    Thread.sleep(1500);
                } catch (InterruptedException e22) {
                    e22.printStackTrace();
                }
                AppStateUtils.finishRestore(this.mContext, packageName);
                // Progress advances here once for the item, whether data was written or skipped.
                updateProgress(pluginHander, bundle);
            }
        }
    }

    /**
     * Returns true only when the APK parses and its version code is higher than the installed one,
     * for example 120 against 110; equal codes, a parse failure or an uninstalled package, whose
     * lookup throws NameNotFoundException and is caught, all return isNeed, which every caller
     * here passes as false.
     */
    private boolean isNeedInstallReceivedLauncherApk(String filePath, PackageManager pm, String packageName, boolean isNeed) {
        boolean isNeedInstall = isNeed;
        PackageParser.Package packageArchiveInfo = PackageParserUtils.parsePackage(this.mContext, filePath);
        if (packageArchiveInfo != null) {
            Logger.info(TAG, "received launcher apk info : versionCode = " + packageArchiveInfo.mVersionCode + ", versionName = " + packageArchiveInfo.mVersionName);
            try {
                PackageInfo localPackageInfo = pm.getPackageInfo(packageName, 0);
                Logger.d(TAG, "local launcher apk info : versionCode = " + localPackageInfo.versionCode + ", versionName = " + localPackageInfo.versionName);
                if (packageArchiveInfo.mVersionCode > localPackageInfo.versionCode) {
                    isNeedInstall = true;
                }
            } catch (Exception e) {
                Logger.error(TAG, "check if need install occur exception : " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            Logger.info(TAG, "received launcher apk info is null");
        }
        return isNeedInstall;
    }

    /**
     * Returns true on failure after advancing progress, and false when the recheck shows the
     * installed version now at least matches the archive. Any notify on mLock can end the wait
     * early, and an install that finishes after 5 seconds counts as failed.
     */
    private boolean doInstallReceivedLauncherApk(String filePath, BRPluginHandler pluginHander, PackageManager pm, Bundle bundle, String packageName, File realSourceApkFile) {
        PackageInstallObserver packageInstallObserver = new PackageInstallObserver();
        // Session install when the checker reports support, otherwise the hidden
        // PackageManager.installPackage through reflection; exceptions are only logged, and the
        // recheck decides the outcome.
        if (HotspotFeatureChecker.isSupported()) {
            try {
                installPackage(this.mContext, realSourceApkFile, packageName, packageInstallObserver);
            } catch (Exception e) {
                Logger.info(TAG, "install application catch exception: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            ReflectUtils.invokeMethod(pm, "android.content.pm.PackageManager", "installPackage", new Class[]{Uri.class, IPackageInstallObserver.class, Integer
                    .TYPE, String.class}, new Object[]{Uri.fromFile(realSourceApkFile), packageInstallObserver, Integer.valueOf(2), null});
        }
        // wait at most 5 seconds for the install callback
        synchronized (this.mLock) {
            try {
                Logger.info(TAG, "wait for install launcher apk");
                this.mLock.wait(5000);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
        boolean recheckNeedInstall = isNeedInstallReceivedLauncherApk(filePath, pm, packageName, false);
        Logger.d(TAG, "recheckNeedInstall = " + recheckNeedInstall);
        if (recheckNeedInstall) {
            Logger.d(TAG, "install fail");
            updateProgress(pluginHander, bundle);
            return true;
        }
        Logger.d(TAG, "install succeeded");
        return false;
    }

    /**
     * Reads "<root name>.conf" from the launcher folder beside the root's parent, for example root
     * /a/b/c gives /a/<launcher folder>/c.conf. Returns false when the root has no parent, or when
     * the file's second line is an integer above the device's release number, for example release
     * "11" against "12". A missing file or a non-integer value such as release "8.1" is caught and
     * returns true.
     */
    private boolean isRestoreLauncher(BREngineConfig intent) {
        File backupTargetFolder = new File(intent.getRestoreRootPath());
        File backupTargetFolderParent = backupTargetFolder.getParentFile();
        if (backupTargetFolderParent == null) {
            return false;
        }
        try {
            String[] infoArray = readFile(backupTargetFolderParent.getParent() + File.separator + "OPLauncher" + File.separator + backupTargetFolder.getName() + ".conf").split("\\r?\\n");
            if (infoArray.length > 1) {
                if (Integer.valueOf(Build.VERSION.RELEASE).intValue() < Integer.valueOf(infoArray[1]).intValue()) {
                    Logger.d(TAG, "return false");
                    return false;
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Clears data through a reflective ActivityManager call, then waits with no timeout until the
     * observer sets removeCompleted.
     */
    private void clearApplicationUserData(String packageName) {
        Logger.d(TAG, "clearApplicationUserData start");
        ClearUserDataObserver observer = new ClearUserDataObserver();
        if (this.mActivityManager == null) {
            this.mActivityManager = (ActivityManager) this.mContext.getSystemService("activity");
        }
        ReflectUtils.invokeMethod(this.mActivityManager, "android.app.ActivityManager", "clearApplicationUserData", new Class[]{String.class, IPackageDataObserver.class}, new Object[]{packageName, observer});
        synchronized (this.mLock) {
            while (!observer.removeCompleted) {
                try {
                    Logger.d(TAG, "wait lock here  -- clearApplicationUserData ");
                    this.mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.d(TAG, "clearApplicationUserData complete");
    }

    /**
     * Registers a result observer for the new session id, streams the APK in 64 KiB chunks and
     * commits with a broadcast PendingIntent. A persister status of 0 reaches the observer as 1,
     * anything else as 0. With no APK file, no session is made, so the caller waits the full 5
     * seconds unless another notify arrives.
     */
    private void installPackage(Context context, File apkFile, String packageName, PackageInstallObserver observer) throws IOException {
        if (apkFile.exists()) {
            FileInputStream in = new FileInputStream(apkFile);
            PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
            PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(1);
            params.setAppPackageName(packageName);
            int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            try {
                // A failure to register is only logged; the install still continues without a
                // callback.
                InstallEventReceiver.addObserver(this.mContext, sessionId, new EventResultPersister.EventResultObserver() {
                    @Override
                    public void onResult(int pkgStatus, int legacyStatus, String msg) {
                        Logger.d(OPLauncherRestorePlugin.TAG, "install pkgStatus:" + pkgStatus + " legacyStatus:" + legacyStatus + " msg:" + msg);
                        if (observer != null) {
                            observer.packageInstalled(msg, pkgStatus == 0 ? 1 : 0);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            session.setStagingProgress(0.0f);
            OutputStream out = session.openWrite("backuprestore_launcher_restore", 0, -1);
            byte[] buffer = new byte[65536];
            long fileSize = apkFile.length();
            // The loop ends at end of file after fsync, or closes the session and leaves when a
            // cancel is seen between chunks.
            while (true) {
                int bytes = in.read(buffer);
                if (bytes == -1) {
                    session.fsync(out);
                    break;
                } else if (this.mIsCancel) {
                    session.close();
                    break;
                } else {
                    out.write(buffer, 0, bytes);
                    // Each chunk adds its share of the file, for example 65536 bytes of a
                    // 262144-byte file adds 0.25; the size check avoids dividing by zero.
                    if (fileSize > 0) {
                        ReflectUtils.invokeMethod(session, session.getClass().getName(), "addProgress", new Class[]{Float.TYPE}, new Object[]{Float.valueOf(((float) bytes) / ((float) fileSize))});
                    }
                }
            }
            in.close();
            if (out != null) {
                out.close();
            }
            Intent callbackIntent = new Intent(INSTALL_EVENT_ACTION);
            callbackIntent.setPackage("com.ixlalor.backuprestore");
            callbackIntent.putExtra("EventResultPersister.EXTRA_ID", sessionId);
            // Using the session id as request code gives each session a distinct PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.mContext, sessionId, callbackIntent, 134217728);
            Logger.d(TAG, "commit intent");
            session.commit(pendingIntent.getIntentSender());
            return;
        }
        observer.installed = true;
    }

    /**
     * Ignores the bundle and always lists one fixed package, so mMaxCount is 1.
     */
    private ArrayList<String> getAppFileList(Bundle bundle) {
        ArrayList<String> list = new ArrayList();
        list.add("net.oneplus.launcher");
        return list;
    }

    private ApplicationInfo getAppInfo(Context context, String packageName) {
        return AppDataUtils.getApplicationInfo(context, packageName);
    }

    private void deleteTempFile(String pkg) {
        FileUtils.deleteFileOrFolder(this.mContext.getDir(pkg + "_rtmp", 0));
    }

    /**
     * Sizes the buffer from available() and does a single read, decoding with the platform default
     * charset.
     */
    private String readFile(String filePathName) throws IOException {
        File file = new File(filePathName);
        FileInputStream in = new FileInputStream(file);
        byte[] buffer = new byte[in.available()];
        in.read(buffer);
        in.close();
        return new String(buffer);
    }

    /**
     * With a null handler, nothing advances, so mIndex stays put and onDestroy reports result 2.
     */
    private void updateProgress(BRPluginHandler pluginHander, Bundle bundle) {
        if (pluginHander != null) {
            this.mIndex++;
            bundle.putInt("completed_count", this.mIndex);
            bundle.putInt("max_count", this.mMaxCount);
            bundle.putInt("runType", 2);
            pluginHander.updateProgress(bundle);
            Logger.info(TAG, "updateProgress " + bundle);
        }
    }

    private void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    public static class InstallResultsFile {
        /**
         * Kept in the no-backup files directory, where the shared EventResultPersister records
         * install results.
         */
        public static File getResultsFile(Context context) {
            return new File(context.getNoBackupFilesDir(), "install_results.xml");
        }
    }

    public abstract static class InstallEventReceiver extends BroadcastReceiver {
        public static EventResultPersister sPersister;
        public static final Object sLock = new Object();

        /**
         * Creates the single shared persister lazily under sLock, so concurrent first callers get
         * the same instance.
         */
        public static EventResultPersister getPersister(Context context) {
            synchronized (sLock) {
                if (sPersister == null) {
                    sPersister = new EventResultPersister(InstallResultsFile.getResultsFile(context));
                }
            }
            return sPersister;
        }

        /**
         * Keys the observer by session id; a PersisterException propagates, and installPackage
         * catches it.
         */
        public static int addObserver(Context context, int sessionId, EventResultPersister.EventResultObserver observer) throws EventResultPersister.PersisterException {
            return getPersister(context).addObserver(sessionId, observer);
        }
    }
}
