/*
 * Backs up the device's video files in one of two modes, chosen in onPrepare. In copy mode each
 * file goes into a target folder, and a manifest records modification times. In session mode each
 * file is sent as a message over a clone session, and the replies are counted. The host calls
 * onCreate, then onPrepare or onPreview to load the video list and report its size, then onBackup,
 * and finally onDestroy to build the result bundle. onPause, onContinue and onCancel set shared
 * flags that the backup loops poll, and notifyAll wakes threads waiting on mPauseLock or
 * mSendFileLock.
 */
package com.ixlalor.oneplus.plugins.videos;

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
import backup.core.app.media.video.VideoRecord;
import backup.core.app.media.video.VideoRecordHelper;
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

public class VideoBackupPlugin extends BackupPlugin {

    public static final String TAG = "VideoBackupPlugin";

    /**
     * Set only after every file has been queued in session mode. It is volatile so that onMessage
     * sees the write made by the backup thread when it decides whether the last reply has arrived.
     */
    public volatile boolean mBackupOver;
    public boolean mIsCancel;
    public boolean mIsPause;
    public Object mPauseLock = new Object();

    /**
     * Filled by onPrepare or onPreview. In copy mode completedCount rises once per entry, whether
     * the copy worked or not.
     */
    public List<VideoRecord> videoRecordList = new ArrayList<VideoRecord>();
    public int totalCount;
    public int completedCount;

    public boolean mIsChangeOver;
    public final Object mLock = new Object();
    public final Object mSendFileLock = new Object();
    /**
     * mMsgCount counts the file messages sent, and mCompletedCount counts the replies received for
     * them. When the two are equal and mBackupOver is set, session mode has finished.
     */
    public AtomicInteger mMsgCount = new AtomicInteger();
    public AtomicInteger mCompletedCount = new AtomicInteger();
    /**
     * Replies whose isSuccess is false are kept here, and doChangeOverDestory subtracts their
     * number from the completed count.
     */
    public ArrayList<Message> mUnsuccessfulFiles = new ArrayList<Message>();
    public MessageListener mMessageListener;
    public Context mCtx;
    public String mInternalSdDir;
    public boolean mSupportModifyTime;
    public boolean isBothSupportDTrans;

    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler) {
        super.onCreate(context, brPluginHandler);
        Logger.d(TAG, "onCreate");
        mCtx = context;
        mInternalSdDir = SDCardUtils.getInternalSdDirectory(mCtx).getAbsolutePath();
        VersionInfo versionInfo = CloneManagerFactory.create(getContext(), "PloneClone", 0).getVersionInfo();
        // The low bit of the peer's version flags decides whether each sent file carries its
        // last-modified time. A null version info leaves this false.
        mSupportModifyTime = versionInfo != null && (versionInfo.getFlags() & 0x01) == 1;
    }

    @Override
    public Bundle onPrepare(Bundle params) {
        Logger.d(TAG, "onPrepare bundle = " + (params != null));
        mIsCancel = false;
        BREngineConfig config = new BREngineConfig(params.getBundle("config"));
        mIsChangeOver = "PloneClone".equals(config.getSource());
        Logger.d(TAG, "mIsChangeOver = " + mIsChangeOver);
        isBothSupportDTrans = CheckUtils.isSendReceiveAllSupportDTrans();
        Logger.d(TAG, "isBothSupportDTrans = " + isBothSupportDTrans);
        // Session mode needs the config source to match the clone source and both sides to support
        // it. Otherwise the copy path is used, even for a clone source.
        mIsChangeOver = mIsChangeOver && isBothSupportDTrans;
        String path = params.getString("path");
        // Reloads the list, replacing any list built by onPreview, so select-mode filtering works
        // on fresh records.
        videoRecordList = VideoRecordHelper.getVideoRecords(mCtx);
        if(VideoRecordHelper.isSelectMode()) {
            Logger.d(TAG, "SelectActivityLaunched");
            filterSelected(videoRecordList, VideoRecordHelper.getSelectedFolders());
        }
        totalCount = videoRecordList.size();

        // The target folder is created only when there is something to copy. With zero videos the
        // host still receives a max count of 0.
        if (totalCount > 0) {
            File file = new File(path);
            if (file.exists() == false) {
                file.mkdirs();
            }
        }

        Bundle bundle = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
        return bundle;
    }

    @Override
    public void onBackup(Bundle params) {
        Logger.d(TAG, "onBackup bundle = " + (params != null));
        // With an empty list, onBackup returns before choosing a mode. onDestroy still runs and
        // reports zero counts.
        if (videoRecordList == null || videoRecordList.size() == 0) {
            Logger.d(TAG, "no video need to backup");
            return;
        }
        String path = params.getString("path");
        Logger.d(TAG, "onBackup path = " + path);
        if(mIsChangeOver) {
            doChangeOverBackup();
        } else {
            doMBRBackup(path);
        }
    }

    private void doMBRBackup(String path) {
        String sdCardRootPath = Environment.getExternalStorageDirectory().getPath();
        BackupManifest manifest = new BackupManifest(path);
        for (int i = 0; i < videoRecordList.size(); i++) {
            // Before each file the loop waits on mPauseLock while mIsPause is true, until
            // onContinue or onCancel clears the flag and calls notifyAll. An InterruptedException
            // is swallowed, and the while loop checks the flag again.
            synchronized (mPauseLock) {
                while (mIsPause) {
                    try {
                        Logger.d(TAG, "on pause wait lock here");
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // A cancel returns before manifest.save, so a cancelled copy writes no manifest.
            if (mIsCancel) {
                return;
            }
            VideoRecord item = videoRecordList.get(i);
            Logger.d(TAG, "has videoFilePath = " + (item.getPath() != null));
            try {
                File videoFile = new File(item.getPath());
                String videoFileParentFolderPath = videoFile.getParent();
                Logger.d(TAG, "has videoFileParentFolderPath = " + (videoFileParentFolderPath != null));
                // Stripping the external storage root keeps the folder layout. For example, if the
                // root is "/storage/emulated/0", the folder "/storage/emulated/0/DCIM/Camera"
                // becomes "/DCIM/Camera", and the copy lands under path + "/DCIM/Camera".
                String videoFileParentFolderWithoutSdcardRootPath = videoFileParentFolderPath.replace(sdCardRootPath, "");
                Logger.d(TAG, "has videoFileParentFolderWithoutSdcardRootPath = " + (videoFileParentFolderWithoutSdcardRootPath != null));
                File videoFileParentFolderWithoutSdcardRootFile =
                        new File(path + File.separator + videoFileParentFolderWithoutSdcardRootPath);
                if (!videoFileParentFolderWithoutSdcardRootFile.exists()) {
                    videoFileParentFolderWithoutSdcardRootFile.mkdirs();
                }
                FileUtils.copyFileToDirectory(videoFile, videoFileParentFolderWithoutSdcardRootFile);
                // The key is the source file's absolute path, and the value is its
                // File.lastModified time in milliseconds.
                manifest.modifiedTimes.put(videoFile.getAbsolutePath(), videoFile.lastModified());
            } catch (IOException e) {
                Logger.error(TAG, "onBackup IOException " + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Logger.error(TAG, "onBackup Exception " + e.toString());
                e.printStackTrace();
            }

            // This count rises even when the copy threw, so progress advances by one per record
            // and ends at totalCount unless the run is cancelled.
            completedCount++;
            Bundle bun = new Bundle();

            BRListener.ProgressConstants.Helper.putMaxCount(bun, totalCount);
            BRListener.ProgressConstants.Helper.putCompletedCount(bun, completedCount);
            getBRPluginHandler().updateProgress(bun);
        }
        manifest.save();
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        // onDestroy takes the mode that onPrepare chose. The two branches read their counts from
        // different fields.
        if(mIsChangeOver) {
            return doChangeOverDestory();
        } else {
            return doMBRDestory();
        }
    }

    private Bundle doMBRDestory() {
        Bundle bundle = new Bundle();
        // The result code is 3 after a cancel and 1 otherwise. Failed copies do not change it,
        // because they were counted as completed.
        int result = mIsCancel ? 3 : 1;

        BRListener.ProgressConstants.Helper.putBRResult(bundle, result);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completedCount);

        // Resetting the counters and the list lets this instance be prepared again.
        totalCount = 0;
        completedCount = 0;
        videoRecordList.clear();
        VideoRecordHelper.setSelectMode(false);
        return bundle;
    }

    private Bundle doChangeOverDestory() {
        Bundle bundle = new Bundle();
        int maxCount = mMsgCount.get();
        int completedCount = mCompletedCount.get();
        int unsuccessfulCount = mUnsuccessfulFiles.size();
        // When any reply failed, result 2 is reported and the completed count is reduced by the
        // failures. For example, 10 sent with 10 replies and 2 failed gives 8 of max 10. Otherwise
        // the result is 1 only if every sent file got a reply.
        if (unsuccessfulCount > 0) {
            BRListener.ProgressConstants.Helper.putBRResult(bundle, 2);
            BRListener.ProgressConstants.Helper.putMaxCount(bundle, maxCount);
            BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completedCount - unsuccessfulCount);
        } else {
            BRListener.ProgressConstants.Helper.putBRResult(bundle, (maxCount == completedCount) ? 1 : 2);
            BRListener.ProgressConstants.Helper.putMaxCount(bundle, maxCount);
            BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completedCount);
        }
        // cancel sets the flags and wakes any waiters, so no thread stays blocked on the pause or
        // send locks after destroy.
        cancel();
        if (mMessageListener != null) {
            // Removing the listener here also covers runs where the last reply never came and the
            // listener did not remove itself.
            CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession().removeCallback(mMessageListener);
        }
        VideoRecordHelper.setSelectMode(false);
        return bundle;
    }

    @Override
    public void onCancel(Bundle params) {
        // mIsPause is cleared before the notifyAll, so a woken copy loop leaves its wait and then
        // sees mIsCancel. The private cancel method repeats these steps for onDestroy.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.d(TAG, "onCancel mPauseLock.notifyAll()");
        }
        if (mIsChangeOver) {
            synchronized (mSendFileLock) {
                mSendFileLock.notifyAll();
            }
        }
    }

    private void cancel() {
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.d(TAG, "cancel mPauseLock.notifyAll()");
        }
        if (mIsChangeOver) {
            synchronized (mSendFileLock) {
                mSendFileLock.notifyAll();
            }
        }
    }

    @Override
    public Bundle onPreview(Bundle params) {
        Logger.d(TAG, "onPreview bundle = " + (params != null));
        Bundle bundle = new Bundle();
        // Preview reloads the list without select-mode filtering and totals the sizes. An empty
        // list gives size 0 and an empty list under "allSubItemsPath".
        videoRecordList = VideoRecordHelper.getVideoRecords(mCtx);
        totalCount = videoRecordList.size();
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
        ArrayList<String> subItemsPathList = new ArrayList<String>();
        long totalSize = 0;
        if (videoRecordList != null && videoRecordList.size() > 0) {
            for (VideoRecord videoRecord : videoRecordList) {
                totalSize = totalSize + videoRecord.getSize();
                subItemsPathList.add(videoRecord.getPath());
            }
        }
        BRListener.ProgressConstants.Helper.putPreviewDataSize(bundle, totalSize);

        bundle.putStringArrayList("allSubItemsPath", subItemsPathList);
        return bundle;
    }

    @Override
    public void onPause(Bundle params) {
        // This only sets the flag. The loops pause at their next check, so a file already being
        // copied or sent finishes first.
        mIsPause = true;
    }

    @Override
    public void onContinue(Bundle params) {
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.d(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    private void doChangeOverBackup() {
        UsvSession messageManager = CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession();
        MessageFactory messageFactory = MessageFactory.INSTANCE;
        BRPluginHandler backupPluginHandle = getBRPluginHandler();

        // The listener is registered before any file is sent, so it receives every reply. It keeps
        // totalCount so that the max count it reports never falls below the record count.
        MessageListener messageListener = new MessageListener(backupPluginHandle, messageManager, totalCount);
        mMessageListener = messageListener;
        messageManager.addCallback(messageListener);

        // The connection is checked up to three times, 5 seconds apart, for at most 15 seconds.
        // Sending goes ahead even if the session never reports connected.
        for(int retry = 0; retry < 3; retry++) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(messageManager.isConnected()) {
                Logger.info(TAG, "messageManager.isConnected() true");
                break;
            } else {
                Logger.info(TAG, "messageManager.isConnected() false");
            }
        }

        // Records with a null path send no message, so mMsgCount can be lower than totalCount.
        for (int i = 0; i < videoRecordList.size(); i++) {
            if (videoRecordList.get(i).getPath() != null) {
                sendFile0(new File(videoRecordList.get(i).getPath()), messageManager, messageFactory);
            }
        }

        // mBackupOver is set only after every send, so the listener cannot declare completion
        // while files are still being queued.
        mBackupOver = true;
        synchronized (mSendFileLock) {
            // Waits until every sent message has a reply or the run is cancelled. The 5-second
            // timeout makes the loop re-check the counts even without a notify.
            while (!mIsCancel && (mCompletedCount.get() < mMsgCount.get())) {
                Logger.info(TAG, "VideoBackupPlugin onBackup wait");

                try {
                    mSendFileLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!mIsCancel) {
            // When not cancelled, sends message 4000 carrying the number of files sent, as text.
            messageManager.send(messageFactory.createMessage(4000, new String[]{mMsgCount.get() + ""}, true));
        }

        // Adds a 2-second pause when the session reports capabilities lacking 1009. When there are
        // no capabilities, there is no pause.
        if (messageManager.getCapabilities() != null
                && !messageManager.getCapabilities().isSupported(1009)) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendFile0(File dataPath, final UsvSession messageManager, final MessageFactory messageFactory) {
        // Directories are walked recursively, and each file gets its own message. A null or empty
        // listing sends nothing.
        if (dataPath.isDirectory()) {
            File[] files = dataPath.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    sendFile0(file, messageManager, messageFactory);
                }
            }

        } else if (dataPath.exists()) {
            if (mIsCancel) {
                return;
            }

            // While paused, this loop polls mLock every 300 ms instead of waiting for a notify. A
            // cancel during the pause returns without sending.
            synchronized (mLock) {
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

            // The count rises before send, so a reply can never push mCompletedCount above
            // mMsgCount.
            mMsgCount.getAndIncrement();
            FileMessage fileMessage = messageFactory.createFileMessage(
                    dataPath, dataPath.getAbsolutePath(), 5, true, TAG);
            if (mSupportModifyTime) {
                // The time is sent in seconds: File.lastModified is divided by 1000, so 12345678
                // ms becomes "12345".
                fileMessage.putExtra("last_modify_time", Long.toString(dataPath.lastModified() / 1000));
            }
            messageManager.send(fileMessage);
        }
    }

    private void filterSelected(List<VideoRecord> imageRecordList, ArrayList<String> selectedFolders) {
        // In select mode, a null or empty folder selection clears the list, so nothing is backed
        // up.
        if(selectedFolders == null || selectedFolders.size() == 0) {
            Logger.d(TAG, "SelectActivityLaunched SelectFolder null or empty");
            imageRecordList.clear();
            return;
        }
        Logger.d(TAG, "SelectActivityLaunched filterSelected");
        if (imageRecordList != null && imageRecordList.size() > 0) {
            Iterator<VideoRecord> iter = imageRecordList.iterator();
            while (iter.hasNext()) {
                VideoRecord record = iter.next();
                String path = new File(record.getPath()).getParent();
                // Each record's parent folder must equal a selected folder exactly, so a file in a
                // subfolder of a selected folder is removed.
                if (!selectedFolders.contains(path)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Receives session callbacks, keeps only file messages with this plugin's tag and source 5,
     * and turns each reply into a progress update for the host.
     */
    public final class MessageListener extends ClientCallbackAdapter {
        public final BRPluginHandler pluginHandler;
        public final UsvSession messageManager;
        public final int totalCount;
        /**
         * Starts at 0, so the first reply always sends message 4002. After that, 4002 is sent only
         * when the max count changes.
         */
        public int lastMaxCount;

        public MessageListener(BRPluginHandler pluginHandler, UsvSession usvSession, int totalCount) {
            this.pluginHandler = pluginHandler;
            this.messageManager = usvSession;
            this.totalCount = totalCount;
        }

        @Override
        public void onMessage(Message message) {
            if (!TAG.equals(message.getTag())) {
                return;
            }
            if (message instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) message;
                if (fileMessage.getSource() == 5) {
                    Bundle bundle = new Bundle();
                    int completedCount = mCompletedCount.incrementAndGet();
                    // The max is the larger of the record count and the number of files sent. For
                    // example, two file records plus one folder record holding 4 files send 6
                    // messages, so the max is 6.
                    int maxCount = Math.max(totalCount, mMsgCount.get());
                    BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completedCount);
                    BRListener.ProgressConstants.Helper.putMaxCount(bundle, maxCount);
                    pluginHandler.updateProgress(bundle);

                    if (maxCount != lastMaxCount) {
                        lastMaxCount = maxCount;
                        messageManager.send(MessageFactory.INSTANCE.createMessage(4002,
                                new String[]{completedCount + "", maxCount + ""}, true));
                    }

                    if (!fileMessage.isSuccess()) {
                        Logger.info(TAG, "isSendSuccess fail: " + fileMessage.getTag() + " time:" + fileMessage.getTime());
                        mUnsuccessfulFiles.add(fileMessage);
                    }
                    // Runs once the replies match the sends after mBackupOver. It marks the plugin
                    // done, reports the max equal to the completed count so the host shows full
                    // progress, and wakes the backup thread waiting in doChangeOverBackup.
                    if (mBackupOver && mCompletedCount.get() == mMsgCount.get()) {
                        ChangeOverRecord.markPluginDone(getContext(),String.valueOf(818009));
                        // report the final progress as complete
                        Bundle progressBundle = new Bundle();
                        int currentProgress = mMsgCount.get();
                        BRListener.ProgressConstants.Helper.putCompletedCount(progressBundle, currentProgress);
                        BRListener.ProgressConstants.Helper.putMaxCount(progressBundle, currentProgress);
                        pluginHandler.updateProgress(progressBundle);

                        messageManager.removeCallback(this);
                        synchronized (mSendFileLock) {
                            mSendFileLock.notify();
                        }
                    }
                }
            }
            // Messages with this plugin's tag reach the adapter after handling. Messages with
            // other tags returned earlier and never reach it.
            super.onMessage(message);
        }
    }
}
