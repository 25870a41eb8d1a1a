/*
 * Restores backed-up applications: for each APK path the host engine supplies, it skips filtered
 * packages, installs the APK when needed, then restores the app's private and external data. The
 * host calls onCreate, then onPrepare or onPreview (either one builds the path list and the max
 * count), then onRestore, with optional onPause, onContinue and onCancel, and finally onDestroy,
 * which reports the result and releases the receivers and the service binding. The restore thread
 * waits on the shared mLock monitor while paused, while the remote service binds, while an install
 * runs and while user data is cleared. Binder callbacks, broadcast receivers and the control
 * callbacks set the matching flag and call notifyAll. When the source is "PloneClone", paths are
 * mapped through LogInitializer, progress and install state also go out as clone session messages,
 * and used APK and data files are deleted as the run goes on.
 */
package com.ixlalor.backuprestore.app;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import androidx.annotation.Nullable;

import shared.core.app.aidl.IRemoteBackupService;
import lib.app.backup.apps.AppDataHelper;
import lib.app.backup.apps.AppDataUtils;
import lib.app.backup.apps.AppPackageUtils;
import shared.core.app.utils.WhitePackageUtils;
import shared.core.app.utils.ExternalDataUtils;
import lib.app.backup.apps.InstallApkUtils;
import shared.core.app.utils.AppFilterUtils;
import lib.app.backup.system.HotspotController;
import lib.app.backup.system.InstallModeChecker;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import lib.app.changeover.utils.ChangeOverTypesSupport;
import lib.app.changeover.utils.InstallResultStore;
import lib.app.changeover.utils.PermissionSupport;
import common.base.transfer.version.VersionInfo;
import lib.app.common.utils.LogInitializer;
import com.oplus.backuprestore.common.utils.Logger;
import lib.app.common.utils.PermissionHelper;
import com.oplus.backuprestore.common.utils.ReflectUtils;
import shared.backup.app.data.utils.BackupFileUtils;
import shared.backup.app.data.utils.BackupRestoreSrv;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.utils.FileUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backuprestore.BackupRestoreApplication;
import com.ixlalor.changeover.utils.VersionUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ApplicationRestorePlugin extends RestorePlugin {
    public static final String CLASS_TAG = " ApplicationRestorePlugin";
    public Context mContext;
    /**
     * APK paths taken from the "params" array of the host bundle; stays null until onPrepare or
     * onPreview builds it.
     */
    public ArrayList<String> mApkFilePathList;
    /**
     * Number of apps processed so far, raised only by updateProgress. In incremental mode it is
     * also the position of the next path to restore.
     */
    public int mIndex = 0;
    /**
     * Packages restored from a .tar archive; onDestroy deletes each one's "<package>_rtmp" private
     * directory.
     */
    public ArrayList<String> mDeletePkg;
    public static final String RESTORE_APP_START = "com.ixlalor.backuprestore.restore_app_start";
    public static final String RESTORE_APP_END = "com.ixlalor.backuprestore.restore_app_end";

    public static final String DATAPATH = "/data/data/";

    /**
     * The one monitor behind every wait in this class (pause, service bind, install, clear data);
     * every callback that ends a wait must notifyAll on it.
     */
    public Object mLock = new Object();
    public BroadcastReceiver appInstalledReceiver = new AppInstalledReceiver();
    /**
     * Observer of the install now in progress; restoreApplication replaces it for each app, and
     * AppInstalledReceiver reads it to finish a pending install.
     */
    public InstallObserver installObserver;
    /**
     * Package being installed, which AppInstalledReceiver compares with the package in each added
     * or replaced broadcast.
     */
    public String currentRestoreApp;
    public boolean isRegisterAppInstalledReceiver;

    public static final String INSTALL_EVENT_ACTION =
        "com.ixlalor.backuprestore.ACTION_APP_INSTALLED";
    public boolean isRegisterInstallEventReceiver;
    public InstallPackageEventReceiver mInstallPackageEventReceiver;
    public BackupRestoreApplication mApplication;
    public boolean mIsBetweenLocalOverseaVersion;
    public boolean ismSupportRemoteService;

    public IRemoteBackupService mService;
    public boolean mIsAidlServiceConnected;
    public static final int INVALID = -1;
    /**
     * INVALID means the path list has not been built yet; onPrepare and onPreview build it only
     * while the count still holds this value.
     */
    public int mMaxCount = INVALID;
    public boolean mIsPause;
    public boolean mIsCancel;
    public boolean mIsChangeOver;
    /**
     * APK of the app restored last; in change-over mode it is deleted when the next app starts,
     * and its parent directory is deleted in onDestroy.
     */
    public File mLastRestoreApkFile;
    public ActivityManager mActivityManager;
    /**
     * Data folder of the app restored last, deleted before the next app in change-over mode.
     */
    public File mLastRestoreDataFile;

    /**
     * Install callback for the platform installer and for this class's own session path; the
     * restore thread waits on mLock until installed turns true, then reads installStatus.
     */
    public class InstallObserver extends IPackageInstallObserver.Stub {
        public boolean installed = false;
        public int installStatus;

        @Override
        public void packageInstalled(String packageName, int returnCode) {
            // Both fields are set under the lock before notifyAll, so the waiting thread never
            // sees installed as true while the status is still stale.
            synchronized (mLock) {
                installed = true;
                installStatus = returnCode;
                mLock.notifyAll();
            }
            Logger.info(CLASS_TAG, "packageInstalled status =" + returnCode);
        }
    }

    /**
     * Callback for clearApplicationUserData; removeCompleted ends the wait in that method whether
     * or not the clear succeeded.
     */
    public class ClearUserDataObserver extends IPackageDataObserver.Stub {
        public boolean removeCompleted = false;

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            synchronized (mLock) {
                removeCompleted = true;
                mLock.notifyAll();
                Logger.info(CLASS_TAG, "ClearUserDataObserver onRemoveCompleted packageName =" + packageName + ",succeeded =" + succeeded);
            }
        }
    }

    /**
     * Fills mService and sets the connected flag under mLock, which wakes the wait in onRestore.
     */
    public ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(CLASS_TAG, "onServiceConnected" + name);
            mService = IRemoteBackupService.Stub.asInterface(service);
            synchronized (mLock) {
                mIsAidlServiceConnected = true;
                mLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(CLASS_TAG, "onServiceDisconnected" + name);
            // Clearing the flag makes the next onRestore bind again.
            mIsAidlServiceConnected = false;
            mService = null;
        }
    };

    @Override
    public void onCancel(Bundle data) {
        Logger.info(CLASS_TAG, "onCancel");
        mIsCancel = true;
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.d(CLASS_TAG, "onCancel notifyAll");
        }
    }

    @Override
    public void onContinue(Bundle data) {
        Logger.info(CLASS_TAG, "onContinue");
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.d(CLASS_TAG, "onContinue notifyAll");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
        Logger.info(CLASS_TAG, "onCreate");
        // reset sets mDeletePkg to null, so the new list must be created after it.
        reset();
        this.mContext = context;
        mDeletePkg = new ArrayList<String>();
        mApplication = (BackupRestoreApplication) context
                .getApplicationContext();
        mApplication.clearLists();

        // Compares the region of the local version with the version info held by the clone helper;
        // a difference enables the extra blacklist checked in restoreApplication.
        CloneHelper cloneHelper = CloneManagerFactory.create(getContext(), "PloneClone", 0);
        VersionInfo versionInfo1 = cloneHelper.getLocalVersion();
        VersionInfo versionInfo2 = cloneHelper.getVersionInfo();
        if (versionInfo1 != null && versionInfo2 != null) {
            mIsBetweenLocalOverseaVersion = versionInfo1.getRegion() != versionInfo2
                    .getRegion();
        }
        ismSupportRemoteService = CheckUtils.isBRRemoteServiceSupport(mContext);

        mInstallPackageEventReceiver = new InstallPackageEventReceiver();

        // Receives the results of session installs
        IntentFilter installEventIntentFilter = new IntentFilter(INSTALL_EVENT_ACTION);
        mContext.registerReceiver(mInstallPackageEventReceiver, installEventIntentFilter);
        isRegisterInstallEventReceiver = true;

    }

    @Override
    public Bundle onDestroy(Bundle extras) {
        Logger.info(CLASS_TAG, "onDestroy");
        BRListener.ProgressConstants.Helper.putBRResult(extras, mIndex == mMaxCount ? 1 : 2);
        BRListener.ProgressConstants.Helper.putMaxCount(extras, mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(extras, mIndex);
        if (mDeletePkg != null) {
            for (String deletePackageName : mDeletePkg) {
                deleteTempFile(deletePackageName);
            }
        }

        // Unbinding a connection that was never bound throws IllegalArgumentException, so the call
        // is wrapped because binding may not have happened.
        try {
            mContext.unbindService(mConn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isRegisterInstallEventReceiver) {
            try {
                mContext.unregisterReceiver(mInstallPackageEventReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isRegisterAppInstalledReceiver) {
            mContext.unregisterReceiver(appInstalledReceiver);
        }

        sendBroadcast(mContext, RESTORE_APP_END);
        // In change-over mode the APKs share one parent directory, which is removed in full once
        // the run ends.
        if (mIsChangeOver) {
            if (mLastRestoreApkFile != null) {
                BackupFileUtils.deleteFile(mLastRestoreApkFile.getParentFile());
            }
        }
        return extras;
    }

    /**
     * Returns all progress and control state to its start values so a reused plugin instance
     * starts a fresh run.
     */
    private void reset() {
        mIndex = 0;
        mMaxCount = INVALID;
        mApkFilePathList = null;
        mDeletePkg = null;
        mIsCancel = false;
        mIsPause = false;
        mIsBetweenLocalOverseaVersion = false;
    }

    /**
     * mIndex advances only when a handler exists, so without one the count stays at zero and
     * onDestroy reports result 2. The change-over message is sent in either case. Example: the
     * third app of ten sends "3/10".
     */
    private void updateProgress(BRPluginHandler handler, Bundle extras) {
        if (handler != null) {
            mIndex++;
            extras.putInt("completed_count", mIndex);
            extras.putInt("max_count", mMaxCount);
            handler.updateProgress(extras);
            Logger.info(CLASS_TAG, "updateProgress " + extras);
        }
        if (mIsChangeOver) {
            sendOneAppRestoreDone(mIndex, mMaxCount);
        }
    }

    @Override
    public Bundle onPrepare(Bundle extras) {
        Logger.info(CLASS_TAG, "onPrepare");
        if (mMaxCount == INVALID) {
            mApkFilePathList = getAppFileList(extras);
            mMaxCount = mApkFilePathList.size();
        }
        Bundle returnBundle = new Bundle();
        returnBundle.putInt("max_count", mMaxCount);
        sendBroadcast(mContext, RESTORE_APP_START);
        BREngineConfig config = new BREngineConfig(extras.getBundle("config"));
        mIsChangeOver = "PloneClone".equals(config.getSource());
        Logger.d(CLASS_TAG, "onPrepare bundle =" + extras + ",prepareBundle =" + returnBundle);

        return returnBundle;
    }

    @Override
    public void onPause(Bundle data) {
        Logger.info(CLASS_TAG, "onPause");
        mIsPause = true;
    }

    @Override
    public Bundle onPreview(Bundle extras) {
        Logger.info(CLASS_TAG, "onPreview");
        if (mMaxCount == INVALID) {
            mApkFilePathList = getAppFileList(extras);
            mMaxCount = mApkFilePathList.size();
        }
        Bundle returnBundle = new Bundle();
        returnBundle.putInt("max_count", mMaxCount);
        Logger.d(CLASS_TAG, "onPreview bundle =" + extras + ",prepareBundle =" + returnBundle);

        return returnBundle;
    }

    @Override
    public void onRestore(Bundle bundle) {
        Logger.info(CLASS_TAG, "onRestore");
        Logger.d(CLASS_TAG, "onRestore bundle =" + bundle + ",mIndex =" + mIndex);
        // Returns at once if there is nothing left to restore; in incremental mode this also stops
        // a call made after the last path.
        AppDataHelper.init(mContext);

        if (mApkFilePathList == null || mApkFilePathList.size() <= 0
                || mIndex >= mApkFilePathList.size()) {
            return;
        }
        // When the remote service is supported, every restore waits until the binding is set up or
        // binding has failed.
        if (ismSupportRemoteService) {
            if (!mIsAidlServiceConnected) {
                bindRemoteService();
            }
            // Blocks the restore thread until onServiceConnected sets the flag. If bindService
            // fails or throws, bindRemoteService sets the flag itself so this loop does not wait
            // forever.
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
        // runType 2 restores only the path at mIndex in each call, and updateProgress moves mIndex
        // on. Any other value runs the whole list in one call and stops starting new apps once
        // cancelled.
        int runType = bundle.getInt("runType", INVALID);
        boolean incremental = runType == 2 ? true : false;
        BRPluginHandler brPluginHandler = getBRPluginHandler();
        PackageManager packageManager = mContext.getPackageManager();
        if (incremental) {
            Logger.d(CLASS_TAG, "onRestore currentIndex =" + mIndex);
            String apkFilePath = mApkFilePathList.get(mIndex);
            restoreApplication(mIsChangeOver ? LogInitializer.getChangeOverPath(apkFilePath) : apkFilePath, brPluginHandler,
                    packageManager, bundle);
        } else {
            for (String apkFilePath : mApkFilePathList) {
                if (!mIsCancel) {
                    restoreApplication(mIsChangeOver ? LogInitializer.getChangeOverPath(apkFilePath) : apkFilePath,
                            brPluginHandler, packageManager, bundle);
                }
            }
        }

    }

    /**
     * Expects a "params" bundle holding a "params" string array; a missing array gives an empty
     * list, so onRestore then returns at once.
     */
    private ArrayList<String> getAppFileList(Bundle extras) {
        ArrayList<String> arrayList = new ArrayList<String>();
        Bundle pramsBundle = extras.getBundle("params");
        String[] apkPaths = pramsBundle.getStringArray("params");
        if (apkPaths != null) {
            for (String apkPath : apkPaths) {
                arrayList.add(apkPath);
            }
        }
        return arrayList;
    }

    /**
     * Restores one app and, on every path except cancel, calls updateProgress once. The order is:
     * skip checks, cleanup of the previous app's files, pause wait, install decision, install,
     * then data restore.
     */
    private void restoreApplication(String apkFilePath, BRPluginHandler handler,
            PackageManager packageManager, Bundle extras) {

        Logger.d(CLASS_TAG, "restoreApplication apkFilePath =" + apkFilePath + ",mLastRestoreApkFile ="
                + mLastRestoreApkFile + ",mLastRestoreDataFile =" + mLastRestoreDataFile + ",mIsChangeOver ="
                + mIsChangeOver);
        // A null path still counts as processed, so the progress total can still reach the max
        // count.
        if (apkFilePath == null) {
            updateProgress(handler, extras);
            Logger.info(CLASS_TAG, "apkFilePath is null, return !");
            return;
        }

        String packageName = AppPackageUtils.getPackageNameFromPath(apkFilePath);
        // Packages blacklisted for every version are counted and skipped before any file work.
        if (ChangeOverTypesSupport.isAllVersionBlackPackage(packageName)) {
            updateProgress(handler, extras);
            Logger.info(CLASS_TAG, "ChangeOverTypesSupport, isAllVersionBlackPackage:" + packageName);
            return;
        }
        if (mIsChangeOver && mIsBetweenLocalOverseaVersion) {
            if (ChangeOverTypesSupport.isBetweenLocalOverseaBlackPackage(packageName)) {
                updateProgress(handler, extras);
                Logger.info(CLASS_TAG, "ChangeOverTypesSupport, isBetweenLocalOverseaBlackPackage:" + packageName);
                return;
            }
        }
        // Deletes the previous app's APK and data folder before this app starts, so only one app's
        // extracted files stay on disk at a time.
        if (mIsChangeOver) {
            if (mLastRestoreApkFile != null && mLastRestoreApkFile.exists()) {
                BackupFileUtils.deleteFile(mLastRestoreApkFile);
            }
        }
        if (mIsChangeOver) {
            if (mLastRestoreDataFile != null && mLastRestoreDataFile.exists()) {
                BackupFileUtils.deleteFile(mLastRestoreDataFile);
            }
        }

        // Waits while paused; onContinue and onCancel both clear the flag and notify.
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

        if (mIsCancel) {
            return;
        }

        File apkFile = new File(apkFilePath);
        mLastRestoreApkFile = apkFile;
        // set when the package is already installed on this device
        boolean  dataRestored = false;
        boolean needInstall = true;
        // The parsed package feeds tracking, the exclusion check and the version comparison; it is
        // null if parsing fails.
        PackageParser.Package packageInfo = AppPackageUtils.parsePackage(mContext, apkFilePath);
        if (packageInfo != null) {
            CheckUtils.addTrackRestoredAppInfo(packageInfo.packageName, packageInfo.mVersionCode,
                    packageInfo.mVersionName);
        }
        // An excluded app is counted and its label is added to the application's list; the label
        // is null if the APK has no label resource.
        if (packageInfo != null
                && AppFilterUtils.isExcluded(mContext, packageInfo.packageName, packageInfo.mVersionCode)) {
            updateProgress(handler, extras);
            mApplication.addString(getApplicationLabel(packageInfo, mContext,
                    apkFilePath));
            Logger.info(CLASS_TAG, "Nonsupport App,no need install return");
            return;
        }
        // getPackageInfo throws if the package is not installed, leaving needInstall true and
        // dataRestored false. If it is installed, the backup is installed only when its version
        // code is at least the installed one. Example: backup 120 over installed 100 installs, and
        // backup 90 over installed 100 keeps the newer app and restores data only. In both cases
        // dataRestored is true, so old user data is cleared before the restore.
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null && packageInfo.mVersionCode >= pkgInfo.versionCode) {
                needInstall = true;
            } else {
                needInstall = false;
            }
            dataRestored = true;
        } catch (Exception e) {
        }
        if (needInstall) {
            installObserver = new InstallObserver();
            currentRestoreApp = packageName;
            sendAppInstallState(true);
            // The session path writes the APK itself; if it throws, the observer is marked done
            // with its default status 0, which the check below counts as a failed install. The
            // reflective path passes the observer to PackageManager.installPackage with
            // INSTALL_REPLACE_EXISTING.
            if (InstallModeChecker.isSessionInstall()) {
                try {
                    installPackage(mContext, apkFile, packageName, installObserver);
                } catch (Exception e) {
                    Logger.info(CLASS_TAG, "install application catch exception: " + e);
                    installObserver.installed = true;
                }
            } else {
                ReflectUtils.invokeMethod(packageManager, "android.content.pm.PackageManager",
                        "installPackage",
                        new Class[]{Uri.class, IPackageInstallObserver.class, int.class,
                                String.class},
                        new Object[]{Uri.fromFile(apkFile), installObserver,
                                PackageManager.INSTALL_REPLACE_EXISTING, null});
            }
            // Waits for InstallObserver, the session result, AppInstalledReceiver or a cancel
            // during the session write to set installed.
            synchronized (mLock) {
                while (!installObserver.installed) {
                    try {
                        Logger.info(CLASS_TAG, "wait for install ");
                        mLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Logger.info(CLASS_TAG, "START updateAndroidDataFilePermissionIfNeed, targetApk is "
                    + packageName);
            LogInitializer.updateAndroidDataFilePermissionIfNeed(CLASS_TAG, packageName, mContext);
            Logger.info(CLASS_TAG, "END updateAndroidDataFilePermissionIfNeed, targetApk is "
                    + packageName);
            sendAppInstallState(false);
            int ret = installObserver.installStatus;
            // A failed install is counted and its data is not restored.
            if (ret != PackageManager.INSTALL_SUCCEEDED) {
                updateProgress(handler, extras);
                Logger.info(CLASS_TAG, "install fail");
                return;
            } else {
                Logger.info(CLASS_TAG, "install succeeded");
            }
        }
        if (mIsCancel) {
            return;
        }

        // Data is restored only for whitelisted packages on devices that support the native
        // service.
        if (WhitePackageUtils.isWhitePackage(mContext, packageName)) {
            if (CheckUtils.isBRNativeServiceSupport(mContext)) {
                // Backup layout next to the APK: for tag "/b/App" and package "com.a" the folder
                // is "/b/App/com.a/data/data/com.a" and the archive is "/b/App/com.a.tar". If both
                // exist, the folder is used.
                String tag = apkFile.getParent();
                File dataFolder = new File(tag + File.separator + packageName
                        + DATAPATH + packageName);
                File dataTar = new File(tag + File.separator + packageName
                        + ".tar");
                PermissionHelper.updatePermissions(mContext, packageName);
                if (dataFolder.exists()) {
                    Logger.d(CLASS_TAG, "dataFolder =" + dataFolder);
                    mLastRestoreDataFile = dataFolder;
                    ApplicationInfo appInfo = getAppInfo(mContext, packageName);
                    if (appInfo != null) {
                        // Clears the user data of an app that was already installed before the
                        // backed-up files are copied in.
                        if (dataRestored) {
                            clearApplicationUserData(packageName);
                        }
                        // Ownership of the folder is set to the package before the data is
                        // prepared and copied into its dataDir. The copy is bracketed by
                        // HotspotController calls made with the current thread id.
                        AppPackageUtils.updateDataOwner(appInfo.packageName, dataFolder.getPath());
                        AppDataHelper.prepareData(dataFolder.getPath(), appInfo.packageName);
                        HotspotController.setThreadState(true, android.os.Process.myTid());
                        new BackupRestoreSrv().restore(dataFolder.getPath(), appInfo.dataDir);
                        HotspotController.setThreadState(false, android.os.Process.myTid());
                    }
                } else if (dataTar.exists()) {
                    Logger.d(CLASS_TAG, "dataTar =" + dataTar);
                    if (mIsChangeOver) {
                        FileUtils.restoreAppDataNew(tag, packageName, mContext);
                    } else {
                        AppDataUtils.restoreAppData(tag, packageName, mContext);
                    }
                    // Records the package so onDestroy removes its temporary directory.
                    mDeletePkg.add(packageName);
                }
                // When the package has a known external folder, "<tag>/<package>/<folder>" is
                // copied to the same folder name under external storage.
                String extenalFolderName = ExternalDataUtils.getExternalDataFolder(packageName);
                if (extenalFolderName != null) {
                    File extenalFolder = new File(tag + File.separator + packageName
                            + File.separator + extenalFolderName);
                    String outPath = Environment.getExternalStorageDirectory().getPath()
                            + File.separator + extenalFolderName;
                    if (extenalFolder.exists()) {
                        BackupFileUtils.copyDirectory(tag + File.separator + packageName
                                + File.separator + extenalFolderName,
                                outPath);
                    }
                }

            }
        }

        updateProgress(handler, extras);
    }

    // runtime permission
    private void restoreRuntimepermission(Context context, String packageName, List<String> permissionlist) {
        if (!VersionUtils.isAboveOnePlusOS30()) {
            return;
        }
        if (PermissionSupport.getRuntimePermissionState(context) == 0) {
            return;
        }
        if ((permissionlist == null) || (permissionlist.size() == 0))
            return;
        Logger.d(CLASS_TAG, "restoreRuntimepermission was called : packagename=" + packageName);
        IPackageManager pm = IPackageManager.Stub.asInterface(ServiceManager
                .getService("package"));
        PackageManager mPkgManager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = mPkgManager.getPackageInfo(packageName,
                    PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(CLASS_TAG, "NameNotFoundException");
            e.printStackTrace();
        }
        if (info == null) {
            return;
        }
        String permission[] = info.requestedPermissions;
        if (permission != null) {
            for (String aPermission : permission) {
                if (permissionlist.contains(aPermission)) {
                    Logger.d(CLASS_TAG, "restoreRuntimepermission requestedPermissions: " + aPermission);
                    try {
                        pm.grantRuntimePermission(packageName, aPermission, 0);
                    } catch (RemoteException e) {
                        Logger.w(CLASS_TAG, e.toString());
                    } catch (IllegalArgumentException e) {
                        Logger.w(CLASS_TAG, "Bad argument: " + e.toString());
                    } catch (SecurityException e) {
                        Logger.w(CLASS_TAG, "Operation not allowed: " + e.toString());
                    }
                }
            }
        }
    }

    private void launchFinishBasedOnResult(int statusCode, int returnCode, String packageName) {
    }

    /**
     * Thin wrapper so callers in this class and outside it look up ApplicationInfo the same way.
     */
    public static ApplicationInfo getAppInfo(Context context, String packageName) {
        return AppDataUtils.getApplicationInfo(context, packageName);
    }

    /**
     * Builds a separate Resources over the APK file, using an AssetManager made and pointed at the
     * path by reflection with the device's metrics and configuration, so the uninstalled app's
     * label resource can be read. It returns null when pkg is null, labelRes is 0 or the resource
     * is missing.
     */
    private String getApplicationLabel(PackageParser.Package pkg, Context context, String apkFilePath) {
        CharSequence label = null;
        Resources mpkResources = context.getResources();
        AssetManager assertMag = (AssetManager) ReflectUtils.newInstance("android.content.res.AssetManager");
        ReflectUtils.invokeMethod(assertMag, "android.content.res.AssetManager", "addAssetPath", new Class[]{String.class}, new String[]{apkFilePath});
        Resources mpkResources_temp = new Resources(assertMag, mpkResources.getDisplayMetrics(), mpkResources.getConfiguration());

        if (pkg != null) {
            final ApplicationInfo ai = pkg.applicationInfo;
            if (ai.labelRes != 0) {
                try {
                    label = mpkResources_temp.getText(ai.labelRes);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

        }
        String labelStr = null;
        if (label != null) {
            labelStr = label.toString();
        }
        Logger.info(CLASS_TAG, "getApplicationLabel string =" + labelStr);
        return labelStr;
    }

    /**
     * A second way to finish an install wait: a package added or replaced broadcast for
     * currentRestoreApp, while the current observer is still pending, marks the install as
     * succeeded.
     */
    private class AppInstalledReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            String action = intent.getAction();
            String packageName = null;
            if (intent.getDataString() != null) {
                // The data string has the form "package:<name>", so stripping the scheme leaves
                // the package name.
                packageName = intent.getDataString().replace("package:", "");
            }

            Logger.d(CLASS_TAG, "appInstalledReceiver onReceive = " + action + ", packageName = " + packageName);


            if (installObserver != null && !installObserver.installed && packageName != null) {
                if (currentRestoreApp != null && packageName.equals(currentRestoreApp)) {
                    synchronized (mLock) {
                        installObserver.installed = true;
                        installObserver.installStatus = PackageManager.INSTALL_SUCCEEDED;
                        mLock.notifyAll();
                        Logger.d(CLASS_TAG, "appInstalledReceiver notifyAll, packageName = " + packageName);
                    }
                }
            }
        }
    }

    /**
     * The flag stops a second registration and tells onDestroy whether to unregister.
     */
    private void registeAppInstalledReceiver() {
        if (!isRegisterAppInstalledReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            filter.addAction("android.intent.action.PACKAGE_REPLACED");
            filter.addDataScheme("package");
            mContext.registerReceiver(appInstalledReceiver, filter);
            isRegisterAppInstalledReceiver = true;
        }
    }

    /**
     * getDir opens, creating if needed, the private directory "app_<package>_rtmp", which the tar
     * restore path uses for temporary files, and deletes it.
     */
    private void deleteTempFile(String packageName) {
        BackupFileUtils.deleteFile(mContext.getDir(packageName + "_rtmp", 0));
    }

    /**
     * Sends message type 6003 with "true" or "false" over the clone session; restoreApplication
     * sends true before each install and false after it.
     */
    private void sendAppInstallState(boolean isInstalling) {
        CloneManagerFactory.create(getContext(), "PloneClone", 1)
                .getSession().send(
                MessageFactory.INSTANCE.createMessage(
                        6003,
                        String.valueOf(isInstalling)));
    }

    /**
     * Sends message type 6002 whose text is "done/total", for example "4/12".
     */
    private void sendOneAppRestoreDone(int currentRestoredAppCount,
            int totalAppCount) {
        String count = currentRestoredAppCount + "/" + totalAppCount;
        CloneManagerFactory.create(getContext(), "PloneClone", 1)
                .getSession().send(
                MessageFactory.INSTANCE.createMessage(6002,
                        count));
        Logger.d(CLASS_TAG, "sendOneAppRestoreDone " + count);

    }

    private void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    /**
     * Calls ActivityManager.clearApplicationUserData(String, IPackageDataObserver) by reflection
     * and blocks on mLock until the observer reports completion. The ActivityManager is fetched
     * once and kept.
     */
    private void clearApplicationUserData(String packageName) {
        ClearUserDataObserver clearDataObserver = new ClearUserDataObserver();
        if (mActivityManager == null) {
            mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
        String methodName = "clearApplicationUserData";
        Class<?>[] types = new Class[]{
                String.class, IPackageDataObserver.class
        };
        Object[] objs = new Object[]{
                packageName, clearDataObserver
        };
        ReflectUtils.invokeMethod(mActivityManager, "android.app.ActivityManager", methodName, types, objs);
        synchronized (mLock) {
            while (!clearDataObserver.removeCompleted) {
                try {
                    Logger.d(CLASS_TAG, "wait lock here  -- clearApplicationUserData ");
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.d(CLASS_TAG, "clearApplicationUserData complete");
    }

    /**
     * If bindService returns false or throws, the connected flag is set anyway so the wait in
     * onRestore ends; mService then stays null.
     */
    private void bindRemoteService() {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.ixlalor.backuprestore.remoteservice",
                "com.ixlalor.backuprestore.remoteservice.AidlService");
        intent.setComponent(cn);
        try {
            Logger.d(CLASS_TAG, "bindRemoteService");
            if (!mContext.bindService(intent, mConn, Context.BIND_AUTO_CREATE)) {
                mIsAidlServiceConnected = true;
            }
        } catch (Exception e) {
            mIsAidlServiceConnected = true;
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate for INSTALL_EVENT_ACTION. It hands each session result broadcast to a
     * process-wide InstallResultStore, which passes it to the observer registered for that session
     * id.
     */
    public static class InstallPackageEventReceiver extends BroadcastReceiver {
        public static InstallResultStore installResultStore;
        public static final Object storeLock = new Object();

        /**
         * Lazily creates the one store under storeLock, so the receiver and installSession use the
         * same instance and the same results file.
         */
        public static InstallResultStore getInstance(Context context) {
            synchronized (storeLock) {
                if (installResultStore == null) {
                    installResultStore = new InstallResultStore(InstallResultsFileHelper.getInstallResultsFile(context));
                }
            }

            return installResultStore;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            getInstance(context).onEventReceived(context, intent);
        }

        /**
         * Registers a result observer for a session id before the session is committed, so the
         * committed result can reach it.
         */
        public static int installSession(Context context, int sessionId, InstallResultStore.ResultObserver chained)
                throws InstallResultStore.StoreException {
            return getInstance(context).addObserver(sessionId, chained);
        }
    }

    public static class InstallResultsFileHelper {
        /**
         * Kept in the no-backup files directory, so the results file itself is left out of
         * automatic backups.
         */
        public static File getInstallResultsFile(Context context) {
            return new File(context.getNoBackupFilesDir(), "install_results.xml");
        }
    }

    /**
     * Installs one APK, plus any split APKs next to it, through PackageInstaller. Every exit path
     * either sets observer.installed or leads to an observer callback, so the caller's wait can
     * end.
     */
    private void installPackage(Context context, File sourceFile, final String packageName,
            final InstallObserver observer) throws IOException {
        if (!sourceFile.exists()) {
            observer.installed = true;
            Logger.error(CLASS_TAG, "installPackage apkFile not exist!");
            return;
        }

        ArrayList<File> sourceFileList = new ArrayList<>();
        sourceFileList.add(sourceFile);
        boolean hasSplitFile = findSplitApk(sourceFile, sourceFileList, packageName);
        // With splits present, the whole set goes through InstallApkUtils, which returns a status
        // at once. Status 0 maps to 1, the success code checked by the caller, and anything else
        // maps to 0.
        if (hasSplitFile) {
            PackageManager packageManager = mContext.getPackageManager();
            int status = InstallApkUtils.installApkBySession(mContext, packageManager, sourceFileList, packageName);
            Logger.d("InstallApkUtils", "installApkBySession status = " + status);

            boolean success = status == 0;
            if (observer != null) {
                observer.installed = true;
                if (success) {
                    observer.installStatus = 1;
                }
                observer.packageInstalled("", success ? 1 : 0);
            }
            return;
        }
        FileInputStream in = new FileInputStream(sourceFile);
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        sessionParams.setAppPackageName(packageName);
        final int sessionId = packageInstaller.createSession(sessionParams);
        PackageInstaller.Session session = packageInstaller.openSession(sessionId);

        try {
            // The observer must be registered before commit; if registration fails the session is
            // abandoned and the install is marked done with the default failure status. A session
            // status of 0 is success and becomes 1 for the observer.
            InstallPackageEventReceiver.installSession(mContext, sessionId, new InstallResultStore.ResultObserver() {
                    @Override
                    public void onResult(int status, int legacyStatus, @Nullable String message) {
                    Logger.d(CLASS_TAG,
                            "install pkgStatus:" + status + " legacyStatus:" + legacyStatus + " msg:" + message);
                    if (observer != null) {
                        observer.packageInstalled(message, status == 0 ? 1 : 0);
                    }
                }
                });

        } catch (Exception e) {
            e.printStackTrace();
            in.close();
            session.close();
            packageInstaller.abandonSession(sessionId);
            if (observer != null) {
                observer.installed = true;
            }
            return;
        }

        session.setStagingProgress(0);
        OutputStream mOutputStream = session.openWrite("backuprestore", 0, -1);
        // Copies in 64 KiB chunks and adds each chunk's share of the file to the session progress.
        // Example: a 200000-byte file reports 0.328 three times and then 0.017, about 1.0 in
        // total.
        byte[] mBuffer = new byte[65536];
        long sizeBytes = sourceFile.length();
        int len0;
        while (true) {
            len0 = in.read(mBuffer);
            if (len0 == -1) {
                session.fsync(mOutputStream);
                break;
            }
            // Cancel closes the session without committing it, so no result broadcast arrives; the
            // observer is flagged here so the caller's wait is released.
            if (mIsCancel) {
                in.close();
                mOutputStream.close();
                session.close();
                packageInstaller.abandonSession(sessionId);
                if (observer != null) {
                    observer.installed = true;
                }
                return;
            }
            mOutputStream.write(mBuffer, 0, len0);

            if (sizeBytes > 0) {
                float fraction = ((float) len0) / ((float) sizeBytes);
                ReflectUtils.invokeMethod(session, session.getClass().getName(), "addProgress", new Class[]{float.class}, new Object[]{fraction});
            }
        }

        in.close();
        if (mOutputStream != null) {
            mOutputStream.close();
        }

        // The explicit package and the session id extra let the event receiver match the broadcast
        // to its session. Using the session id as request code with FLAG_UPDATE_CURRENT gives each
        // session its own PendingIntent.
        Intent intent = new Intent(INSTALL_EVENT_ACTION);
        intent.setPackage("com.ixlalor.backuprestore");
        intent.putExtra("EventResultPersister.EXTRA_ID", sessionId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                sessionId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Commit the session; the result is delivered to the install event receiver.
        Logger.d(CLASS_TAG, "commit intent");
        session.commit(pendingIntent.getIntentSender());

    }

    /**
     * Builds a sender for the same event action, keyed by session id, with no flags.
     */
    private IntentSender createIntentSender(Context context, int sessionId) {
        Intent broadcastIntent = new Intent(INSTALL_EVENT_ACTION);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, sessionId, broadcastIntent, 0 /*flags*/);
        return pendingIntent.getIntentSender();
    }

    /**
     * Looks for "<package>_split_0.apk", "<package>_split_1.apk" and so on in the base APK's
     * directory and adds them until the first missing number. Example: with _split_0 and _split_1
     * present it adds two files and returns true, while a missing _split_0 returns false even if
     * _split_1 exists. Below API 21 it returns false, since PackageInstaller sessions first appear
     * at that level.
     */
    private boolean findSplitApk(File file, ArrayList<File> sourceSplitFilePath, String pkgName) {
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        String path = file.getParent();
        Logger.d(CLASS_TAG, "findSplitApk, baseApkFile =" + file.getAbsolutePath() + ", parentPath ="
                + path);
        int index = 0;
        boolean multiple = false;
        File splitApkFile = new File(path + File.separator + pkgName+"_split_"+index++
                + ".apk");
        while (splitApkFile.exists()) {
            sourceSplitFilePath.add(splitApkFile);
            splitApkFile = new File(path + File.separator + pkgName+"_split_"+index++
                    + ".apk");
            multiple = true;
        }
        Logger.d(CLASS_TAG, "findSplitApk, hasSplit =" + multiple + ", packageName =" + pkgName);
        return multiple;
    }
}
