/*
 * Backs up the device's images in one of two modes: copying each file into a local backup
 * directory and recording its modification time in a manifest, or sending each file as a message
 * over a clone session to another device. onCreate reads the peer's version flags, onPrepare loads
 * and filters the image list and picks the mode, and onBackup runs the chosen path on the calling
 * thread. onPause, onContinue and onCancel steer that thread through shared flags and monitors. In
 * change-over mode the inner listener counts send acknowledgements against the number of files
 * queued, and wakes the waiting backup thread once they match. onDestroy turns the counters into a
 * result bundle.
 */
package com.ixlalor.oneplus.plugins.images;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.FileMessage;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import app.core.transfer.util.ChangeOverRecord;
import common.base.transfer.version.VersionInfo;
import backup.framework.plugin.media.images.ImageRecord;
import backup.framework.plugin.media.images.ImageSelector;
import backup.core.app.util.BackupManifest;
import com.oplus.backuprestore.common.utils.Logger;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;

/**
 * 图片备份
 */
public class ImageBackupPlugin extends BackupPlugin {
    /**
     * Also used as the tag on every file message, and the listener ignores messages carrying any
     * other tag.
     */
    public static final String TAG = "ImageBackupPlugin";

    public Context mCtx;
    public String mInternalSdDir;
    /**
     * Set in onPrepare, and true only when the config source is "PloneClone" and both ends support
     * direct transfer.
     */
    public boolean mIsChangeOver; // 标志是否换机
    /**
     * True when bit 0 of the clone version flags is set; onCreate leaves it false when no version
     * info is available.
     */
    public boolean mSupportModifyTime;
    /**
     * Set by onCancel or cancel() and read by both backup paths between files, so the file in
     * progress still finishes.
     */
    public boolean mIsCancel;
    public boolean mIsPause;
    /**
     * Monitor the local-copy loop waits on while paused; onContinue, onCancel and cancel() call
     * notifyAll on it.
     */
    public Object mPauseLock = new Object();

    /**
     * Replaced by onPrepare and onPreview, and cleared by doMBRDestory.
     */
    public List<ImageRecord> imageRecordList = new ArrayList<>();
    public int totalCount;
    public int completedCount;
    /**
     * Counts files whose copy threw; any nonzero value makes the local result 2.
     */
    private int mFailedCount;
    public boolean isBothSupportDTrans;

    // change-over transfer state
    public final Object mLock = new Object();
    /**
     * doChangeOverBackup waits on this until every queued file is acknowledged; the listener,
     * onCancel and cancel() wake it.
     */
    public final Object mSendFileLock = new Object();
    public AtomicInteger mMsgCount = new AtomicInteger();              // number of file messages queued for sending
    /**
     * Incremented once per acknowledgement in MessageListener, including failed ones.
     */
    public AtomicInteger mCompletedCount = new AtomicInteger();
    /**
     * Written on the backup thread and read on the listener's callback thread. It becomes true
     * only after every file is queued, so acknowledgements that arrive early cannot end the
     * transfer.
     */
    public volatile boolean mBackupOver;
    public MessageListener mMessageListener;
    /**
     * Acknowledgements reporting failure; any entry makes the change-over result 2.
     */
    public ArrayList<Message> mUnsuccessfulFiles = new ArrayList<Message>();

    @Override
    public void onCreate(Context ctx, BRPluginHandler pluginHandler) {
        super.onCreate(ctx, pluginHandler);
        Logger.info(TAG, "onCreate");
        mCtx = ctx;
        mInternalSdDir = SDCardUtils.getInternalSdDirectory(ctx).getAbsolutePath();

        // Example: flags 0x5 & 0x1 gives 1, so modify times are sent; flags 0x4 gives 0, so they
        // are not.
        VersionInfo versionInfo = CloneManagerFactory.create(getContext(), "PloneClone", 0).getVersionInfo();
        mSupportModifyTime = false;
        if (versionInfo != null) {
            int supportModifyTimeFlag = 0x00000001;
            mSupportModifyTime = (versionInfo.getFlags() & supportModifyTimeFlag) == supportModifyTimeFlag;
        }


    }

    @Override
    public Bundle onPrepare(Bundle args) {
        Logger.info(TAG, "onPrepare bundle = " + args);
        // Engine settings arrive as a bundle nested under "config", while the target path sits at
        // the top level.
        Bundle inBundle = args.getBundle("config");
        BREngineConfig BREngineConfig = new BREngineConfig(inBundle);
        String source = BREngineConfig.getSource();
        mIsChangeOver = "PloneClone".equals(source);
        Logger.info(TAG, "mIsChangeOver = " + mIsChangeOver);
        isBothSupportDTrans = CheckUtils.isSendReceiveAllSupportDTrans();
        Logger.info(TAG, "isBothSupportDTrans = " + isBothSupportDTrans);
        mIsChangeOver = mIsChangeOver && isBothSupportDTrans;
        String path = args.getString("path");
        imageRecordList = ImageSelector.getImageRecords(mCtx);
        if (ImageSelector.isSelectActivityLaunched()) {
            Logger.info(TAG, "SelectActivityLaunched");
            ArrayList<String> selectFolder = ImageSelector.getSelectedFolders();
            // Removes unselected records from imageRecordList in place, so totalCount below counts
            // only the chosen images.
            filterSelected(imageRecordList, selectFolder);
        }
        totalCount = imageRecordList.size();
        // The backup directory is created only when there is at least one image.
        if (totalCount > 0) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        Bundle bundle = new Bundle();
        // The host receives the maximum count before any progress updates arrive.
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
        return bundle;
    }

    @Override
    public void onBackup(Bundle args) {
        Logger.info(TAG, "onBackup bundle = " + args);
        // With nothing to send, no progress is reported; onDestroy then reports whatever the
        // counters hold.
        if (imageRecordList == null || imageRecordList.size() == 0) {
            Logger.info(TAG, "no images need to backup");
            return;
        }
        String path = args.getString("path");
        Logger.info(TAG, "onBackup path = " + path);
        if (mIsChangeOver) {
            doChangeOverBackup();
            return;
        }
        doMBRBackup(path);
    }

    @Override
    public void onPause(Bundle args) {
        Logger.info(TAG, "onPause bundle = " + args);
        mIsPause = true;
    }

    @Override
    public void onCancel(Bundle args) {
        Logger.info(TAG, "onCancel bundle = " + args);
        mIsCancel = true;
        // Clearing the pause flag keeps woken waiters from sleeping again, so they reach the
        // cancel check.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.info(TAG, "onCancel mPauseLock.notifyAll()");
        }
        if (mIsChangeOver) {
            synchronized (mSendFileLock) {
                mSendFileLock.notifyAll();
            }
        }
    }

    @Override
    public void onContinue(Bundle args) {
        Logger.info(TAG, "onContinue bundle = " + args);
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.info(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public Bundle onDestroy(Bundle args) {
        Logger.info(TAG, "onDestroy bundle = " + args);
        // special handling for changeover
        if (mIsChangeOver) {
            // Change-over results come from acknowledgement counts, and local results come from
            // copy counters.
            return doChangeOverDestory();
        }
        return doMBRDestory();
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview bundle = " + bundle);
        Bundle previewInfo = new Bundle();
        // Loads the full list without the folder filter and overwrites imageRecordList; onPrepare
        // loads and filters it again.
        imageRecordList = ImageSelector.getImageRecords(mCtx);
        totalCount = imageRecordList.size();
        BRListener.ProgressConstants.Helper.putMaxCount(previewInfo, totalCount);
        long totalSize = 0;
        ArrayList<String> files = new ArrayList<>();
        if (imageRecordList != null && imageRecordList.size() > 0) {
            for (ImageRecord imageRecord : imageRecordList) {
                // The preview size is the sum of the record sizes, and every path is returned
                // under "allSubItemsPath".
                totalSize += imageRecord.getSize();
                files.add(imageRecord.getPath());
            }
        }
        BRListener.ProgressConstants.Helper.putPreviewDataSize(previewInfo, totalSize);
        previewInfo.putStringArrayList("allSubItemsPath", files);
        return previewInfo;
    }

    /**
     * Keeps a record only when its parent directory string exactly matches a selected folder. For
     * example, a.jpg in /sdcard/DCIM/Camera survives only if "/sdcard/DCIM/Camera" itself is
     * listed, because a parent such as "/sdcard/DCIM" does not match. A null or empty selection
     * clears every record.
     */
    private void filterSelected(List<ImageRecord> selectRecords, ArrayList<String> selectFolder) {
        if (selectFolder == null || selectFolder.size() == 0) {
            Logger.info(TAG, "SelectActivityLaunched SelectFolder null or empty");
            selectRecords.clear();
            return;
        }
        Logger.info(TAG, "SelectActivityLaunched filterSelected");
        // traversal selectRecords to filter
        if (selectRecords != null && selectRecords.size() > 0) {
            // Removing through the iterator drops entries during the walk without a
            // ConcurrentModificationException.
            Iterator<ImageRecord> iterator = selectRecords.iterator();
            while (iterator.hasNext()) {
                ImageRecord imageRecord = iterator.next();
                String folder = new File(imageRecord.getPath()).getParent();
                if (!selectFolder.contains(folder)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Copies each image into a folder under path that mirrors the image's location relative to
     * external storage, then saves the manifest of source modification times.
     */
    private void doMBRBackup(String path) {
        // 获取内置sd路径
        String internalSdPath = Environment.getExternalStorageDirectory().getPath();
        BackupManifest backupIndex = new BackupManifest(path);
        for (int i = 0; i < imageRecordList.size(); i++) {
            synchronized (mPauseLock) {
                // Waits in a loop, so a wakeup while still paused sleeps again; an interrupt is
                // swallowed and the flag is checked once more.
                while (mIsPause) {
                    try {
                        Logger.info(TAG, "on pause wait lock here");
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Checked after the pause wait so a cancel that wakes this thread exits at once;
            // returning here skips saving the manifest.
            if (mIsCancel) {
                return;
            }
            // 备份文件
            ImageRecord imageRecord = imageRecordList.get(i);
            Logger.info(TAG, "imageFilePath = " + imageRecord.getPath());
            try {
                File imageFile = new File(imageRecord.getPath());
                // 图片源文件所在文件夹
                String imageFileParentFolderPath = imageFile.getParent();
                Logger.info(TAG, "imageFileParentFolderPath = " + imageFileParentFolderPath);
                // Example: storage root "/storage/emulated/0" and parent
                // "/storage/emulated/0/DCIM/Camera" give "/DCIM/Camera", so the copy lands in path
                // + "/" + "/DCIM/Camera".
                String imageFileParentFolderWithoutSdcardRootPath = imageFileParentFolderPath.replace(internalSdPath, "");
                Logger.info(TAG, "imageFileParentFolderWithoutSdcardRootPath = " + imageFileParentFolderWithoutSdcardRootPath);
                // 待备份文件所在的文件夹
                File fileFolder = new File(path + File.separator + imageFileParentFolderWithoutSdcardRootPath);
                if (!fileFolder.exists()) {
                    fileFolder.mkdirs();
                }
                FileUtils.copyFileToDirectory(imageFile, fileFolder);
                // 更新备份文件索引信息
                backupIndex.modifiedTimes.put(imageFile.getAbsolutePath(), imageFile.lastModified());
            } catch (IOException e) {
                Logger.error(TAG, "onBackup IOException " + e.toString());
                e.printStackTrace();
                // A failed copy is counted but does not stop the loop, and completedCount below
                // still advances, so progress counts attempted files.
                mFailedCount++;
            } catch (Exception e) {
                Logger.error(TAG, "onBackup Exception " + e.toString());
                e.printStackTrace();
                mFailedCount++;
            }
            completedCount++;
            Bundle bundle = new Bundle();
            BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
            BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completedCount);
            // Each update sends both counts, so the host never needs an earlier bundle to read
            // progress.
            getBRPluginHandler().updateProgress(bundle);
        }
        // 备份文件索引信息
        backupIndex.save();
    }

    private void doChangeOverBackup() {
        // The listener is registered before any file is sent so that no acknowledgement is missed.
        final UsvSession messageManager = CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession();
        MessageFactory messageFactory = MessageFactory.INSTANCE;
        mMessageListener = new MessageListener(getBRPluginHandler(), messageManager, totalCount);
        messageManager.addCallback(mMessageListener);
        // Polls the connection up to three times, 5 seconds apart, at most about 15 seconds;
        // sending goes ahead even if it never reports connected.
        for (int i = 0; i < 3; i++) {
            // give the message manager time to get ready
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (messageManager.isConnected()) {
                Logger.d(TAG, "messageManager.isConnected() true");
                break;
            }
            Logger.d(TAG, "messageManager.isConnected() false");
        }
        for (int i = 0; i < imageRecordList.size(); i++) {
            // sendFile0 raises mMsgCount once for each existing file it queues, and that count,
            // not totalCount, is what the completion checks use.
            sendFile0(new File(imageRecordList.get(i).getPath()), messageManager, messageFactory);
        }
        // Set only after every file is queued, so the listener's final check cannot match a
        // partial count.
        mBackupOver = true;
        synchronized (mSendFileLock) {
            // Timed waits re-check the counts every 5 seconds in case a notify is missed, and the
            // loop ends on cancel or when every queued file is acknowledged.
            while (!mIsCancel && mCompletedCount.get() < mMsgCount.get()) {
                Logger.d(TAG, "ImageBackupPlugin onBackup wait");
                try {
                    mSendFileLock.wait(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!mIsCancel) {
            // Message 2000 carries the number of files queued; it is not sent after a cancel.
            messageManager.send(MessageFactory.INSTANCE.createMessage(2000,
                    new String[]{"" + mMsgCount.get()}, true));
        }
        // When the session reports capabilities and they lack 1009, this waits 2 more seconds
        // before returning.
        if (messageManager.getCapabilities() != null && !messageManager.getCapabilities().isSupported(1009)) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Descends into directories, sending every regular file found; a path that does not exist is
     * skipped and not counted.
     */
    private void sendFile0(File file, UsvSession messageManager,
                           MessageFactory messageFactory) {
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File subFile : subFiles) {
                    sendFile0(subFile, messageManager, messageFactory);
                }
            }
        } else if (file.exists()) {
            if (mIsCancel) {
                return;
            }
            synchronized (mLock) {
                // Nothing notifies mLock, so the 300 ms timeout is what lets this loop re-check
                // the pause and cancel flags.
                while (mIsPause) {
                    if (mIsCancel) {
                        return;
                    }
                    try {
                        mLock.wait(300);
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Counted before sending, so the listener's maximum already includes this file when
            // its acknowledgement arrives.
            mMsgCount.getAndIncrement();
            FileMessage message = messageFactory.createFileMessage(file, file.getAbsolutePath(),
                    3, true, TAG);
            if (mSupportModifyTime) {
                // modify file Last Modify Time correctly on the receiving end
                message.putExtra("last_modify_time",
                        Long.toString(file.lastModified() / 1000));
            }
            messageManager.send(message);
        }
    }

    /**
     * Example: 10 sent, 10 acknowledged and 2 failures give result 2 with 8 completed; 10 sent, 9
     * acknowledged and no failures also give result 2, while 10 of 10 give 1.
     */
    private Bundle doChangeOverDestory() {
        Bundle mResult = new Bundle();
        // get the conditions when we sent all files out
        int totalSentNumber = mMsgCount.get();
        int totalCompletedNumber = mCompletedCount.get();
        int errCount = mUnsuccessfulFiles.size();
        if (errCount > 0) {
            // some files sent failed. so report the task as FAILED
            BRListener.ProgressConstants.Helper.putBRResult(mResult, 2);
            BRListener.ProgressConstants.Helper.putMaxCount(mResult, totalSentNumber);
            BRListener.ProgressConstants.Helper.putCompletedCount(mResult, totalCompletedNumber - errCount);
        } else {
            BRListener.ProgressConstants.Helper.putBRResult(mResult,
                    totalCompletedNumber == totalSentNumber ? 1 : 2);
            BRListener.ProgressConstants.Helper.putMaxCount(mResult, totalSentNumber);
            BRListener.ProgressConstants.Helper.putCompletedCount(mResult, totalCompletedNumber);
        }
        // Wakes any thread still waiting on either monitor before the callback is removed.
        cancel();
        if (mMessageListener != null) {
            // Removes the callback through a session newly obtained from the factory; the listener
            // may already have removed itself after the last acknowledgement.
            UsvSession messageManager = CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession();
            messageManager.removeCallback(mMessageListener);
        }
        ImageSelector.setSelectActivityLaunched(false);
        return mResult;
    }

    private Bundle doMBRDestory() {
        Bundle mResult = new Bundle();
        // Result 3 means cancelled, 2 means some copies failed and 1 means success.
        BRListener.ProgressConstants.Helper.putBRResult(mResult, mIsCancel ? 3 : (mFailedCount > 0 ? 2 : 1));
        BRListener.ProgressConstants.Helper.putMaxCount(mResult, totalCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(mResult, completedCount);
        // Counters and the list are reset so a later run starts from zero.
        totalCount = 0;
        completedCount = 0;
        mFailedCount = 0;
        imageRecordList.clear();
        ImageSelector.setSelectActivityLaunched(false);
        return mResult;
    }

    /**
     * Does the same as onCancel, and is called from doChangeOverDestory.
     */
    private void cancel() {
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll(); // wake up pause thread to let thread end immediately
            Logger.info(TAG, "cancel mPauseLock.notifyAll()");
        }
        if (mIsChangeOver) {
            synchronized (mSendFileLock) {
                mSendFileLock.notifyAll();
            }
        }
    }


    /**
     * Runs on the session's callback thread, turning each send acknowledgement into a progress
     * update and detecting when the last queued file is done.
     */
    public final class MessageListener extends ClientCallbackAdapter {
        public final UsvSession messageManager;
        public final int totalCount;
        public final BRPluginHandler pluginHandler;
        public int lastMaxCount;

        public MessageListener(BRPluginHandler pluginHandler, UsvSession messageManager, int totalCount) {
            this.pluginHandler = pluginHandler;
            this.messageManager = messageManager;
            this.totalCount = totalCount;
        }

        @Override
        public void onMessage(Message message) {
            // Messages from other plugins share the session, so only this plugin's tag is handled.
            if (!TAG.equals(message.getTag())) {
                return;
            }
            if (message instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) message;
                if (fileMessage.getSource() == 3) {
                    Logger.info(TAG, "onMessageSent : " + fileMessage.getFile().getAbsolutePath());
                    Bundle progress = new Bundle();
                    int mValueProgress = mCompletedCount.incrementAndGet();
                    // The maximum can exceed the record count when directories expand into several
                    // files; for example, totalCount 5 with 7 queued reports 7.
                    int maxCount = Math.max(totalCount, mMsgCount.get());
                    BRListener.ProgressConstants.Helper.putCompletedCount(progress, mValueProgress);
                    BRListener.ProgressConstants.Helper.putMaxCount(progress, maxCount);
                    pluginHandler.updateProgress(progress);
                    // lastMaxCount starts at 0, so the first acknowledgement always sends message
                    // 2002, and later ones send it only when the maximum grows.
                    if (maxCount != lastMaxCount) {
                        lastMaxCount = maxCount;
                        messageManager.send(MessageFactory.INSTANCE.createMessage(
                                2002,
                                new String[]{"" + mValueProgress, "" + maxCount}, true));
                    }
                    if (!fileMessage.isSuccess()) {
                        Logger.d(TAG, "isSendSuccess fail: " + fileMessage);
                        mUnsuccessfulFiles.add(fileMessage);
                    }
                    // Both conditions must hold: the backup thread has stopped queueing and every
                    // queued file is acknowledged. This marks the plugin done, reports full
                    // progress, unregisters the callback and wakes doChangeOverBackup.
                    if (mBackupOver && mCompletedCount.get() == mMsgCount.get()) {
                        // report the event that all files have been received
                        ChangeOverRecord.markPluginDone(ImageBackupPlugin.this.getContext(), String.valueOf(818007));
                        progress = new Bundle();
                        int total = mMsgCount.get();
                        BRListener.ProgressConstants.Helper.putCompletedCount(progress, total);
                        BRListener.ProgressConstants.Helper.putMaxCount(progress, total);
                        pluginHandler.updateProgress(progress);
                        messageManager.removeCallback(this);
                        synchronized (mSendFileLock) {
                            mSendFileLock.notify();
                        }
                    }
                }
            }
            // Every message, matching or not, is passed on to the adapter.
            super.onMessage(message);
        }
    }

}
