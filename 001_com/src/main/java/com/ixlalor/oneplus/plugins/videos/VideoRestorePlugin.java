/*
 * Restores videos in one of two modes chosen in onPrepare. In the first, files are copied from a
 * local backup directory into external storage. In the second, used when the engine source is
 * "PloneClone" and both devices support DTrans, the code tracks videos pushed over a clone
 * session. In copy mode onRestore walks fileArr, mirrors each file's relative path, restores saved
 * modification times and reports progress per file, pausing and cancelling through mLock. In
 * session mode onRestore only blocks on mLock while MessageListener, registered in onCreate,
 * counts received video files and handles command messages; a completion command, onCancel or
 * onDestroy sets mCompleted to release it. onDestroy then builds the result bundle from the
 * counters of the mode in use.
 */
package com.ixlalor.oneplus.plugins.videos;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import backup.core.clone.filter.Filter;
import backup.core.clone.filter.FilterChain;
import backup.core.clone.filter.ProgressInfo;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.CommandMessage;
import com.coloros.changeover.msg.FileMessage;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import common.base.transfer.version.VersionInfo;
import clone.core.common.util.FileCollector;
import clone.core.common.util.FileTimeRecord;
import com.oplus.backuprestore.common.utils.Logger;
import clone.core.common.util.MediaScanHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;

public class VideoRestorePlugin extends RestorePlugin {

    /**
     * Shared parser for the JSON progress map carried by command 22 in MessageListener.
     */
    public static final Gson GSON = new Gson();
    public static final String TAG = "VideoRestorePlugin";

    public Context context;
    /**
     * totalCount, completedCount and fileArr serve only the backup-directory mode; doMBRDestroy
     * reports them and then zeroes them.
     */
    public int totalCount;
    public int completedCount;
    /**
     * Top-level entries of the backup directory, listed in onPrepare; null when the path cannot be
     * listed, in which case doMBRRestore returns at once.
     */
    public File[] fileArr;
    public boolean mIsChangeOver;
    public MessageListener mMessageListener;
    public String mInternalSdDir;
    /**
     * Single monitor shared by the pause wait in doMBRRestore and the completion wait in
     * onRestore; onCancel, onContinue, cancel and the 4000 command handler notify on it.
     */
    public Object mLock;
    /**
     * Volatile because MessageListener and onCancel write it from other threads while onRestore
     * loops on it; once true, command 22 progress is also ignored.
     */
    public volatile boolean mCompleted;
    /**
     * Read only in the FileMessage branch, where the max count is added only when this is not
     * zero.
     */
    public int mTotalCount;
    public boolean mIsPause;
    /**
     * Atomic because MessageListener increments it while doChangeOverDestroy reads it.
     */
    public AtomicInteger mCompletedCount;
    public boolean mIsCancel;
    /**
     * -1 means no total has arrived yet; set by commands 4002 and 4000, and while it stays -1
     * doChangeOverDestroy reports result 2.
     */
    public int mMsgTotalCount;
    public boolean isBothSupportDTrans;
    /**
     * Paths from video FileMessages, cleared in onPrepare for session mode and handed to the media
     * scan in doChangeOverDestroy.
     */
    public List<File> mChangeOverRestoredfiles = new ArrayList<File>();


    /**
     * Sets the same defaults that onCreate sets again, so counters are valid even before onCreate
     * runs.
     */
    public VideoRestorePlugin() {
        mLock = new Object();
        mCompletedCount = new AtomicInteger();
        mTotalCount = -1;
        mMsgTotalCount = -1;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler) {
        super.onCreate(context, brPluginHandler);
        Logger.info(TAG, "onCreate");
        this.context = context;
        mInternalSdDir = SDCardUtils.getInternalSdDirectory(context).getAbsolutePath();
        mCompletedCount = new AtomicInteger();
        mTotalCount = -1;
        mCompleted = false;
        mMsgTotalCount = -1;
        // Created with the same arguments that doChangeOverDestroy uses when it removes
        // mMessageListener from the session.
        CloneHelper helper = CloneManagerFactory.create(getContext(), "PloneClone", 1);
        UsvSession session= helper.getSession();
        mMessageListener = new MessageListener();
        session.addCallback(mMessageListener);
        VersionInfo oldVersion = helper.getVersionInfo();
        // When bit 0x1 of the version flags is set, any filter already registered under the
        // Filter(3) name is removed before a new one is added under that name.
        if (oldVersion != null && (oldVersion.getFlags() & 0x1) == 0x1) {
            FilterChain tempFilterChain = helper.getConnection().getFilterChain();
            Filter filter = new Filter(3);
            if(tempFilterChain.contains(filter.getName())) {
               tempFilterChain.remove(filter);
            }
            tempFilterChain.add(filter.getName(), filter);
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(TAG, "onCancel bundle = " + bundle);
        // All three flags are set before notifying: clearing mIsPause lets a paused copy loop
        // leave its wait, mIsCancel makes it return, and mCompleted ends the session-mode wait in
        // onRestore.
        mIsCancel = true;
        mIsPause = false;
        mCompleted = true;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue bundle = " + bundle);
        // The flag is cleared before notifyAll so the pause loop in doMBRRestore sees false on its
        // re-check and carries on.
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(TAG, "onContinue mLock.notifyAll()");
        }
    }


    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(TAG, "onDestroy bundle = " + bundle);
        // mIsChangeOver was fixed in onPrepare, so teardown follows the same mode the restore
        // used.
        if (mIsChangeOver) {
            return doChangeOverDestroy(bundle);
        } else {
            return doMBRDestroy();
        }
    }

    private Bundle doChangeOverDestroy(Bundle bundle) {
        int val = 1;
        MediaScanHelper.getInstance(context).scanFiles(mChangeOverRestoredfiles, null);
        Bundle result = new Bundle();
        int count = mCompletedCount.get();
        int maxCount = mMsgTotalCount;
        Logger.info(TAG, "completedCount = " + count + ", maxCount = " + maxCount);
        // Example: 10 completed against a reported total of 10 gives 1, and 7 against 10 gives 2;
        // with no total received the result is 2.
        if (mMsgTotalCount >= 0) {
            val =  (count >= maxCount ? 1 :2);
            BRListener.ProgressConstants.Helper.putBRResult(result, val);
        } else {
            BRListener.ProgressConstants.Helper.putBRResult(result, 2);
        }
        BRListener.ProgressConstants.Helper.putMaxCount(result, maxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(result, count);
        Logger.d(TAG, "onDestroy:" + result);
        // Drops the listener so no further messages touch this plugin's counters after teardown.
        if (mMessageListener != null) {
            CloneManagerFactory.create(getContext(), "PloneClone", 1).getSession().removeCallback(mMessageListener);
        }
        // Sets mCompleted and wakes onRestore in case it is still waiting.
        cancel();
        return result;
    }

    private void cancel() {
        synchronized (mLock) {
            mCompleted = true;
            // notify wakes a single waiter, which is enough for the one onRestore thread blocked
            // in session mode.
            mLock.notify();
        }
    }


    private Bundle doMBRDestroy() {
        Bundle bundle = new Bundle();
        // Result is 3 on cancel, 2 when fewer files were restored than counted, and 1 otherwise.
        // Counters and fileArr are reset afterwards for the next run.
        int val = mIsCancel ? 3 : (completedCount < totalCount ? 2 : 1);
        // Example: totalCount 5 and completedCount 4 without cancel gives 2.
        BRListener.ProgressConstants.Helper.putBRResult(bundle, val);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completedCount);
        totalCount = 0;
        completedCount = 0;
        fileArr = null;
        return bundle;
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause bundle = " + bundle);
        // Only sets the flag; the copy loop checks it before each file, so a copy already running
        // finishes first.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle prepareBundle) {
        Logger.info(TAG, "onPrepare bundle = " + prepareBundle);
        BREngineConfig engineConfig = new BREngineConfig(prepareBundle.getBundle("config"));
        // Session mode needs both the "PloneClone" source and DTrans support on both sides;
        // otherwise the backup directory path is used.
        mIsChangeOver = "PloneClone".equals(engineConfig.getSource());
        Logger.info(TAG, "mIsChangeOver = " + mIsChangeOver);
        isBothSupportDTrans = CheckUtils.isSendReceiveAllSupportDTrans();
        Logger.info(TAG, "isBothSupportDTrans = " + isBothSupportDTrans);
        mIsChangeOver = mIsChangeOver && isBothSupportDTrans;
        if (!mIsChangeOver) {
            String backupFilePath = prepareBundle.getString("path");
            Logger.info(TAG, "backupFilePath = " + backupFilePath);

            File file = new File(backupFilePath);
            // listFiles returns null when the path is not a directory or cannot be read, which
            // leads to totalCount 0.
            fileArr = file.listFiles();
            if (fileArr != null && fileArr.length != 0) {
                totalCount = getFileNum(file);
            } else {
                totalCount = 0;
            }
            Logger.info(TAG, "totalCount = " + totalCount);
        } else {
            // Session mode takes its totals from messages, so only the received-file list from a
            // previous run is cleared here.
            mChangeOverRestoredfiles.clear();
        }
        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
        return bundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview bundle = " + bundle);
        // Preview reuses onPrepare, so it also re-reads the mode and recounts the backup
        // directory.
        return onPrepare(bundle);
    }

    @Override
    public void onRestore(Bundle restoreBundle) {
        Logger.info(TAG, "onRestore bundle = " + restoreBundle);
        if (mIsChangeOver) {
            // Blocks the restore call until mCompleted is set by command 4000, onCancel or
            // cancel().
            synchronized (mLock) {
                while (!mCompleted) {
                    try {
                        // An interrupt is swallowed and the loop re-checks mCompleted, so only
                        // that flag ends the wait.
                        mLock.wait();
                    } catch (InterruptedException e) {

                    }
                }
            }
        } else {
            doMBRRestore(restoreBundle);
        }
    }

    private void doMBRRestore(Bundle restoreBundle) {
        String backupFilePath = restoreBundle.getString("path");
        Logger.info(TAG, "onRestore backupFilePath = " + backupFilePath);

        String resDirectory = Environment.getExternalStorageDirectory().getPath();
        // Keys of this map are matched against the absolute path of each restored file, not the
        // backup path.
        Map<String, Long> fileTimeMap = new FileTimeRecord(backupFilePath).getTimeMap();
        if (fileArr == null || fileArr.length == 0) {
            return;
        }

        List<File> restoredfiles = new ArrayList<File>();
        for (int i = 0; i < fileArr.length; i++) {
            try {
                File desc = fileArr[i];
                List<File> res = new ArrayList<File>();
                // Gathers the files under this top-level entry into res, which drives the per-file
                // loop below.
                FileCollector.collectFiles(desc, res);
                for (int j = 0; j < res.size(); j++) {
                    // Before each file, the loop waits here while paused; onContinue or onCancel
                    // wakes it.
                    synchronized (mLock) {
                        while (mIsPause) {
                            try {
                                Logger.info(TAG, "on pause wait lock here");
                                mLock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    // Cancel returns straight away, so files restored so far are not passed to the
                    // media scan.
                    if (mIsCancel) {
                        return;
                    }
                    File source = res.get(j);
                    // Example: source "/bk/Movies/a.mp4" with backupFilePath "/bk" gives
                    // "/Movies/a.mp4", restored as external storage plus "/Movies/a.mp4".
                    String backupPathStr = source.getPath().replace(backupFilePath, "");
                    File resFile = new File(resDirectory, backupPathStr);
                    if (!resFile.exists()) {
                        // Parent directories are created first so createNewFile has somewhere to
                        // put the file.
                        com.oplus.backuprestore.common.utils.FileUtils.ensureDirectory(resFile.getParentFile());
                        resFile.createNewFile();
                    }
                    // A failed copy skips counting and scanning for that file, so completedCount
                    // ends below totalCount and doMBRDestroy reports 2.
                    try {
                        FileUtils.copyFile(source, resFile);
                    } catch (IOException e) {
                        Logger.error(TAG, "copy failed: " + e.getMessage());
                        continue;
                    }
                    restoredfiles.add(resFile);

                    if (fileTimeMap != null) {
                        Long timeObj = fileTimeMap.get(resFile.getAbsolutePath());
                        if (timeObj != null) {
                            resFile.setLastModified(timeObj.longValue());
                        }
                    }
                    // Progress goes out after every file, carrying the total counted in onPrepare.
                    completedCount++;
                    Bundle bundle = new Bundle();
                    BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
                    BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completedCount);
                    getBRPluginHandler().updateProgress(bundle);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Only successfully copied files are scanned, so they become visible in the media store.
        if (restoredfiles.size() > 0) {
            MediaScanHelper.getInstance(context).scanFiles(restoredfiles, null);
        }
    }

    /**
     * 递归统计目录下的文件数（不含目录本身）
     */
    public static int getFileNum(File file) {
        int num = 0;
        File[] fileArr = file.listFiles();
        for (int i = 0; i < fileArr.length; i++) {
            // Each entry counts one and a directory swaps its one for its recursive count.
            // Example: a.mp4 plus sub/ holding b.mp4 and c.mp4 gives 1, then 2 - 1 + 2 = 3.
            num++;
            if (fileArr[i].isDirectory()) {
                final File newFile = new File(fileArr[i].getAbsolutePath());
                num -= 1;
                num += getFileNum(newFile);
            }
        }
        return num;
    }

    /**
     * Session-mode receiver: turns video file and command messages into progress updates and
     * shared counter changes, and on the completion command releases onRestore.
     */
    public class MessageListener extends ClientCallbackAdapter {
        public MessageListener() {
        }

        @Override
        public void onMessageReceive(Message message) {
            if (message instanceof FileMessage) {
                Logger.info(TAG, "onMessageReceive");
                FileMessage fileMessage = (FileMessage) message;
                // Source 5 is logged as the video file source; each such file bumps the shared
                // counter and is queued for the scan in doChangeOverDestroy.
                if (fileMessage.getSource() == 5) {
                    Logger.info(TAG, "onMessageReceive FileMessage.SOURCE_VIDEO_FILE");
                    Bundle bundle = new Bundle();
                    BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mCompletedCount.incrementAndGet());
                    if (mTotalCount != 0) {
                        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mTotalCount);
                    }
                    getBRPluginHandler().updateProgress(bundle);
                    mChangeOverRestoredfiles.add(new File(fileMessage.getPath()));
                }
            } else if (message instanceof CommandMessage) {
                CommandMessage commandMessage = (CommandMessage) message;
                int opCode = commandMessage.getCommand();
                String[] params = commandMessage.getArgs();
                ProgressInfo data;
                HashMap<String, ProgressInfo> dataInfos;
                // 818009 为视频数据的类型标识
                switch (opCode) {
                    case 22:
                        Logger.info(TAG, "onMessageReceive CommandMessage.CONFIRM_REMAIN_TIME");
                        // Needs at least three args; params[2] holds a JSON map from type id
                        // string to ProgressInfo, and only the video entry is forwarded.
                        if (!mCompleted && params.length > 2) {
                            String countStr = params[2];
                            Logger.info(TAG, "onMessageReceive CommandMessage.CONFIRM_REMAIN_TIME countStr = " + countStr);
                            dataInfos = GSON.fromJson(countStr, new TypeToken<HashMap<String, ProgressInfo>>() {
                            }.getType());
                            data = (ProgressInfo) dataInfos.get(String.valueOf(818009));
                            if (data != null) {
                                Bundle bundle = new Bundle();
                                BRListener.ProgressConstants.Helper.putCompletedCount(bundle, data.getCompletedCount());
                                BRListener.ProgressConstants.Helper.putMaxCount(bundle, data.getMaxCount());
                                getBRPluginHandler().updateProgress(bundle);
                                return;
                            } else {
                                Logger.error(TAG, "data == null");
                                return;
                            }
                        }
                        return;

                    case 4001:
                        Logger.info(TAG, "onMessageReceive CommandMessage.OP_VIDEO_START");
                        return;

                    case 4002:
                        Logger.info(TAG,"onMessageReceive CommandMessage.OP_VIDEO_PROGRESS");
                        // params[1] is the total and params[2] an optional type id, which stays
                        // the video id when absent or unparsable.
                        String countStr2 = params[1];
                        if (countStr2 != null && !countStr2.isEmpty()) {
                            int count1 = 818009;
                            if (params.length > 2) {
                                String count2 = params[2];
                                try {
                                    count1 = Integer.parseInt(count2);
                                } catch (NumberFormatException e2) {
                                }
                            }
                            int totalCount = 0;
                            try {
                                // An unparsable total stays 0, so an empty bundle is sent and
                                // mMsgTotalCount keeps its earlier value.
                                totalCount = Integer.parseInt(countStr2);
                            } catch (NumberFormatException e3) {
                            }
                            if (count1 == 818009) {
                                Bundle bundle = new Bundle();
                                if (totalCount != 0) {
                                    mMsgTotalCount = totalCount;
                                    // A completed count of -1 goes out with the new max, while
                                    // mCompletedCount itself is left untouched.
                                    BRListener.ProgressConstants.Helper.putCompletedCount(bundle, -1);
                                    BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
                                }
                                getBRPluginHandler().updateProgress(bundle);
                                return;
                            }
                            return;
                        }
                        return;

                    case 4000:
                        Logger.info(TAG, "onMessageReceive CommandMessage.OP_VIDEO_COMPELETED");
                        // params[1] is an optional type id; when absent or unparsable it stays the
                        // video id, so the message is treated as video completion.
                        int count = 818009;
                        if (params.length > 1) {
                            String str = params[1];
                            try {
                                count = Integer.parseInt(str);
                            } catch (NumberFormatException e) {
                            }
                        }
                        if (count == 818009) {
                            try {
                                // params[0] is the final total; if it is unparsable, both
                                // mMsgTotalCount and mCompletedCount keep their previous values.
                                mMsgTotalCount = Integer.parseInt(params[0]);
                                // Setting the completed counter equal to the total makes
                                // doChangeOverDestroy report result 1.
                                mCompletedCount.set(mMsgTotalCount);
                            } catch (NumberFormatException e) {
                            }
                            Bundle bundle = new Bundle();
                            BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mMsgTotalCount);
                            if (mMsgTotalCount != 0) {
                                BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMsgTotalCount);
                            }
                            getBRPluginHandler().updateProgress(bundle);
                            // Marks the session restore done and wakes the thread waiting in
                            // onRestore.
                            synchronized (mLock) {
                                mCompleted = true;
                                mLock.notify();
                            }
                            return;
                        }
                        return;

                    default:
                        return;
                }
            } else {
                return;
            }
        }
    }
}
