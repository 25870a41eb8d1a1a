/*
 * Backs up the launcher app's private data and then exports its layout. onPrepare must run first,
 * because it sets mPath to a Layout folder under the backup root. onBackup copies the launcher's
 * data directory into a working directory, either file by file through descriptors when the
 * app-data service supports that, or with one service backup call. If the copy reports failure it
 * pauses and retries once, and on success it hands the copy to LayoutExporter, which writes into
 * mPath. onCancel sets a flag that stops the descriptor walk and makes onDestroy report result 3
 * instead of 1.
 */
package com.ixlalor.plugins.launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.oplus.backup.sdk.v2.utils.FileUtils;
import com.ixlalor.backup.sdk.v2.compat.DataSizeUtils;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.ProgressHelper;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.compat.content.pm.PackageManagerCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.AppDataServiceCompat;
import com.oplus.backuprestore.compat.exsystemservice.appdata.BaseFileWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import valvilix.LayoutExporter;

public class ThirdLauncherBackupPlugin extends BackupPlugin {
    public static final String TAG = "ThirdLauncherBackupPlugin";
    private String mPath;
    private boolean mIsCancel;
    private Context mContext;
    private boolean mIsSupportFD;
    private final static String ONEPLUS_LAUNCHER_PKG = "net.oneplus.launcher";
    /**
     * Pause in milliseconds before the single retry in onBackup.
     */
    private static final int SLEEP_TIME = 3000;

    /**
     * Walks src through the app-data service and recreates each regular file under dest by
     * swapping the tmpSrc prefix in its path for dest. Returns -1 on an empty or null listing or
     * when mIsCancel is set, otherwise 1. A nested call's result is not consulted, so an empty or
     * cancelled subdirectory leaves the outer result at 1. A file whose descriptor cannot be
     * opened, or whose copy throws, is skipped with only a log entry.
     */
    private int backupByFd(String src, String dest, String tmpSrc) {
        List<BaseFileWrapper> result = AppDataServiceCompat.getInstance().getAppDataFileList(src);
        if (result == null || result.size() <= 0) {
            return -1;
        }

        for (BaseFileWrapper info : result) {
            if (mIsCancel) {
                return -1;
            }
            // type 4 entries are walked recursively, type 8 entries are copied
            if (info.getFileType() == 4) {
                String childT = info.getPath();
                // tmpSrc is passed down unchanged, so files at any depth still map relative to the
                // top-level source.
                backupByFd(childT, dest, tmpSrc);
            } else if (info.getFileType() == 8) {
                // For example, with tmpSrc /src and dest /dst, the file /src/files/a.db is copied
                // to /dst/files/a.db.
                String copyDstD = info.getPath().replace(tmpSrc, dest);
                ParcelFileDescriptor fd = AppDataServiceCompat.getInstance().openAppDataFile(info.getPath());
                if (fd != null) {
                    try {
                        InputStream in = new FileInputStream(fd.getFileDescriptor());
                        FileUtils.copyFile(in, copyDstD);
                    } catch (IOException e) {
                        LogUtils.e(TAG, "backupByFd error:" + e);
                    } finally {
                        // The descriptor is closed whether or not the copy succeeded.
                        try {
                            fd.close();
                        } catch (IOException e) {
                            LogUtils.e(TAG, "backupByFd parcelFD close error:" + e);
                        }
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Makes sure the dst folder exists, then passes the context and both paths to
     * LayoutExporter.exportLayout; the external cache directory is only logged.
     */
    private void createLauncherBackupFiles(String src, String dst) {
        LogUtils.debugPath(TAG, "createLauncherBackupFiles src = " + src
                + ", dest = " + dst);
        if (mContext.getExternalCacheDir() != null) {
            LogUtils.infoPath(TAG, " getExternalCacheDir().getAbsolutePath(): " + mContext.getExternalCacheDir().getAbsolutePath());
        }
        File destFile = new File(dst);
        if (!destFile.exists()) {
            destFile.getParentFile().mkdirs();
            destFile.mkdirs();
        }
        LayoutExporter layoutExporter = new LayoutExporter();
        layoutExporter.exportLayout(mContext, src, dst);
    }

    @Override
    public void onBackup(Bundle arg0) {
        LogUtils.d(TAG, "onBackup");

        // Checked on each backup run, this picks between the descriptor walk and the single
        // service call, for both the first attempt and the retry.
        mIsSupportFD = AppDataServiceCompat.getInstance().isSupported();

        ApplicationInfo info = PackageManagerCompat.getInstance().getApplicationInfo2(ONEPLUS_LAUNCHER_PKG, 0);
        // When no ApplicationInfo comes back for the launcher package, backup ends here and no
        // progress is reported.
        if (info == null) {
            return;
        }
        String src = info.dataDir;
        // Working copy location: a folder named after the launcher package under this app's
        // private app_tmp directory.
        String privateDir = mContext.getDir("app_tmp", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + ONEPLUS_LAUNCHER_PKG;
        File dir = new File(privateDir);
        // Every occurrence of this app's package name in privateDir is replaced by
        // com.ixlalor.backuprestore; if the two names are equal, dest is the same as privateDir.
        String dest = privateDir.replace(mContext.getPackageName(), "com.ixlalor.backuprestore");
        LogUtils.debugPath(TAG, "onBackup backupLauncherData src = " + src
                + ", dest = " + dest);
        FileUtils.mkdirs(new File(dest));
        int dataResult = 0;
        if (mIsSupportFD) {
            // At the top level tmpSrc equals src, so the copied tree keeps its layout relative to
            // the data directory.
            dataResult = backupByFd(src, dest, src);
        } else {
            dataResult = AppDataServiceCompat.getInstance().backup(src, dest);
        }
        // A negative result from either path triggers one retry after SLEEP_TIME (3000 ms), and
        // the retry's result is final.
        if (dataResult < 0) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                LogUtils.w(TAG, "onBackup, InterruptedException exception: " + e);
            }
            FileUtils.deleteFileOrFolder(dir);
            LogUtils.w(TAG, "onBackup backupLauncherData error, try again");
            if (mIsSupportFD) {
                dataResult = backupByFd(src, dest, src);
            } else {
                dataResult = AppDataServiceCompat.getInstance().backup(src, dest);
            }
            LogUtils.i(TAG, "onBackup backupLauncherData, try again dataResult:" + dataResult);
        }
        LogUtils.i(TAG, "onBackup dataResult:" + dataResult);
        // The layout is exported only when the copy succeeded (1 by descriptors, 0 from the
        // service); progress below is reported as complete either way.
        if (dataResult >= 0) {
            createLauncherBackupFiles(dest, mPath);
        }

        // Progress is one unit, 1 of 1, matching the max count of 1 given in onPrepare and
        // onPreview.
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, 1);
        ProgressHelper.putCompletedCount(bundle, 1);
        getBRPluginHandler().updateProgress(bundle);
    }

    @Override
    public void onCancel(Bundle arg0) {
        LogUtils.d(TAG, "onCancel");
        // Read only by backupByFd between entries and by onDestroy.
        mIsCancel = true;
    }

    @Override
    public void onContinue(Bundle arg0) {
        LogUtils.d(TAG, "onContinue");
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig configs) {
        super.onCreate(context, handler, configs);
        LogUtils.d(TAG, "onCreate");
        mContext = context;

    }

    @Override
    public Bundle onDestroy(Bundle arg0) {
        LogUtils.d(TAG, "onDestroy");
        Bundle bundle = new Bundle();
        // Reports result 3 once onCancel has run and 1 otherwise, regardless of how the copy or
        // export went; counts are always 1 of 1.
        ProgressHelper.putBRResult(bundle, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(bundle, 1);
        ProgressHelper.putCompletedCount(bundle, 1);

        return bundle;
    }

    @Override
    public void onPause(Bundle arg0) {
        LogUtils.d(TAG, "onPause");
    }

    @Override
    public Bundle onPrepare(Bundle arg0) {
        LogUtils.d(TAG, "onPrepare");
        // onBackup relies on mPath set here as the folder the layout export is written into.
        mPath = getBREngineConfig().getBackupRootPath() + File.separator + "Layout";
        File dest = new File(mPath);
        // A failed mkdirs is only logged, and preparation still returns normally.
        if (!dest.exists() && !dest.mkdirs()) {
            LogUtils.e(TAG, "onPrepare, folder.exists failed!");
        }
        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, 1);

        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle arg0) {
        LogUtils.d(TAG, "onPreview");

        Bundle bundle = new Bundle();
        ProgressHelper.putMaxCount(bundle, 1);
        // The size estimate is asked for under 352, the same value as the service's
        // PLUGIN_UNIQUE_ID, for one item.
        ProgressHelper.putPreviewDataSize(bundle,
                DataSizeUtils.estimateSize(352, 1));
        return bundle;
    }

}
