/*
 * Restores backed-up audio files in one of two modes, chosen in onPrepare. If the engine config
 * source matches the clone source string and both ends support direct transfer, files arrive over
 * a session. In that mode MessageListener counts each received music FileMessage and tracks totals
 * from command messages, while onRestore blocks on mLock until a completion command, onCancel or
 * the destroy path sets mCompleted. Otherwise doMBRRestore copies the files under the backup path
 * into external storage, checking the pause and cancel flags before each file and reporting
 * progress after each copy. onDestroy picks the matching summary builder, which returns a result
 * code with the max and completed counts.
 */
package com.ixlalor.oneplus.plugins.audios;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import backup.core.clone.filter.FilterChain;
import backup.core.clone.filter.ProgressInfo;
import backup.core.clone.filter.Filter;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.CommandMessage;
import com.coloros.changeover.msg.FileMessage;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import common.base.transfer.version.VersionInfo;
import clone.core.common.util.FileCollector;
import com.oplus.backuprestore.common.utils.Logger;
import clone.core.common.util.MediaScanHelper;
import clone.core.common.util.FileTimeRecord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants;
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

public class AudioRestorePlugin extends RestorePlugin
{
    public static final String TAG = "AudioRestorePlugin";

    public Context context;
    /**
     * Number of files in the backup folder, counted recursively by onPrepare for local restore;
     * doMBRDestroy compares it with completedCount and then resets it to 0.
     */
    public int totalCount;
    /**
     * Files copied so far in local restore, incremented once per successful copy and reset to 0 in
     * doMBRDestroy.
     */
    public int completedCount;
    /**
     * Set by onPause. doMBRRestore waits on mLock while this is true, and onContinue or onCancel
     * clears it and wakes the waiter.
     */
    public boolean mIsPause;
    public boolean mIsCancel;
    /**
     * Monitor shared by the pause wait in doMBRRestore and the completion wait in onRestore. Every
     * notify on it is issued inside a synchronized block, as wait/notify require.
     */
    public Object mLock = new Object();
    public String mInternalSdDir;
    /**
     * Top-level entries of the backup folder, listed in onPrepare. A null or empty array makes
     * doMBRRestore return at once.
     */
    public File[] fileArr;

    /**
     * True only when the source matches and both ends support direct transfer. It selects the
     * branch in onRestore and onDestroy.
     */
    public boolean mIsChangeOver;
    public boolean isBothSupportDTrans;
    public MessageListener mMessageListener;
    /**
     * Written from the message callback, onCancel and cancel(), and read by onRestore's loop, so
     * it is volatile.
     */
    public volatile boolean mCompleted;
    /**
     * Atomic because the message callback increments it and the destroy path reads it.
     */
    public AtomicInteger mCompletedCount = new AtomicInteger();
    /**
     * Reset to -1 in onCreate. The file-message handler sends it as the max count whenever it is
     * nonzero.
     */
    public int mTotalCount = -1;
    /**
     * Total reported by the sender through command messages. It stays -1 if none arrived, which
     * doChangeOverDestroy reports as result 2.
     */
    public int mMsgTotalCount = -1;

    /**
     * Paths of files received in change-over mode. They are handed to the media scanner at destroy
     * and cleared in onPrepare.
     */
    public List<File> mChangeOverRestoredfiles = new ArrayList<>();

    public static final Gson GSON = new Gson();



    @Override
    public void onCreate(Context context, BRPluginHandler pluginHandler)
    {
        super.onCreate(context, pluginHandler);
        Logger.info(TAG, "onCreate");

        this.context = context;
        mInternalSdDir = SDCardUtils.getInternalSdDirectory(context).getAbsolutePath();
        // Counters are reset here so that a reused instance starts each run with fresh progress
        // state.
        mCompletedCount = new AtomicInteger();
        mTotalCount = -1;
        mCompleted = false;
        mMsgTotalCount = -1;
        CloneHelper cloneHelper = CloneManagerFactory.create(getContext(), "PloneClone", 1);

        final UsvSession session = cloneHelper.getSession();
        mMessageListener = new MessageListener();
        // The listener is registered at creation so that messages sent before onRestore starts
        // waiting are still counted.
        session.addCallback(mMessageListener);

        final VersionInfo version = cloneHelper.getVersionInfo();
        // Only bit 1 of the flags matters. For example, flags 3 gives 3 & 1 = 1 and the filter is
        // installed, while flags 2 gives 0 and it is skipped.
        if (version != null && (version.getFlags() & 1) == 1)
        {
            // replace any filter already registered under the same name
            FilterChain filterChain = cloneHelper.getConnection().getFilterChain();
            Filter filter = new Filter(2);
            if (filterChain.contains(filter.getName()))
            {
                filterChain.remove(filter);
            }
            filterChain.add(filter.getName(), filter);
        }
    }

    @Override
    public void onContinue(Bundle bundle)
    {
        Logger.info(TAG, "onContinue bundle = " + bundle);
        // The flag is cleared before notifyAll, so the woken copy loop re-checks its while
        // condition, sees false and continues instead of waiting again.
        mIsPause = false;
        synchronized(mLock)
        {
            mLock.notifyAll();
            Logger.info(TAG, "onContinue mLock.notifyAll()");
        }
    }

    @Override
    public void onPause(Bundle bundle)
    {
        Logger.info(TAG, "onPause bundle = " + bundle);
        // Only the flag is set. The copy loop pauses at its next per-file check, so a copy already
        // in progress finishes first.
        mIsPause = true;
    }

    @Override
    public Bundle onPreview(Bundle bundle)
    {
        Logger.info(TAG, "onPreview bundle = " + bundle);
        // Preview returns the same max count that prepare computes.
        return onPrepare(bundle);
    }

    @Override
    public Bundle onPrepare(Bundle bundle)
    {
        Logger.info(TAG, "onPrepare bundle = " + bundle);
        BREngineConfig config = new BREngineConfig(bundle.getBundle("config"));
        mIsChangeOver = "PloneClone".equals(config.getSource());
        Logger.info(TAG, "mIsChangeOver = " + mIsChangeOver);
        isBothSupportDTrans = CheckUtils.isSendReceiveAllSupportDTrans();
        Logger.info(TAG, "isBothSupportDTrans = " + isBothSupportDTrans);
        // Change-over needs both the matching source and direct-transfer support on both ends.
        // Either one failing falls back to a local folder restore.
        mIsChangeOver = mIsChangeOver && isBothSupportDTrans;
        if (!mIsChangeOver)
        {
            String backupFilePath = bundle.getString("path");
            Logger.info(TAG, "backupFilePath = " + backupFilePath);
            File audioFolder = new File(backupFilePath);
            fileArr = audioFolder.listFiles();
            if (fileArr == null || fileArr.length == 0)
            {
                totalCount = 0;
            }
            else
            {
                // Subfolders are counted by their contents. For example, a.mp3 plus a folder x
                // holding b.mp3 and c.mp3 gives totalCount 3.
                totalCount = getFileNum(audioFolder);
            }
            Logger.info(TAG, "totalCount = " + totalCount);
        }
        else
        {
            // In change-over mode totalCount is not recomputed, so the max count below carries
            // whatever value the field currently holds.
            mChangeOverRestoredfiles.clear();
        }
        Bundle result = new Bundle();
        ProgressConstants.Helper.putMaxCount(result, totalCount);
        return result;
    }

    @Override
    public void onRestore(Bundle bundle)
    {
        Logger.info(TAG, "onRestore bundle = " + bundle);
        if (mIsChangeOver)
        {

            // mCompleted is set by the completion command, by cancel() during destroy or by
            // onCancel. Each of these notifies under mLock.
            synchronized (mLock)
            {
                while (!mCompleted)
                {
                    try
                    {
                        // An interrupt is swallowed, and the loop re-checks mCompleted, so only
                        // one of those three paths ends the wait.
                        mLock.wait();
                    }
                    catch (InterruptedException e)
                    {

                    }
                }

            }
        }
        else
        {
            doMBRRestore(bundle);
        }

    }
    /**
     * Runs on the session's callback. It turns received files and command messages into progress
     * updates and signals completion to onRestore.
     */
    public class MessageListener extends ClientCallbackAdapter
    {
        @Override
        public void onMessageReceive(Message message)
        {
            if (message instanceof FileMessage)
            {
                Logger.info(TAG, "onMessageReceive");
                FileMessage fileMessage = (FileMessage) message;
                // Only file messages whose source is 4 are counted and recorded. Others are
                // ignored.
                if (fileMessage.getSource() == 4)
                {
                    Logger.info(TAG, "onMessageReceive FileMessage.SOURCE_MUSIC_FILE");
                    Bundle data = new Bundle();
                    // incrementAndGet returns the new count, so the third file received reports
                    // completed 3.
                    ProgressConstants.Helper.putCompletedCount(data,
                            mCompletedCount.incrementAndGet());
                    if (mTotalCount != 0)
                    {
                        ProgressConstants.Helper.putMaxCount(data, mTotalCount);
                    }
                    getBRPluginHandler().updateProgress(data);

                    // The received path is kept so doChangeOverDestroy can pass it to the media
                    // scanner.
                    mChangeOverRestoredfiles.add(new File(fileMessage.getPath()));

                }
            }
            else if (message instanceof CommandMessage)
            {
                CommandMessage commandMessage = (CommandMessage) message;
                int command = commandMessage.getCommand();
                String[] args = commandMessage.getArgs();
                switch (command)
                {
                    case 3001:
                    {
                        Logger.info(TAG, "onMessageReceive CommandMessage.OP_AUDIO_START");
                    }
                    break;

                    case 3002:
                    {
                        Logger.info(TAG, "onMessageReceive CommandMessage.OP_AUDIO_PROGRESS");
                        int count = 0;
                        int moudleId = -1;
                        // The module id comes from args[2]. When it is missing or not numeric it
                        // defaults to 818008, so the message is then handled as this plugin's.
                        if (args.length > 2)
                        {
                            String moudleIdStr = args[2];
                            try
                            {
                                moudleId = Integer.parseInt(moudleIdStr);
                            }
                            catch (NumberFormatException e)
                            {
                                int temp = 818008;
                                moudleId = temp;
                            }
                        }
                        else
                        {
                            int temp = 818008;
                            moudleId = temp;
                        }
                        // The count comes from args[1]. An empty count returns without any
                        // progress update.
                        String countStr = args[1];
                        if (countStr == null || countStr.isEmpty())
                        {
                            return;
                        }
                        try
                        {
                            count = Integer.parseInt(countStr);
                        }
                        catch (NumberFormatException e)
                        {
                            count = 0;
                        }
                        if (moudleId == 818008)
                        {
                            Bundle data = new Bundle();
                            // A count of 0 sends an empty bundle. For example, args {"", "12",
                            // "818008"} stores mMsgTotalCount 12 and sends completed -1 with max
                            // 12.
                            if (count != 0)
                            {
                                mMsgTotalCount = count;
                                ProgressConstants.Helper.putCompletedCount(data, -1);
                                ProgressConstants.Helper.putMaxCount(data, count);
                            }
                            getBRPluginHandler().updateProgress(data);
                        }

                    }

                    break;

                    case 3000:
                    {
                        Logger.info(TAG, "onMessageReceive CommandMessage.OP_AUDIO_COMPELETED");

                        int moudleId = -1;
                        // For the command logged as completed, the module id is in args[1] and the
                        // total is in args[0].
                        if (args.length > 1)
                        {
                            String moudleIdStr = args[1];
                            try
                            {
                                moudleId = Integer.parseInt(moudleIdStr);
                            }
                            catch (NumberFormatException e)
                            {
                                int temp = 818008;
                                moudleId = temp;
                            }
                        }
                        else
                        {
                            int temp = 818008;
                            moudleId = temp;
                        }
                        if (moudleId == 818008)
                        {

                            try
                            {
                                // If args[0] does not parse, mMsgTotalCount keeps its earlier
                                // value and mCompletedCount is not forced to it.
                                mMsgTotalCount = Integer.parseInt(args[0]);
                                mCompletedCount.set(mMsgTotalCount);
                            }
                            catch (NumberFormatException e)
                            {
                            }
                            Bundle data = new Bundle();
                            // For example, args {"20"} defaults the module id, sets both counts to
                            // 20 and reports 20 of 20.
                            ProgressConstants.Helper.putCompletedCount(data, mMsgTotalCount);
                            if (mMsgTotalCount != 0)
                            {
                                ProgressConstants.Helper.putMaxCount(data, mMsgTotalCount);
                            }

                            getBRPluginHandler().updateProgress(data);

                            synchronized (mLock)
                            {
                                // This releases onRestore, which is waiting on mLock in
                                // change-over mode.
                                mCompleted = true;
                                mLock.notify();
                            }
                        }

                    }
                    break;
                    case 22:
                    {
                        Logger.info(TAG, "onMessageReceive CommandMessage.CONFIRM_REMAIN_TIME");
                        // Remaining-time updates are ignored once the transfer has completed.
                        if (mCompleted)
                        {
                            return;
                        }
                        if (args.length > 2)
                        {
                            String countStr = args[2];
                            Logger.info(TAG, "onMessageReceive CommandMessage.CONFIRM_REMAIN_TIME countStr = " + countStr);
                            // args[2] holds a JSON map from module key to ProgressInfo. The
                            // TypeToken keeps the generic map type for Gson.
                            java.lang.reflect.Type type = new TypeToken<HashMap<String, ProgressInfo>>()
                            {
                            }.getType();
                            Map<String, ProgressInfo> map = (Map<String, ProgressInfo>) GSON.fromJson(countStr, type);
                            // Map keys are strings, so the module id is looked up by its decimal
                            // text.
                            String dataKey = String.valueOf(818008);
                            ProgressInfo data = map.get(dataKey);
                            if (data != null)
                            {
                                Bundle result = new Bundle();
                                ProgressConstants.Helper.putCompletedCount(result, data.getCompletedCount());
                                ProgressConstants.Helper.putMaxCount(result, data.getMaxCount());
                                getBRPluginHandler().updateProgress(result);
                            }
                            else
                            {
                                Logger.error(TAG, "data == null");
                            }
                        }
                    }
                    break;

                }
            }

        }
    }

    private Bundle doChangeOverDestroy(Bundle bundle)
    {
        // Received files are scanned first so they show up in the media store.
        MediaScanHelper.getInstance(context).scanFiles(mChangeOverRestoredfiles, null);
        Bundle result = new Bundle();
        int completedCount = mCompletedCount.get();
        int maxCount = mMsgTotalCount;
        Logger.info(TAG, "completedCount = " + completedCount + ", maxCount = " + maxCount);
        // The result is 1 when completed is at least the reported total and 2 otherwise. For
        // example, 18 of 20 gives 2, and a total still at -1 gives 2.
        if (mMsgTotalCount >= 0)
        {
            int detail = 1;
            if (completedCount < maxCount)
            {
                detail = 2;
            }
            ProgressConstants.Helper.putBRResult(result, detail);
        }
        else
        {
            ProgressConstants.Helper.putBRResult(result, 2);
        }
        ProgressConstants.Helper.putMaxCount(result, maxCount);
        ProgressConstants.Helper.putCompletedCount(result, completedCount);
        Logger.d(TAG, "onDestroy:" + result);

        if (mMessageListener != null)
        {
            // A helper is obtained from the factory with the same arguments as in onCreate, and
            // the listener is removed from its session.
            CloneHelper cloneManager = CloneManagerFactory.create(getContext(), "PloneClone", 1);
            UsvSession session = cloneManager.getSession();
            session.removeCallback(mMessageListener);
        }
        // Marks completion and notifies, so an onRestore still waiting returns.
        cancel();
        return result;
    }

    private Bundle doMBRDestroy()
    {
        Bundle result = new Bundle();
        int resultCode = 1;
        // Result is 3 after a cancel, 2 when fewer files were restored than counted, and 1
        // otherwise. Counts are reported before being reset for a later run.
        if (mIsCancel)
        {
            resultCode = 3;
        }
        else if (completedCount < totalCount)
        {
            resultCode = 2;
        }
        ProgressConstants.Helper.putBRResult(result, resultCode);
        ProgressConstants.Helper.putMaxCount(result, totalCount);
        ProgressConstants.Helper.putCompletedCount(result, completedCount);

        totalCount = 0;
        completedCount = 0;
        fileArr = null;

        return result;
    }

    private void doMBRRestore(Bundle bundle)
    {
        String backupFilePath = bundle.getString("path");
        Logger.info(TAG, "onRestore backupFilePath = " + backupFilePath);
        // Restored files are placed under the external storage root, keeping their path relative
        // to the backup folder.
        String targetAudioFolder = Environment.getExternalStorageDirectory().getPath();
        if (fileArr == null || fileArr.length == 0)
        {
            return;
        }
        // Original modification times are keyed by destination absolute path, so they can be
        // looked up after each copy.
        Map<String, Long> audioFileLastModifiedTimeMap = new FileTimeRecord(backupFilePath)
                .getTimeMap();
        List<File> restoredAudios = new ArrayList<File>();
        for (int i = 0; i < fileArr.length; i++)
        {
            try
            {
                File file = fileArr[i];
                List<File> audioList = new ArrayList<File>();
                FileCollector.collectFiles(file, audioList);

                for (int j = 0; j < audioList.size(); j++)
                {
                    // Pause is checked before every file, and cancel right after it.
                    synchronized (mLock)
                    {
                        while (mIsPause)
                        {
                            try
                            {
                                Logger.info(TAG, "on pause wait lock here");
                                mLock.wait();
                            }
                            catch (InterruptedException e)
                            {
                            }
                        }
                    }
                    if (mIsCancel)
                    {
                        // Returning here also skips the media scan of files already copied.
                        return;
                    }

                    File sourceFile = audioList.get(j);

                    // For example, backup path /b/audio and source /b/audio/Music/x.mp3 give
                    // /Music/x.mp3, and the destination becomes the storage root plus
                    // /Music/x.mp3.
                    String interPath = sourceFile.getPath().replace(backupFilePath, "");
                    File destFile = new File(targetAudioFolder, interPath);
                    if (!destFile.exists())
                    {
                        // Parent folders are created before the empty destination file.
                        com.oplus.backuprestore.common.utils.FileUtils.ensureDirectory(destFile.getParentFile());
                        destFile.createNewFile();
                    }
                    try
                    {
                        FileUtils.copyFile(sourceFile, destFile);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A failed copy is not counted, not scanned and gets no time stamp.
                        continue;
                    }
                    restoredAudios.add(destFile);

                    if (audioFileLastModifiedTimeMap != null)
                    {
                        Long lastModifiedTime = audioFileLastModifiedTimeMap.get(destFile
                                .getAbsolutePath());
                        if (lastModifiedTime != null)
                        {
                            // The original modification time is restored only when the record has
                            // an entry for this destination.
                            destFile.setLastModified(lastModifiedTime);
                        }
                    }
                    // Progress is sent after every copied file, with max set to the count from
                    // onPrepare.
                    completedCount += 1;
                    Bundle result = new Bundle();
                    ProgressConstants.Helper.putMaxCount(result, totalCount);
                    ProgressConstants.Helper.putCompletedCount(result, completedCount);
                    getBRPluginHandler().updateProgress(result);

                }

            }
            catch (IOException e)
            {
                // An IOException from creating a destination file ends the rest of this top-level
                // entry, and the loop moves on to the next entry.
                e.printStackTrace();
            }
        }
        // Copied files are scanned once at the end, and only if at least one copy succeeded.
        if (restoredAudios.size() > 0)
        {
            MediaScanHelper.getInstance(context).scanFiles(restoredAudios, null);
        }
    }

    private void cancel()
    {
        synchronized (mLock)
        {
            // Called from the destroy path, so a wait in onRestore cannot outlive the plugin.
            mCompleted = true;
            mLock.notify();
        }
    }

    @Override
    public Bundle onDestroy(Bundle bundle)
    {
        Logger.info(TAG, "onDestroy bundle = " + bundle);
        // The mode chosen in onPrepare decides which summary is built.
        if (mIsChangeOver)
        {
            return doChangeOverDestroy(bundle);
        }
        else
        {
            return doMBRDestroy();
        }

    }

    @Override
    public void onCancel(Bundle bundle)
    {
        Logger.info(TAG, "onCancel bundle = " + bundle);
        // All three flags are set so that both waits end: the copy loop leaves its pause and
        // returns on cancel, and onRestore's loop exits.
        mIsCancel = true;
        mIsPause = false;
        mCompleted = true;
        synchronized(mLock)
        {
            mLock.notifyAll();
            Logger.info(TAG, "onCancel mLock.notifyAll()");
        }
    }

    /**
     * Counts non-directory entries recursively. Each directory adds the count of its contents
     * rather than itself.
     */
    public static int getFileNum(File folder)
    {
        File[] files = folder.listFiles();
        int count = 0;
        for (File file : files)
        {
            count++;
            if (file.isDirectory())
            {
                // The increment above is undone for a directory, so only its contents are counted.
                count--;
                File subFolder = new File(file.getAbsolutePath());
                int num = getFileNum(subFolder);
                count = count + num;
            }
        }
        return count;
    }
}
