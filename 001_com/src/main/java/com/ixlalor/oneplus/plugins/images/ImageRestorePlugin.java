/*
 * Restores image files for a backup-restore host in one of two modes, which onPrepare chooses and
 * which onRestore and onDestroy then follow. In the local mode, onPrepare lists and counts the
 * backup folder, and onRestore copies each file under it onto external storage with its recorded
 * modification time. During that copy, onPause, onContinue and onCancel steer it through flags and
 * the mLock monitor. In the transfer mode, onCreate registers a MessageListener on the clone
 * session, and onRestore blocks on mLock until the listener or a cancel sets mCompleted. Meanwhile
 * the listener turns file and command messages into progress updates and collects received files,
 * which onDestroy scans.
 */
package com.ixlalor.oneplus.plugins.images;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import clone.core.common.util.FileCollector;
import clone.core.common.util.FileTimeRecord;
import com.oplus.backuprestore.common.utils.Logger;
import clone.core.common.util.MediaScanHelper;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.CommandMessage;
import com.coloros.changeover.msg.FileMessage;
import com.coloros.changeover.msg.UsvSession;
import backup.core.clone.filter.FilterChain;
import backup.core.clone.filter.Filter;
import backup.core.clone.filter.ProgressInfo;
import common.base.transfer.version.VersionInfo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;

/**
 * Both modes keep their state in public fields: totalCount, completedCount and fileArr serve the
 * local copy, while mCompletedCount, mMsgTotalCount and mCompleted serve the message-driven
 * transfer.
 */
public class ImageRestorePlugin extends RestorePlugin {
    public static final String TAG = "ImageRestorePlugin";
    /**
     * Shared parser for the JSON progress map carried by the remaining-time command.
     */
    public static final Gson GSON = new Gson();

    public Context context;
    public String mInternalSdDir;
    public boolean mIsChangeOver;
    /**
     * Transfer mode is used only when this is true as well as the config source matching, see
     * onPrepare.
     */
    public boolean isBothSupportDTrans;
    public MessageListener mMessageListener;
    public int totalCount;
    public int completedCount;
    /**
     * Read by the copy loop before each file; onPause, onContinue and onCancel set them.
     */
    public boolean mIsCancel;
    public boolean mIsPause;
    /**
     * Monitor for two waits: the local copy loop while paused, and onRestore in transfer mode
     * until mCompleted is set.
     */
    public Object mLock = new Object();

    /**
     * Set by the listener, cancel and onCancel, and read in onRestore's wait loop and in the
     * remaining-time command.
     */
    public volatile boolean mCompleted;
    /**
     * Counts received picture files one by one; the completion command overwrites it with the
     * final total.
     */
    public AtomicInteger mCompletedCount = new AtomicInteger();
    public int mTotalCount = -1;
    /**
     * Stays -1 until a progress or completion command supplies a count; while negative,
     * doChangeOverDestroy reports result 2.
     */
    public int mMsgTotalCount = -1;
    /**
     * Top-level entries of the backup folder as listed in onPrepare; doMBRDestroy clears it, so a
     * later restore without a new prepare copies nothing.
     */
    public File[] fileArr;

    /**
     * Marks the transfer finished and wakes one waiter on mLock, which releases onRestore if it is
     * still blocked.
     */
    private void cancel() {
        synchronized (mLock) {
            mCompleted = true;
            mLock.notify();
        }
    }

    /**
     * Scans the received files, then reports result 1 only when the counter has reached the total
     * from the messages. For example, 40 of 40 gives 1, 38 of 40 gives 2, and a total still at -1
     * gives 2. It then detaches the listener from the session obtained with the same factory
     * arguments as in onCreate, and calls cancel so a blocked onRestore returns.
     */
    private Bundle doChangeOverDestroy(Bundle bundle) {
        MediaScanHelper.getInstance(context).scanFiles(mChangeOverRestoredfiles, null);
        Bundle bundleRet = new Bundle();
        int completedCount = mCompletedCount.get();
        int maxCount = mMsgTotalCount;
        Logger.info(TAG, "completedCount = " + completedCount + ", maxCount = " + maxCount);
        if (mMsgTotalCount >= 0) {
            BRListener.ProgressConstants.Helper.putBRResult(bundleRet, (completedCount >= maxCount) ? 1 : 2);
        } else {
            BRListener.ProgressConstants.Helper.putBRResult(bundleRet, 2);
        }
        BRListener.ProgressConstants.Helper.putMaxCount(bundleRet, maxCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundleRet, completedCount);
        Logger.d(TAG, "onDestroy:" + bundleRet);

        if (mMessageListener != null) {
            CloneManagerFactory.create(getContext(), "PloneClone", 1).getSession().removeCallback(mMessageListener);
        }

        cancel();
        return bundleRet;
    }

    private Bundle doMBRDestroy() {
        Bundle bundleRet = new Bundle();
        // Result 3 on cancel, 2 when fewer files were restored than counted, otherwise 1. The
        // counters are then cleared so a later run starts from zero.
        BRListener.ProgressConstants.Helper.putBRResult(bundleRet, mIsCancel ? 3 : (completedCount < totalCount ? 2 : 1));
        BRListener.ProgressConstants.Helper.putMaxCount(bundleRet, totalCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundleRet, completedCount);
        totalCount = 0;
        completedCount = 0;
        fileArr = null;
        return bundleRet;
    }

    /**
     * Flattens each top-level entry into its files and maps each file to a destination by deleting
     * backupFilePath from its path and resolving the rest under external storage. For example,
     * backup path /bk and file /bk/DCIM/a.jpg land at DCIM/a.jpg under the storage root.
     */
    private void doMBRRestore(Bundle bundle) {
        String backupFilePath = bundle.getString("path");
        Logger.info(TAG, "onRestore backupFilePath = " + backupFilePath);

        String internalSdCardPath = Environment.getExternalStorageDirectory().getPath();
        // A missing or empty backup folder leaves fileArr empty, so nothing is copied and no scan
        // starts.
        if (fileArr != null && fileArr.length != 0) {
            // Modification times are looked up by the destination's absolute path, not the
            // source's.
            FileTimeRecord rp = new FileTimeRecord(backupFilePath);
            Map<String, Long> map = rp.getTimeMap();
            List<File> restoredfiles = new ArrayList<File>(); // 需要通知媒体库扫描的文件列表
            for (int l = 0; l < fileArr.length; l++) {
                File src = fileArr[l];
                List<File> srcFilelist = new ArrayList<File>();
                FileCollector.collectFiles(src, srcFilelist);
                for (int i = 0; i < srcFilelist.size(); i++) {
                    try {
                        // Blocks here between files while paused; onContinue and onCancel clear
                        // mIsPause and call notifyAll. An interrupt is swallowed and the flag
                        // rechecked.
                        synchronized (mLock) {
                            while (mIsPause) {
                                try {
                                    Logger.info(TAG, "on pause wait lock here");
                                    mLock.wait();
                                } catch (InterruptedException e) {
                                    // ignore
                                }
                            }
                        }

                        // Returning here also skips the media scan at the end for files already
                        // copied.
                        if (mIsCancel) {
                            return;
                        }

                        File srcFile = srcFilelist.get(i);
                        String path = srcFile.getPath();
                        path = path.replace(backupFilePath, "");
                        File destFile = new File(internalSdCardPath, path);
                        // Creates missing parent folders and an empty file first; copyFile then
                        // writes the content, replacing an existing file.
                        if (!destFile.exists()) {
                            com.oplus.backuprestore.common.utils.FileUtils.ensureDirectory(destFile.getParentFile());
                            destFile.createNewFile();
                        }

                        // 拷贝文件
                        FileUtils.copyFile(srcFile, destFile);

                        // Reached only after a successful copy. An IOException skips the file
                        // without counting it, so completedCount ends below totalCount and
                        // doMBRDestroy reports 2.
                        restoredfiles.add(destFile);
                        if (map != null) {
                            Long time = map.get(destFile.getAbsolutePath());
                            if (time != null) {
                                destFile.setLastModified(time.longValue());
                            }
                        }

                        // Progress goes to the host after every file, against the total counted in
                        // onPrepare.
                        completedCount++;
                        Bundle progress = new Bundle();
                        BRListener.ProgressConstants.Helper.putMaxCount(progress, totalCount);
                        BRListener.ProgressConstants.Helper.putCompletedCount(progress, completedCount);
                        getBRPluginHandler().updateProgress(progress);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The scan runs on its own thread, so onRestore returns without waiting for it.
            if (restoredfiles.size() > 0) {
                // 通知媒体库扫描已恢复的文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaScanHelper.getInstance(context).scanFiles(restoredfiles, null);
                    }
                }).start();
            }
        }
    }

    /**
     * Counts each entry as one, and for a directory takes that one back and adds its contents
     * recursively. For example, a.jpg plus sub/ holding b.jpg and c.jpg gives 1 + (1 - 1 + 2) = 3;
     * an empty subfolder adds 0.
     */
    public static int getFileNum(File f) { // not counting directories
        int all = 0;
        File[] files = f.listFiles();
        int size = files.length;
        for (int l = 0; l < size; l++) {
            all++;
            if (files[l].isDirectory()) {
                f = new File(files[l].getAbsolutePath());
                all--;
                all += getFileNum(f);
            }
        }
        return all;
    }

    /**
     * Sets the flags before notifyAll so that both waiters exit when woken: the paused copy loop
     * sees mIsCancel, and the transfer wait sees mCompleted.
     */
    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(TAG, "onCancel bundle = " + bundle);
        mIsCancel = true;
        mIsPause = false;
        mCompleted = true;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(TAG, "onCancel mLock.notifyAll()");
        }
    }

    /**
     * Only clears the pause; a running copy loop resumes at the file it stopped before.
     */
    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue bundle = " + bundle);
        mIsPause = false;
        synchronized (mLock) {
            mLock.notifyAll();
            Logger.info(TAG, "onContinue mLock.notifyAll()");
        }
    }

    /**
     * Resets the transfer counters and registers a fresh listener on each create. When bit 1 of
     * the peer version flags is set, it installs Filter(1) into the connection's chain, first
     * removing any filter of the same name so only one stays.
     */
    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
        Logger.info(TAG, "onCreate");
        this.context = context;
        mInternalSdDir = SDCardUtils.getInternalSdDirectory(context).getAbsolutePath();
        mCompletedCount = new AtomicInteger();
        mTotalCount = -1;
        mCompleted = false;
        mMsgTotalCount = -1;
        CloneHelper helper = CloneManagerFactory.create(getContext(), "PloneClone", 1);
        UsvSession usvSession = helper.getSession();
        mMessageListener = new MessageListener();
        usvSession.addCallback(mMessageListener);
        VersionInfo versionInfo = helper.getVersionInfo();
        if ((versionInfo != null) && ((versionInfo.getFlags() & 1) == 1)) {
            FilterChain mngr = helper.getConnection().getFilterChain();
            Filter fltr = new Filter(1);
            if (mngr.contains(fltr.getName())) {
                mngr.remove(fltr);
            }
            mngr.add(fltr.getName(), fltr);
        }
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(TAG, "onDestroy bundle = " + bundle);

        return mIsChangeOver ? doChangeOverDestroy(bundle) : doMBRDestroy();
    }

    /**
     * Only sets the flag; the copy loop notices it before the next file.
     */
    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause bundle = " + bundle);
        mIsPause = true;
    }

    /**
     * Chooses transfer mode only when the config source is "PloneClone" and both sides support
     * direct transfer; otherwise it falls back to the local copy. The local copy counts the files
     * now. The transfer path only empties the received list, so its returned max is whatever
     * totalCount holds, because its real totals arrive later by message.
     */
    @Override
    public Bundle onPrepare(Bundle bundle) {
        Logger.info(TAG, "onPrepare bundle = " + bundle);
        mIsCancel = false;
        mIsChangeOver = "PloneClone"
            .equals(new BREngineConfig(bundle.getBundle("config")).getSource());
        Logger.info(TAG, "mIsChangeOver = " + mIsChangeOver);
        isBothSupportDTrans = CheckUtils.isSendReceiveAllSupportDTrans();
        Logger.info(TAG, "isBothSupportDTrans = " + isBothSupportDTrans);
        mIsChangeOver = mIsChangeOver && isBothSupportDTrans;

        if (!mIsChangeOver) {
            String backupFilePath = bundle.getString("path");
            Logger.info(TAG, "backupFilePath = " + backupFilePath);

            File file = new File(backupFilePath);
            fileArr = file.listFiles();
            if (fileArr == null || fileArr.length == 0) {
                totalCount = 0;
            } else {
                totalCount = getFileNum(file);
            }
            Logger.info(TAG, "totalCount = " + totalCount);
        } else {
            mChangeOverRestoredfiles.clear();
        }
        Bundle bundleRet = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundleRet, totalCount);
        return bundleRet;
    }

    /**
     * Runs the full prepare, so a preview also resets the cancel flag and the mode.
     */
    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview bundle = " + bundle);
        return onPrepare(bundle);
    }

    /**
     * Filled by the listener, emptied in onPrepare and passed to the media scan in
     * doChangeOverDestroy.
     */
    public List<File> mChangeOverRestoredfiles = new ArrayList<File>();

    /**
     * In transfer mode no copying happens here; it waits until the completion command, cancel or
     * onCancel sets mCompleted. Interrupts are swallowed and the wait resumes.
     */
    @Override
    public void onRestore(Bundle bundle) {
        Logger.info(TAG, "onRestore bundle = " + bundle);
        if (mIsChangeOver) {
            synchronized (mLock) {
                while (!mCompleted) {
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        } else {
            doMBRRestore(bundle);
        }
    }

    /**
     * Turns session messages into host progress updates and completion signals for the transfer
     * mode.
     */
    public class MessageListener extends ClientCallbackAdapter {

        @Override
        public void onMessageReceive(Message baseMessage) {
            if (baseMessage instanceof FileMessage) {
                Logger.info(TAG, "onMessageReceive");
                FileMessage fileMessage = (FileMessage) baseMessage;
                // Only files from source 3, logged as the picture source, are counted and kept for
                // scanning.
                if (fileMessage.getSource() == 3) {
                    Logger.info(TAG, "onMessageReceive FileMessage.SOURCE_PIC_FILE");
                    Bundle bundle = new Bundle();
                    BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mCompletedCount.incrementAndGet());
                    if (mTotalCount != 0) {
                        BRListener.ProgressConstants.Helper.putMaxCount(bundle, mTotalCount);
                    }
                    getBRPluginHandler().updateProgress(bundle);

                    mChangeOverRestoredfiles.add(new File(fileMessage.getPath()));
                }
            } else if (baseMessage instanceof CommandMessage) {
                CommandMessage commandMessage = (CommandMessage) baseMessage;
                int opCode = commandMessage.getCommand();
                String[] params = commandMessage.getArgs();
                switch (opCode) {
                case 2000: {
                    Logger.info(TAG, "onMessageReceive CommandMessage.OP_IMAGE_COMPELETED");
                    // 818007 为图片类别编码，缺省或无法解析时按图片处理
                    int category = 0;
                    // A second argument that parses to another category makes the whole command
                    // ignored below: no counts change and nothing is woken.
                    if (params.length > 1) {
                        String categoryStr = params[1];
                        try {
                            category = Integer.parseInt(categoryStr);

                        } catch (NumberFormatException e) {
                            category = 818007;
                        }
                    } else {
                        category = 818007;
                    }
                    if (category == 818007) {
                        int count = 0;
                        try {
                            // The final count comes from the first argument. If it is missing or
                            // not numeric, parseInt throws NumberFormatException, which is caught
                            // and leaves both counters as they were. For example, "120" sets both
                            // to 120, so destroy reports result 1.
                            String countStr = (params.length > 0) ? params[0] : null;

                            count = Integer.parseInt(countStr);

                            mMsgTotalCount = count;
                            mCompletedCount.set(count);
                        } catch (NumberFormatException e) {
                        }

                        // Reports the message total as completed, and leaves out the max when that
                        // total is 0.
                        Bundle bundle = new Bundle();
                        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, mMsgTotalCount);
                        if (mMsgTotalCount != 0) {
                            BRListener.ProgressConstants.Helper.putMaxCount(bundle, mMsgTotalCount);
                        }
                        getBRPluginHandler().updateProgress(bundle);

                        // Wakes onRestore, which is waiting for this flag.
                        synchronized (mLock) {
                            mCompleted = true;
                            mLock.notify();
                        }
                    }
                    break;
                }
                case 2001:
                    Logger.info(TAG, "onMessageReceive CommandMessage.OP_IMAGE_START");
                    break;
                case 2002: {
                    Logger.info(TAG, "onMessageReceive CommandMessage.OP_IMAGE_PROGRESS");
                    // The count is in the second argument and the category in the third,
                    // defaulting as in the completion case. A non-zero count becomes the message
                    // total and is sent as max with completed -1; a zero or unparsable count sends
                    // an empty bundle.
                    String countStr = (params.length > 1) ? params[1] : null;
                    if ((countStr != null) && (!countStr.isEmpty())) {
                        int category = 0;
                        if (params.length > 2) {
                            String categoryStr = params[2];
                            try {
                                category = Integer.parseInt(categoryStr);
                            } catch (NumberFormatException e) {
                                category = 818007;
                            }

                        } else {
                            category = 818007;
                        }
                        int count = 0;
                        try {
                            count = Integer.parseInt(countStr);
                        } catch (NumberFormatException e) {
                        }

                        if (category == 818007) {
                            Bundle bundle = new Bundle();
                            if (count != 0) {
                                mMsgTotalCount = count;
                                BRListener.ProgressConstants.Helper.putCompletedCount(bundle, -1);
                                BRListener.ProgressConstants.Helper.putMaxCount(bundle, count);
                            }
                            getBRPluginHandler().updateProgress(bundle);
                        }
                    }
                    break;
                }
                case 22:
                    Logger.info(TAG, "onMessageReceive CommandMessage.CONFIRM_REMAIN_TIME");
                    // Ignored once the transfer is complete, or when the third argument holding
                    // the JSON is absent.
                    if ((mCompleted) || (params.length <= 2)) {
                        break;
                    }
                    String countStr = params[2];
                    Logger.info(TAG,
                        "onMessageReceive CommandMessage.CONFIRM_REMAIN_TIME countStr = "
                            + countStr);
                    Type type = new TypeToken<HashMap<String, ProgressInfo>>() {
                    }.getType();
                    HashMap<String, ProgressInfo> map = null;
                    try {
                        map = GSON.fromJson(countStr, type);
                    } catch (JsonParseException e) {
                        Logger.error(TAG, "parse progress data failed");
                    }
                    String catageroyStr = String.valueOf(818007);
                    // The map is keyed by category as a string; only the image category's entry is
                    // forwarded, and a parse failure also ends in the data == null log.
                    ProgressInfo data = (map != null) ? map.get(catageroyStr) : null;
                    if (data != null) {
                        Bundle bundle = new Bundle();
                        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, data.getCompletedCount());
                        BRListener.ProgressConstants.Helper.putMaxCount(bundle, data.getMaxCount());
                        getBRPluginHandler().updateProgress(bundle);
                    } else {
                        Logger.error(TAG, "data == null");
                    }
                }
            }
        }

    }
}
