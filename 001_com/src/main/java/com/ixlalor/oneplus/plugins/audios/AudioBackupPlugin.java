/*
 * Backs up the device's audio files in one of two modes chosen in onPrepare: a local copy into a
 * backup folder, or a transfer to a remote peer over a clone session. onPrepare scans the list
 * that onBackup later walks, and onPreview rescans it. onBackup copies or sends each file in turn,
 * while onPause, onContinue and onCancel set shared flags that the worker checks between files. In
 * session mode, ChangeOverListener counts delivery callbacks against the number of files sent,
 * reports progress, and wakes the waiting backup thread once every send has a callback. onDestroy
 * turns the counters into a result bundle and resets state for the next run.
 */
package com.ixlalor.oneplus.plugins.audios;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.FileMessage;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import app.core.transfer.util.ChangeOverRecord;
import common.base.transfer.version.VersionInfo;
import app.core.plugin.media.audio.AudioInfo;
import app.core.plugin.media.audio.AudioScanner;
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

public class AudioBackupPlugin extends BackupPlugin  {
    public static final String TAG = "AudioBackupPlugin";
    /**
     * Files to back up; each scan in onPrepare or onPreview replaces it, and local-mode destroy
     * clears it.
     */
    public List<AudioInfo> audioRecordList = new ArrayList<>();
    public String mInternalSdDir;
    /**
     * totalCount is the scanned file count; completedCount counts files handled in local mode,
     * including ones whose copy failed.
     */
    public int totalCount;
    public int completedCount;
    /**
     * Pause and cancel flags set by the host callbacks and polled by the backup loops between
     * files.
     */
    public boolean mIsPause;
    public boolean mIsCancel;
    public Object mPauseLock = new Object();
    public final Object mLock = new Object(); // for ChangeOver
    public final Object mSendFileLock = new Object(); // for ChangeOver
    public boolean mIsChangeOver;
    public Context mCtx;
    public boolean mSupportModifyTime; // remote version flags have bit 1 set
    /**
     * Files handed to the session, and delivery callbacks received; the session-mode wait ends
     * when the two are equal.
     */
    public AtomicInteger mMsgCount = new AtomicInteger();
    public AtomicInteger mCompletedCount = new AtomicInteger();
    public ArrayList<Message> mUnsuccessfulFiles = new ArrayList<Message>();
    /**
     * Set once every file has been queued, so the listener knows the count of sent files is final.
     */
    public volatile boolean mBackupOver;
    public boolean isBothSupportDTrans;
    public ChangeOverListener mMessageListener;

    @Override
    public void onCreate(Context ctx,BRPluginHandler handler) {
        Logger.info(TAG, "onCreate");
        super.onCreate(ctx, handler);
        mCtx=ctx;
        mInternalSdDir = SDCardUtils.getInternalSdDirectory(ctx).getAbsolutePath();

        VersionInfo remoteVerInfo = CloneManagerFactory.create(
                getContext(),
                "PloneClone",
                0)
                .getVersionInfo();
        // Timestamps are attached to sent files only when remote version info exists and its flags
        // have the lowest bit set; for example flags 3 gives true and flags 2 gives false.
        mSupportModifyTime = (remoteVerInfo != null)
                && ((remoteVerInfo.getFlags() & 1) == 1);
    }

    @Override
    public Bundle onPrepare(Bundle args) {
        Logger.info(TAG, "onPrepare bundle = " + args);
        BREngineConfig engineConfig = new BREngineConfig(args.getBundle("config"));
        mIsChangeOver = "PloneClone".equals(
                engineConfig.getSource());
        Logger.info(TAG, "mIsChangeOver = " + mIsChangeOver);

        isBothSupportDTrans = CheckUtils.isSendReceiveAllSupportDTrans();
        Logger.info(TAG, "isBothSupportDTrans = " + isBothSupportDTrans);

        // Session mode needs both the PloneClone source and transfer support on both sides;
        // without that support a PloneClone source still takes the local copy path.
        mIsChangeOver = mIsChangeOver && isBothSupportDTrans;

        String backupPath = args.getString("path");
            // This scan result is the list onBackup walks, so onPrepare must run before onBackup.
            audioRecordList = AudioScanner.scan(mCtx);
        // handle if Select Activity has been launched
        if(AudioScanner.isSelectActivityLaunched()) {
            Logger.info(TAG, "SelectActivityLaunched");
            ArrayList<String> selectFolders = AudioScanner.getSelectedFolders();
            // A null or empty selection empties the list, so totalCount becomes 0 and no folder is
            // created.
            filterSelected(audioRecordList, selectFolders);
        }
        totalCount = audioRecordList.size();
        // The backup folder is made only when there is something to copy.
        if (totalCount > 0) {
            File file = new File(backupPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        Bundle result = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(result, totalCount);
        return result;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview bundle = " + bundle);
        Bundle result = new Bundle();
        // Rescans without the folder filter, so preview totals cover every scanned file and
        // overwrite any filtered list left by onPrepare.
        audioRecordList = AudioScanner.scan(mCtx);
        totalCount = audioRecordList.size();
        BRListener.ProgressConstants.Helper.putMaxCount(result, totalCount);
        ArrayList<String> allPaths = new ArrayList<>();
        long dataSize = 0L;
        if (audioRecordList != null && audioRecordList.size() > 0) {
            for (AudioInfo audioInfo : audioRecordList) {
                dataSize += audioInfo.getSize();
                allPaths.add(audioInfo.getPath());
            }
        }
        BRListener.ProgressConstants.Helper.putPreviewDataSize(result, dataSize);
        // Full paths of every scanned file, sent alongside the summed byte size.
        result.putStringArrayList("allSubItemsPath", allPaths);
        return result;
    }

    /**
     * Keeps only entries whose direct parent folder string is in the selection, so subfolders are
     * not included: with /sdcard/Music selected, /sdcard/Music/a.mp3 stays but
     * /sdcard/Music/Live/b.mp3 is removed.
     */
    private void filterSelected(List<AudioInfo> audioRecordList, ArrayList<String> selectFolders) {
        if (selectFolders == null || selectFolders.size() == 0) {
            Logger.info(TAG, "SelectActivityLaunched SelectFolder null or empty");
            audioRecordList.clear();
            return;
        }
        Logger.info(TAG, "SelectActivityLaunched filterSelected");
        if (audioRecordList == null || audioRecordList.size() <= 0) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        Iterator<AudioInfo> iterator = audioRecordList.iterator();
        while (iterator.hasNext()) {
            AudioInfo audioInfo = iterator.next();
            File file = new File(audioInfo.getPath());
            String parent = file.getParent();
            if(!selectFolders.contains(parent)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onBackup(Bundle inBundle) {
        Logger.info(TAG, "onBackup bundle = " + inBundle);
        // Nothing to do, and no progress update is sent in this case.
        if(audioRecordList==null||audioRecordList.size()==0){
            Logger.info(TAG, "no audios need to backup");
            return ;
        }
        String path = inBundle.getString("path");
        Logger.info(TAG, "onBackup path = " + path);
        if(mIsChangeOver){
            doChangeOverBackup();
        }else{
            doMBRBackup(path);
        }
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause bundle = " + bundle);
        // Only sets the flag; the worker blocks at its next file, so a file already in progress
        // finishes first.
        mIsPause = true;
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue bundle = " + bundle);
        mIsPause = false;
        // Wakes doMBRBackup waiting on mPauseLock; sendFile0 waits on mLock with a 300 ms timeout
        // and notices the cleared flag on its own.
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.info(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    /**
     * Same steps as onCancel; session-mode destroy calls it so no backup thread stays blocked.
     */
    private void cancel() {
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.info(TAG, "cancel mPauseLock.notifyAll()");
        }

        if (mIsChangeOver) {
            synchronized (mSendFileLock) {
                mSendFileLock.notifyAll();
            }
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(TAG, "onCancel bundle = " + bundle);
        mIsCancel = true;
        // Clearing pause before notifying lets a paused worker leave its wait loop and then see
        // the cancel flag.
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            Logger.info(TAG, "onCancel mPauseLock.notifyAll()");
        }

        // Wakes the session-mode wait for callbacks so it exits without waiting for the remaining
        // ones.
        if (mIsChangeOver) {
            synchronized (mSendFileLock) {
                mSendFileLock.notifyAll();
            }
        }
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Logger.info(TAG, "onDestroy bundle = " + bundle);
        return mIsChangeOver ? doChangeOverDestory() : doMBRDestory();
    }

    private void doChangeOverBackup() {
        UsvSession session = CloneManagerFactory.create(getContext(),  "PloneClone", 0).getSession();
        MessageFactory msgFactory = MessageFactory.INSTANCE;

        // Add message listener
        BRPluginHandler handler = getBRPluginHandler();
        // The listener is registered before any file is sent so no delivery callback is missed;
        // total seeds its progress maximum.
        mMessageListener = new ChangeOverListener(handler, session, totalCount);
        session.addCallback(mMessageListener);

        // Polls the connection up to three times, sleeping 5 s before each check, so sending
        // starts after 5 to 15 s and goes ahead even if the session never reports connected.
        int time = 0;
        while ((time++) < 3) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (session.isConnected()) {
                Logger.d(TAG, "messageManager.isConnected() true");
                break;
            }
            Logger.d(TAG, "messageManager.isConnected() false");
        }

        for (int i = 0; i < audioRecordList.size(); i++) {
            String filePath = audioRecordList.get(i).getPath();
            if (filePath != null)
                sendFile0(new File(filePath), session, msgFactory);
        }

        // wait for sending result
        mBackupOver = true;
        // The 5 s timeout makes the loop recheck the counts even when no notify arrives, for
        // example when the last callback lands before mBackupOver was set.
        synchronized (mSendFileLock) {
            while (!mIsCancel && mCompletedCount.get() < mMsgCount.get()) {
                Logger.d(TAG, "AudioBackupPlugin onBackup wait");
                try {
                    mSendFileLock.wait(5000);
                } catch (InterruptedException e) {
                    // Ignore
                    e.printStackTrace();
                }
            }
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // After a cancel no finish message is sent; otherwise it carries the number of files
        // queued, as a string.
        if (!mIsCancel) {
            Message sendFinishMsg = (Message) msgFactory.createMessage(3000,
                    new String[]{String.valueOf(mMsgCount.get())}, true);
            session.send(sendFinishMsg);
        }
        // wait a while when the peer lacks capability 1009
        if (session.getCapabilities() != null &&
                !session.getCapabilities().isSupported(1009)) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void doMBRBackup(String backupPath) {

        String sourceRootFolderPath = Environment.getExternalStorageDirectory().getPath();
        // each file is copied to backupPath plus its folder path relative to the storage root
        BackupManifest fileBackupWriter = new BackupManifest(backupPath);
        for (int i = 0; i < audioRecordList.size(); i++) {
            // Blocks here between files while paused; onContinue or a cancel clears the flag and
            // notifies mPauseLock.
            synchronized (mPauseLock) {
                while (true == mIsPause) {
                    try {
                        Logger.info(TAG, "on pause wait lock here");
                        mPauseLock.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }
            // Checked after the pause wait so a cancel during pause stops before the next copy.
            if (mIsCancel) {
                return;
            }

            AudioInfo audioInfo = (AudioInfo) audioRecordList.get(i);
            String audioFilePath = audioInfo.getPath();
            Logger.info(TAG, "audioFilePath = " + audioFilePath);
            try {
                File inputFile = new File(audioFilePath);
                String audioFileParentFolderPath = inputFile.getParent();
                Logger.info(TAG, "audioFileParentFolderPath = " + audioFileParentFolderPath);
                // With a storage root of /storage/emulated/0, a file
                // /storage/emulated/0/Music/a.mp3 has parent /storage/emulated/0/Music, which
                // becomes /Music, so the copy goes to backupPath plus a separator plus /Music;
                // replace drops every occurrence of the root string, not only a leading one.
                String audioFileParentFolderWithoutSdcardRootPath = audioFileParentFolderPath.replace(sourceRootFolderPath, "");
                Logger.info(TAG, "audioFileParentFolderWithoutSdcardRootPath = " + audioFileParentFolderWithoutSdcardRootPath);
                File outDir = new File(backupPath + File.separator + audioFileParentFolderWithoutSdcardRootPath);
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }
                // Copies under the same file name inside outDir.
                FileUtils.copyFileToDirectory(inputFile, outDir);

                // Only reached when the copy did not throw; the key is the source path, not the
                // path of the copy.
                fileBackupWriter.modifiedTimes.put(inputFile.getAbsolutePath(), inputFile.lastModified());
            } catch (IOException e) {
                Logger.error(TAG, "onBackup IOException " + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Logger.error(TAG, "onBackup Exception " + e.toString());
                e.printStackTrace();
            }
            // Counted even when the copy failed, so progress still reaches totalCount.
            completedCount++;
            Bundle progress = new Bundle();
            BRListener.ProgressConstants.Helper.putMaxCount(progress, totalCount);
            BRListener.ProgressConstants.Helper.putCompletedCount(progress, completedCount);
            getBRPluginHandler().updateProgress(progress);
        }
        fileBackupWriter.close();
    }

    private Bundle doMBRDestory() {
        Bundle bundle = new Bundle();
        // Result code 3 when canceled, else 1, together with the local counts.
        BRListener.ProgressConstants.Helper.putBRResult(bundle, mIsCancel ? 3 : 1);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, totalCount);
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completedCount);
        // Resetting the counts, the list and the selection flag lets a later run start from a
        // fresh scan.
        totalCount = 0;
        completedCount = 0;
        audioRecordList.clear();
        AudioScanner.setSelectActivityLaunched(false);
        return bundle;
    }


    private Bundle doChangeOverDestory() {
        Bundle bundle = new Bundle();
        int count = mMsgCount.get();
        int completed = mCompletedCount.get();
        int failedCount = mUnsuccessfulFiles.size();
        // Failures are taken off the completed count: 10 sent, 10 callbacks and 2 failures give
        // result 2 with 8 completed; with no failures, 9 of 10 callbacks also gives 2, and 10 of
        // 10 gives 1.
        if (failedCount > 0) {
            BRListener.ProgressConstants.Helper.putBRResult(bundle, 2);
            BRListener.ProgressConstants.Helper.putMaxCount(bundle, count);
            BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completed - failedCount);
        } else {
            BRListener.ProgressConstants.Helper.putBRResult(bundle, completed == count ?
                    1 : 2);
            BRListener.ProgressConstants.Helper.putMaxCount(bundle, count);
            BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completed);
        }

        // Wakes any thread still waiting on the pause or send locks before the listener is
        // detached.
        cancel();
        if (mMessageListener != null) {
            CloneManagerFactory.create(getContext(),  "PloneClone", 0)
                    .getSession()
                    .removeCallback(mMessageListener);
        }
        AudioScanner.setSelectActivityLaunched(false);
        return bundle;
    }

    private void sendFile0(File file, UsvSession session, MessageFactory msgFactory) {
        // Directories are walked recursively; an empty or unlistable one sends nothing.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    sendFile0(f, session, msgFactory);
                }
            }
        } else {
            // Missing files are skipped and never counted in mMsgCount.
            if (file.exists()) {
                if (mIsCancel) {
                    return;
                }
                // While paused, polls every 300 ms for resume or cancel instead of relying on a
                // notify.
                synchronized (mLock) {
                    while (mIsPause) {
                        if (mIsCancel) {
                            return;
                        }
                        try {
                            mLock.wait(300);
                        } catch (InterruptedException e) {
                            // Ignore
                        }
                    }
                }
                // Incremented before the send so a fast callback never finds mCompletedCount ahead
                // of mMsgCount.
                mMsgCount.getAndIncrement();
                // The TAG and source 4 set here are what the listener filters callbacks on.
                FileMessage fileMessage = msgFactory.createFileMessage(file, file.getAbsolutePath(), 4, true, TAG);
                if (mSupportModifyTime) {
                    // Whole seconds, truncated: a lastModified of 12345 ms becomes "12".
                    fileMessage.putExtra("last_modify_time", Long.toString(file.lastModified() / 1000));
                }
                session.send((Message) fileMessage);
            }
        }
    }

    /**
     * Receives session callbacks for files this plugin sent and turns them into progress updates
     * and the end-of-backup signal.
     */
    public final class ChangeOverListener extends ClientCallbackAdapter {
        public final BRPluginHandler handler;
        public final UsvSession session;
        public final int total;
        /**
         * Starts at 0, so the first callback always sends a count message, since mMsgCount is
         * already at least 1 by then.
         */
        public int lastMaxCount;

        public ChangeOverListener(BRPluginHandler handler, UsvSession session, int total) {
            this.handler = handler;
            this.session = session;
            this.total = total;
        }

        @Override
        public void onMessage(Message message) {
            // Ignores messages from other senders; only ones tagged with this plugin's TAG are
            // counted.
            if (!AudioBackupPlugin.TAG.equals(message.getTag())) {
                return;
            }
            if (message instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) message;
                // Only file messages with source 4, the value sendFile0 uses, count as completed,
                // whether or not they succeeded.
                if (fileMessage.getSource() == 4) {
                    Logger.info(TAG, "onMessageSent : " + fileMessage.getFile().getAbsolutePath());
                    Bundle result = new Bundle();
                    int completed = mCompletedCount.incrementAndGet();
                    // The maximum grows past the scanned total when directories expand into more
                    // files: total 5 with 7 queued reports 7.
                    int max = Math.max(total, mMsgCount.get());
                    BRListener.ProgressConstants.Helper.putCompletedCount(result, completed);
                    BRListener.ProgressConstants.Helper.putMaxCount(result, max);
                    handler.updateProgress(result);

                    // Notify sender when receiving count changed
                    if (max != lastMaxCount) {
                        lastMaxCount = max;
                        Message countMsg = (Message) MessageFactory.INSTANCE.createMessage(
                                3002,
                                new String[]{completed + "", max + ""},
                                true);
                        session.send(countMsg);
                    }

                    if (!fileMessage.isSuccess()) {
                        Logger.d(AudioBackupPlugin.TAG, "isSendSuccess fail: " + fileMessage);
                        mUnsuccessfulFiles.add(fileMessage);
                    }

                    // Both conditions are needed, because the counts can be equal for a moment
                    // while files are still being queued, before mBackupOver is set.
                    if (mBackupOver && mCompletedCount.get() == mMsgCount.get()) {
                        ChangeOverRecord.markPluginDone(AudioBackupPlugin.this.getContext(), String.valueOf(818008));
                        // Update Item Count
                        int number = mMsgCount.get();
                        Bundle progress = new Bundle();
                        BRListener.ProgressConstants.Helper.putCompletedCount(progress, number);
                        BRListener.ProgressConstants.Helper.putMaxCount(progress, number);
                        handler.updateProgress(progress);
                        session.removeCallback(this);
                        synchronized (mSendFileLock) {
                            // Wakes doChangeOverBackup's wait so it moves on to the finish message
                            // without waiting out its timeout.
                            mSendFileLock.notify();
                        }
                    }
                }
            }
            // Passed on to the adapter for every message, including ignored ones.
            super.onMessage(message);
        }
    }

}
