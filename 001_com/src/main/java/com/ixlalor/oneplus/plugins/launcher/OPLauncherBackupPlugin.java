/*
 * Backs up the launcher app and the wallpapers as a single progress item for a backup host, which
 * drives it through onCreate, onPrepare, onPreview or onBackup, pause, continue and cancel
 * callbacks, and onDestroy. onPrepare fixes mBackupPath and mMaxCount, and outside a clone
 * transfer it also opens a .conf writer. onBackup and onDestroy depend on those values, so
 * onPrepare has to run before them. onBackup saves the wallpapers and then backupApplication
 * copies the launcher apk and, when data backup is on, its private data into a temp directory.
 * That data is tarred for local backups, or its paths are reported for a clone transfer. mLock is
 * the one monitor shared by the pause/continue/cancel wakeups and by the pre-Android-O size-query
 * wait.
 */
package com.ixlalor.oneplus.plugins.launcher;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;

import lib.common.app.model.ApplicationFileInfo;
import lib.common.app.util.BackupEnvironment;
import lib.common.app.util.ExternalDataHelper;
import lib.common.app.util.FileCopyUtils;
import lib.common.general.backup.wallpaper.WallPaperUtils;
import com.oplus.backuprestore.common.utils.Logger;
import com.oplus.backuprestore.common.utils.ReflectUtils;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.coloros.changeover.msg.UsvSession;
import lib.platform.android.backup.util.BackupFileUtils;
import lib.platform.android.backup.util.BackupRestoreSrv;
import lib.platform.android.backup.util.EnvironmentUtils;
import lib.platform.android.backup.util.TarUtils;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.changeover.utils.VersionUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OPLauncherBackupPlugin extends BackupPlugin {
    public static final int BACKUP_APP_DATA_MAX_TIMES = 6;
    public static final String DATAPATH = "/data/data/";
    public static final int INVALID = -1;
    public static final int MAX_SIZE_NIO = 1073741824;
    public static final String TAG = "OPLauncherBackupPlugin";
    /**
     * Shared monitor: backupApplication waits on it while paused, and getAllUserApplicationSize
     * waits on it for the stats callback; onContinue, onCancel and StatsObserver notify it.
     */
    public Object mLock = new Object();
    public Context mContext = null;
    /**
     * -1 means onPrepare has not run yet; onPrepare sets it to 1 because the launcher and
     * wallpapers count as one item.
     */
    public int mMaxCount = -1;
    /**
     * Completed-item count, raised only by updateProgress; onDestroy compares it with mMaxCount to
     * report success.
     */
    public int mIndex = 0;
    public boolean mIsCancel = false;
    public boolean mIsPause = false;
    public boolean mIsChangeOver = false;
    public boolean mIsSDcard = false;
    public long mSize = 0;
    public FileOutputStream mAppConfStream = null;
    public File mAppConfigFile = null;
    /**
     * Temp package directory from the previous data backup; a clone transfer deletes it before
     * starting again.
     */
    public File mLastBackupDataFile = null;
    public Writer mWriter = null;
    public String mBackupPath = null;
    public Map<String, String> mAppNamesMap = new HashMap<>();
    public ApplicationInfo launcherAppInfo = null;
    /**
     * When true, backupApplication skips private data and reports only the apk and wallpaper
     * paths.
     */
    public boolean mIsThirdBackup = false;

    /**
     * Copies the apk for a local backup; an IOException is only printed, so the caller goes on as
     * if the copy had happened.
     */
    private void backupLauncherWhenMobileBackup(ApplicationInfo applicationInfo, String sourcePath, String targetPath) {
        Logger.info(TAG, "sdcard copyFile " + sourcePath + " ---> " + targetPath);
        try {
            FileCopyUtils.copyFile(sourcePath, targetPath);
            Logger.info(TAG, "sdcard copyFile " + sourcePath + " ---> " + targetPath + ", success!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ensures mBackupPath is a directory, deleting a plain file of that name first so mkdirs can
     * succeed, then opens confPath for writing. If the file cannot be created or opened, mWriter
     * stays null and writeToConfFile writes nothing.
     */
    private void initConfigFile(String confPath) {
        boolean created;
        File file = new File(this.mBackupPath);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        this.mAppConfigFile = new File(confPath);
        if (this.mAppConfigFile.exists()) {
            created = true;
        } else {
            try {
                created = this.mAppConfigFile.createNewFile();
            } catch (IOException e) {
                created = false;
            }
        }
        if (created) {
            try {
                // A FileOutputStream without the append flag truncates any existing .conf file of
                // the same name.
                this.mAppConfStream = new FileOutputStream(this.mAppConfigFile);
                this.mWriter = new BufferedWriter(new OutputStreamWriter(this.mAppConfStream));
            } catch (IOException e) {
            }
        }
    }

    /**
     * Called from onCreate so a reused plugin instance starts unprepared (mMaxCount -1) with no
     * pending pause or cancel.
     */
    private void reset() {
        this.mIndex = 0;
        this.mMaxCount = -1;
        this.mIsCancel = false;
        this.mIsPause = false;
        this.mBackupPath = null;
        this.mIsChangeOver = false;
        this.mWriter = null;
    }

    /**
     * Progress is sent only when a handler exists, and mIndex is raised only then, yet the package
     * name is written to the .conf file either way.
     */
    private void updateProgress(BRPluginHandler handler, ApplicationFileInfo fileInfo, ArrayList<String> completedPaths, String packageName, int runType) {
        if (handler != null) {
            this.mIndex++;
            Bundle bundle = new Bundle();
            bundle.putInt("completed_count", this.mIndex);
            bundle.putInt("max_count", this.mMaxCount);
            bundle.putParcelable("ApplicaionFileInfo", fileInfo);
            bundle.putStringArrayList("completed_paths", completedPaths);
            bundle.putInt("runType", runType);
            handler.updateProgress(bundle);
            Logger.info(TAG, "updateProgress " + bundle);
        }
        writeToConfFile(packageName);
    }

    private void writeToConfFile(String packageName) {
        try {
            if (this.mWriter != null) {
                Writer writer = this.mWriter;
                // The package name and the OS release string are written with a CRLF between them.
                writer.write(packageName + "\r\n" + Build.VERSION.RELEASE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result of the reflective size query and wakes the thread waiting in
     * getAllUserApplicationSize once the expected number of results has arrived.
     */
    public class StatsObserver extends IPackageStatsObserver.Stub {
        public int completed;
        public int expectedCount;

        public StatsObserver(int expectedCount) {
            this.expectedCount = expectedCount;
        }

        public boolean isComplete() {
            return this.expectedCount == this.completed;
        }

        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
            String packageName = packageStats.packageName;
            long dataSize = packageStats.dataSize;
            long codeSize = packageStats.codeSize;
            // Stores only the data size in mSize; the code size is read but not added.
            OPLauncherBackupPlugin.this.mSize = dataSize;
            this.completed = 1;
            // Notifying under mLock pairs with the waiter's isComplete loop, so a result that
            // arrives before the wait starts is still seen.
            synchronized (OPLauncherBackupPlugin.this.mLock) {
                if (this.expectedCount == this.completed) {
                    OPLauncherBackupPlugin.this.mLock.notifyAll();
                    Logger.d(OPLauncherBackupPlugin.TAG, "onGetStatsCompleted mLock.notifyAll()");
                }
            }
            Logger.d(OPLauncherBackupPlugin.TAG, packageStats.packageName + "maxCount=" + this.expectedCount + ",currentCount =" + this.completed);
        }
    }

    /**
     * Queries the default storage volume by uid. It returns null if the query throws, and the uid
     * is -1 when the package is not found.
     */
    @TargetApi(26)
    private StorageStats getAppSizeOnAndroidO(String packageName) {
        StorageStatsManager storageStatsManager = (StorageStatsManager) this.mContext.getSystemService("storagestats");
        UUID uuid = StorageManager.UUID_DEFAULT;
        int uid = getUid(this.mContext, packageName);
        StorageStats storageStats = null;
        try {
            storageStats = storageStatsManager.queryStatsForUid(uuid, uid);
            return storageStats;
        } catch (IOException e) {
            e.printStackTrace();
            return storageStats;
        }
    }

    /**
     * Returns the app's uid, or -1 when the package is not installed.
     */
    private int getUid(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationInfo(packageName, 128).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Sets mSize to the launcher's size and records its label in mAppNamesMap, but only when the
     * installed-app list is non-empty and the launcher package exists.
     */
    private void getAllUserApplicationSize(Context context) {
        StatsObserver statsObserver = null;
        List<ApplicationInfo> installedApps = BackupFileUtils.getInstalledApps(context);
        PackageManager packageManager = context.getPackageManager();
        if (installedApps != null && installedApps.size() > 0) {
            try {
                this.launcherAppInfo = packageManager.getApplicationInfo("net.oneplus.launcher", 0);
                Logger.d(TAG, "info.packageName net.oneplus.launcher");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (this.launcherAppInfo != null) {
                // On API 26 and up the size is the StorageStats data bytes plus the length of the
                // apk file. For example, 40 MB of data and a 10 MB apk give 50 MB.
                if (Build.VERSION.SDK_INT > 25) {
                    this.mAppNamesMap.put(this.launcherAppInfo.packageName, packageManager.getApplicationLabel(this.launcherAppInfo).toString());
                    String packageName = this.launcherAppInfo.packageName;
                    long dataBytes = getAppSizeOnAndroidO(packageName).getDataBytes();
                    long apkLength = 0L;
                    try {
                        apkLength = new File(this.mContext.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir).length();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    this.mSize = dataBytes + apkLength;
                } else {
                    // Below API 26 the hidden getPackageSizeInfo is called by reflection, and the
                    // result arrives asynchronously through StatsObserver.
                    statsObserver = new StatsObserver(1);
                    this.mAppNamesMap.put(this.launcherAppInfo.packageName, packageManager.getApplicationLabel(this.launcherAppInfo).toString());
                    ReflectUtils.invokeMethod(packageManager, "android.content.pm.PackageManager", "getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class}, new Object[]{this.launcherAppInfo.packageName, statsObserver});
                }
            }
            if (statsObserver != null) {
                synchronized (this.mLock) {
                    // The loop re-checks completion because mLock is also notified by onContinue
                    // and onCancel, so a wakeup alone does not mean the size has arrived.
                    while (!statsObserver.isComplete()) {
                        try {
                            this.mLock.wait();
                            Logger.d(TAG, "getAllUserApplicationSize wait finish");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Backs up one app: it waits while paused, copies the apk locally, optionally copies private
     * and external data, and then reports progress. A cancel seen before the apk step or after it
     * ends the method with no progress update, so mIndex stays 0 and onDestroy reports failure.
     */
    private void backupApplication(ApplicationInfo applicationInfo, BRPluginHandler handler, String path, String backupPath, boolean isChangeOver, int runType) {
        Logger.info(TAG, "backupApplication backupPath =" + backupPath + ",isChangeOver =" + isChangeOver + ",mLastBackupDataFile" + this.mLastBackupDataFile);
        // Only a clone transfer clears the leftover temp package directory of an earlier run,
        // before new data is copied into it.
        if (isChangeOver && this.mLastBackupDataFile != null && this.mLastBackupDataFile.exists()) {
            BackupFileUtils.delete(this.mLastBackupDataFile);
        }
        ApplicationFileInfo fileInfo = new ApplicationFileInfo();
        ArrayList<String> completedPaths = new ArrayList<>();
        // The pause check happens once here, before any copying, so onPause cannot stop a copy
        // that is already running.
        synchronized (this.mLock) {
            while (this.mIsPause) {
                try {
                    Logger.info(TAG, "on pause wait lock here");
                    this.mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!this.mIsCancel) {
            String apkSourcePath = applicationInfo.publicSourceDir;
            String apkBackupPath = backupPath + File.separator + applicationInfo.packageName + ".apk";
            fileInfo.apkSourcePath = apkSourcePath;
            fileInfo.apkBackupPath = apkBackupPath;
            // In a clone transfer the apk is not copied here; its source and target paths are only
            // recorded in fileInfo and completedPaths.
            if (!isChangeOver) {
                backupLauncherWhenMobileBackup(applicationInfo, apkSourcePath, apkBackupPath);
            }
            completedPaths.add(apkSourcePath);
            if (!this.mIsCancel) {
                if (!this.mIsThirdBackup) {
                    String dataDir = applicationInfo.dataDir;
                    String dataBackupPath = backupPath + File.separator + applicationInfo.packageName;
                    String tarPath = dataBackupPath + ".tar";
                    String absolutePath = this.mContext.getDir("app_tmp", 0).getAbsolutePath();
                    // The temp layout mirrors the on-device data path. For app_tmp directory T and
                    // package p, the result is T/p/data/data/p, and tmpPackagePath is T/p.
                    String tmpDataPath = absolutePath + File.separator + applicationInfo.packageName + DATAPATH + applicationInfo.packageName;
                    String tmpPackagePath = absolutePath + File.separator + applicationInfo.packageName;
                    String externalDataDir = ExternalDataHelper.getExternalDataDir(applicationInfo.packageName);
                    // External data is copied under the data backup directory only when the source
                    // exists, but sdcardDataPath is recorded whenever a name is known.
                    if (externalDataDir != null) {
                        String externalSourcePath = Environment.getExternalStorageDirectory().getPath() + File.separator + externalDataDir;
                        String externalBackupPath = dataBackupPath + File.separator + externalDataDir;
                        File externalSourceFile = new File(externalSourcePath);
                        if (externalSourceFile.exists()) {
                            BackupFileUtils.copy(externalSourcePath, externalBackupPath);
                        }
                        fileInfo.sdcardDataPath = externalBackupPath;
                    }
                    File tmpDataFile = new File(tmpDataPath);
                    File tmpPackageFile = new File(tmpPackagePath);
                    this.mLastBackupDataFile = tmpPackageFile;
                    if (!tmpDataFile.exists()) {
                        BackupFileUtils.mkdirs(tmpDataFile);
                    }
                    // A negative result from BackupRestoreSrv is treated as failure further down.
                    int dataResult = new BackupRestoreSrv().backup(dataDir, tmpDataPath);
                    int retry = 0;
                    // retry while the copied data directory is still unreadable
                    while (retry < 6 && new File(tmpDataPath).listFiles() == null) {
                        Logger.error(TAG, "BackupRestoreSrv().backup failed: retry " + retry);
                        dataResult = new BackupRestoreSrv().backup(dataDir, tmpDataPath);
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        retry++;
                    }
                    Logger.d(TAG, "backupApplication dataResult: " + dataResult);
                    ((ActivityManager) this.mContext.getSystemService("activity")).killBackgroundProcesses("net.oneplus.launcher");
                    // On failure the apk copied for this backup is deleted, so no half backup is
                    // left; the temp data stays in place.
                    if (dataResult < 0) {
                        File apkFile = new File(apkBackupPath);
                        if (apkFile.exists()) {
                            Logger.info(TAG, "delete data data or files");
                            BackupFileUtils.delete(apkFile);
                        } else {
                            Logger.info(TAG, "apkFile does not exist.");
                        }
                        Logger.info(TAG, "copy data fail");
                    } else if (isChangeOver) {
                        fileInfo.dataTmpPath = tmpDataPath;
                        fileInfo.dataTmpRoot = tmpPackagePath;
                        fileInfo.dataBackupPath = dataBackupPath;
                        completedPaths.add(tmpDataPath);
                    }
                    // For a local backup with a successful copy, an empty temp package directory
                    // means there was nothing to save, so only the temp data path is removed.
                    // Otherwise the data is tarred next to the apk and the whole temp package
                    // directory is deleted.
                    if (!isChangeOver && tmpPackageFile.exists() && dataResult >= 0) {
                        if (dataResult >= 0 && BackupFileUtils.isEmpty(tmpPackageFile)) {
                            BackupFileUtils.delete(new File(tmpDataPath));
                        } else {
                            try {
                                if (EnvironmentUtils.isTarEnabled(this.mContext)) {
                                    TarUtils.tar(tmpDataPath, dataBackupPath + ".tar");
                                }
                            } catch (IOException e) {
                                // A tar that fails partway is deleted so no truncated archive
                                // remains; the temp directory is still removed afterwards.
                                File tarFile = new File(dataBackupPath + ".tar");
                                if (tarFile.exists()) {
                                    BackupFileUtils.delete(tarFile);
                                }
                            }
                            Logger.d(TAG, "tar app data tarPathForm" + tmpDataPath);
                            BackupFileUtils.delete(new File(tmpPackageFile.getAbsolutePath()));
                        }
                    }
                }
                // These wallpaper file paths under backupPath are reported as completed whether
                // data backup ran or not.
                completedPaths.add(backupPath + File.separator + "op_wall_paper_type");
                completedPaths.add(backupPath + File.separator + "op_wall_paper");
                completedPaths.add(backupPath + File.separator + "op_screen_lock_paper");
                updateProgress(handler, fileInfo, completedPaths, applicationInfo.packageName, runType);
            }
        }
    }

    /**
     * The host's "runType" from the bundle is computed only for the log; backupApplication is
     * always passed 2.
     */
    @Override
    public void onBackup(Bundle bundle) {
        Logger.info(TAG, "onBackup");
        Logger.d(TAG, "onBackup bundle =" + bundle + ",mIndex =" + this.mIndex);
        // For a clone transfer it waits for the session to connect, checking up to three times
        // after 5-second sleeps (about 15 seconds at most), and proceeds even if the session never
        // connects.
        if (this.mIsChangeOver) {
            UsvSession session = CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession();
            int i = 0;
            while (true) {
                if (i >= 3) {
                    break;
                }
                i++;
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (session.isConnected()) {
                    Logger.d(TAG, "messageManager.isConnected() true");
                    break;
                }
                Logger.d(TAG, "messageManager.isConnected() false");
            }
        }
        BackupEnvironment.prepare(this.mContext);
        try {
            this.launcherAppInfo = this.mContext.getPackageManager().getApplicationInfo("net.oneplus.launcher", 0);
            Logger.d(TAG, "info.packageName net.oneplus.launcher");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String path = bundle.getString("path");
        Logger.info(TAG, "onBackup path = " + path);
        // Wallpapers are backed up to the bundle's path before the launcher is looked up, so they
        // are saved even when the launcher is missing.
        WallPaperUtils.doBackup(this.mContext, path);
        Logger.d(TAG, "WallPaperUtils do doBackup done !");
        if (this.launcherAppInfo != null) {
            // Private data is backed up only when the VersionUtils check returns true; otherwise
            // mIsThirdBackup limits the backup to the apk and wallpaper paths.
            if (VersionUtils.isAboveOnePlusOS30()) {
                this.mIsThirdBackup = false;
            } else {
                this.mIsThirdBackup = true;
            }
            boolean isManual = bundle.getInt("runType", -1) == 2;
            BRPluginHandler handler = getBRPluginHandler();
            Logger.d(TAG, "onBackup isManual =" + isManual + ",mIsCancel =" + this.mIsCancel + ", mIsChangeOver =" + this.mIsChangeOver);
            if (!this.mIsCancel) {
                // Uses the mBackupPath chosen in onPrepare, not the bundle's path.
                backupApplication(this.launcherAppInfo, handler, path, this.mBackupPath, this.mIsChangeOver, 2);
                return;
            }
            return;
        }
        Logger.d(TAG, "onBackup launcherAppInfo is null.");
    }

    /**
     * Sets the cancel flag, removes this run's .conf file, and then wakes any paused
     * backupApplication so it sees the flag and returns.
     */
    @Override
    public void onCancel(Bundle bundle) {
        boolean hasConfFile;
        Logger.info(TAG, "onCancel");
        this.mIsCancel = true;
        if (this.mAppConfigFile != null && this.mAppConfigFile.exists()) {
            this.mAppConfigFile.delete();
        }
        if (this.mBackupPath != null) {
            File file = new File(this.mBackupPath);
            File[] files = file.listFiles();
            // The shared backup directory is deleted only when it holds at least one entry and
            // none of them ends in .conf. An empty directory is left in place, and a directory
            // still holding another run's .conf file is also kept.
            if (files != null && files.length > 0) {
                int length = files.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        hasConfFile = false;
                        break;
                    } else if (files[i].getName().endsWith(".conf")) {
                        hasConfFile = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (!hasConfFile) {
                    BackupFileUtils.delete(file);
                }
            }
        }
        // The pause flag is cleared before notifyAll so a woken waiter leaves its while loop
        // instead of waiting again.
        this.mIsPause = false;
        synchronized (this.mLock) {
            this.mLock.notifyAll();
        }
        Logger.info(TAG, "onCancel bundle =" + bundle);
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue");
        // The flag is cleared before notifying for the same reason as in onCancel; otherwise the
        // paused thread would go back to waiting.
        this.mIsPause = false;
        synchronized (this.mLock) {
            this.mLock.notifyAll();
            Logger.info(TAG, "onContinue mLock.notifyAll()");
        }
        Logger.info(TAG, "onContinue bundle =" + bundle);
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
        Logger.info(TAG, "onCreate");
        reset();
        this.mContext = context;
        Logger.d(TAG, "onCreate ");
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(TAG, "onDestroy");
        // Result 1 means success when exactly mMaxCount items completed. For example, mIndex 1 and
        // mMaxCount 1 give 1, while a cancelled run (0 vs 1) or an unprepared one (0 vs -1) gives
        // 2.
        BRListener.ProgressConstants.Helper.putBRResult(bundle, this.mIndex == this.mMaxCount ? 1 : 2);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, this.mMaxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, this.mIndex);
        bundle.putInt("runType", 3);
        // The writer is flushed before the stream is forced to disk and closed, so buffered text
        // reaches the file. Closing the writer afterwards closes the already-closed stream again.
        if (this.mWriter != null) {
            try {
                this.mWriter.flush();
                if (this.mAppConfStream != null) {
                    try {
                        this.mAppConfStream.getChannel().force(true);
                        this.mAppConfStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.mWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.info(TAG, "onDestroy bundle =" + bundle);
        return bundle;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause");
        Logger.info(TAG, "onPause bundle =" + bundle);
        // Only sets the flag; the pause takes effect the next time backupApplication reaches its
        // wait.
        this.mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.info(TAG, "onPrepare");
        // Setup runs only on the first call after onCreate, so repeated prepares return the same
        // count and path.
        if (this.mMaxCount == -1) {
            this.mMaxCount = 1;
            this.mIsSDcard = SDCardUtils.getStorageSetting(this.mContext) == 1;
            BREngineConfig config = new BREngineConfig(bundle.getBundle("config"));
            this.mIsChangeOver = "PloneClone".equals(config.getSource());
            if (this.mIsChangeOver) {
                this.mIsSDcard = false;
                // A clone transfer stores under the root path, for example root R gives
                // R/OPLauncher, and it opens no .conf file.
                this.mBackupPath = config.getBackupRootPath() + File.separator + "OPLauncher";
            } else {
                // A local backup goes two levels above the root. For example, root /a/b/c gives
                // /a/OPLauncher with the config file /a/OPLauncher/c.conf, so runs with different
                // root names share one directory.
                File file = new File(config.getBackupRootPath());
                this.mBackupPath = file.getParentFile().getParent() + File.separator + "OPLauncher";
                initConfigFile(this.mBackupPath + File.separator + file.getName() + ".conf");
            }
        }
        Bundle prepareBundle = new Bundle();
        prepareBundle.putInt("max_count", this.mMaxCount);
        Logger.d(TAG, "onPrepare bundle =" + bundle + ",prepareBundle =" + prepareBundle);
        return prepareBundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview");
        Bundle previewBundle = new Bundle();
        // The name map is cleared so labels from an earlier preview do not remain.
        this.mAppNamesMap.clear();
        getAllUserApplicationSize(this.mContext);
        // mSize was just set by the launcher size query, and the wallpaper backup size is added on
        // top of it.
        this.mSize += WallPaperUtils.getBackupSize(this.mContext);
        // The preview always reports one item, matching mMaxCount from onPrepare.
        BRListener.ProgressConstants.Helper.putMaxCount(previewBundle, 1);
        BRListener.ProgressConstants.Helper.putPreviewDataSize(previewBundle, this.mSize);
        Logger.d(TAG, "onPreview bundle =" + bundle + ",prepareBundle =" + previewBundle + ", mSize = " + this.mSize);
        return previewBundle;
    }
}
