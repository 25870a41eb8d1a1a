/*
 * Backs up chosen storage folders by sending each file under the internal storage root as a file
 * message over a session, then counting acknowledgements to report progress and a final result.
 * onPreview scans and builds the folder list with sizes, counts, icons and default selection.
 * onPrepare rescans, narrows counts to items chosen in the selection screen and copies them into a
 * per-folder countdown map. onBackup groups the chosen items by type, sends files recursively,
 * then waits until acknowledgements catch up. SendListener counts acknowledgements, marks finished
 * folders and, once all are in, marks the plugin done and wakes onBackup; pause, continue and
 * cancel flip volatile flags and notify the two locks.
 */
package com.ixlalor.changeover.plugin.storagefiles;

import android.content.Context;
import android.os.Bundle;

import app.apk.info.parse.record.ApkRecordHandler;
import app.core.common.log.LogInitializer;
import com.oplus.backuprestore.common.utils.Logger;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import app.core.transfer.files.FileScanner;
import app.core.transfer.files.SelectionState;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.FileMessage;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.UsvSession;
import app.core.transfer.util.ChangeOverRecord;
import app.core.transfer.util.ClientIdInitializer;
import common.base.transfer.version.VersionInfo;

import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants;
import com.ixlalor.backuprestore.R;
import com.ixlalor.backuprestore.utils.SDCardUtils;
import com.ixlalor.oneplus.utils.CheckUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plugin to backup data of this plugin.<br>
 * <br>
 * The plugin to do the main work for backing up the data.<br>
 * <br>
 */
public class FilesBackupPlugin extends BackupPlugin {

    // Tag
    public static final String TAG = "FilesBackupPlugin";

    // Cancelled?
    public volatile boolean mCancel;

    // Isolated paused?
    public volatile boolean mPause;

    // The lock for pause
    public final Object mLock = new Object();

    // The lock for send file
    public final Object mSendFileLock = new Object();

    // The amount of messages
    public AtomicInteger mMsgCount = new AtomicInteger();

    // The number of messages sent
    public AtomicInteger mCompletedCount = new AtomicInteger();


    // Each of folders:["DCIM", "Movies"], selected items to backup, add in onBackup
    public ArrayList<String> mSelectedFiles = new ArrayList<String>();


    /*
     * The total number of files in internal and Sd card corresponding selected items to backup.
     * key:folder, value:count
     */
    // ["DCIM"->33, "Movies"->44]
    public HashMap<String, AtomicInteger> mFilesCount;
    // decrease the count of files while files sent success,check folder is success while zero.
    public HashMap<String, AtomicInteger> mFilesCountMap = new HashMap<String, AtomicInteger>();

    // folder -> size, selected files {"DCIM"->123456789, "Movies"->987654321}
    public HashMap<String, AtomicLong> mFilesLength;

    // Root of internal SD card
    public String mInternalSdDir;

    // To save the unsuccessful file
    public ArrayList<Message> mUnsuccessfulFiles = new ArrayList<Message>();

    // Backup is over, send all files
    public volatile boolean mBackupOver;

    // Message Listener
    public SendListener mMessageListener;

    // If support modify time
    public boolean mSupportModifyTime ;

    /**
     * Per-type file totals filled in onBackup: index 0 for items sent with tag 818093, 1 for
     * 818094 and 2 for the rest. SendListener reads them as the progress maximum in per-type mode.
     */
    public int[] totaltCount =new int[3];
    /**
     * Per-type acknowledgement counters, each bumped through CompletedCountByType when a file of
     * that tag is acknowledged.
     */
    public AtomicInteger mDownloadCount = new AtomicInteger();
    public AtomicInteger mDocumentCount = new AtomicInteger();
    public AtomicInteger mAppDataCount = new AtomicInteger();

    /**
     * Item names stripped of their prefix and bucketed by prefix in onBackup; they are sent only
     * when per-type transfer is supported.
     */
    public ArrayList<String> mAppdataFiles = new ArrayList<String>();
    public ArrayList<String> mDownloadFiles = new ArrayList<String>();
    public ArrayList<String> mDocumentFiles = new ArrayList<String>();
    /**
     * Maps a message tag to its counter: 818093 and 818094 have their own, and any other tag,
     * 818092 included, falls to the app data counter. Returns the value after incrementing.
     */
    private int CompletedCountByType(String type){
        if (type.equals("818093")){
            return mDownloadCount.incrementAndGet();
        }else if (type.equals("818094")){
            return mDocumentCount.incrementAndGet();
        }else {
            return mAppDataCount.incrementAndGet();
        }
    }

    /**
     * Same tag-to-slot mapping as CompletedCountByType, so the completed count and the total for a
     * tag always come from the same index.
     */
    private int getMaxCountByType(String type){
        if (type.equals("818093")){
            return totaltCount[0];
        }else if (type.equals("818094")){
            return totaltCount[1];
        }else {
            return totaltCount[2];
        }
    }


    /**
     * Cancel this backup task.<br>
     */
    private void cancel() {
        // Set before notifying, so a woken thread already sees the cancellation when it rechecks
        // its loop condition.
        mCancel = true;
        synchronized (mLock) {
            mPause = false;
            mLock.notifyAll();
        }
        // Wakes onBackup's acknowledgement wait so it rechecks mCancel at once instead of waiting
        // out its 5 s timeout.
        synchronized (mSendFileLock) {
            mSendFileLock.notifyAll();
        }
    }

    @Override
    public void onCreate(Context serviceContext, BRPluginHandler pluginHandler) {
        super.onCreate(serviceContext, pluginHandler);
        Logger.d(TAG, "onCreate" + new Throwable());
        VersionInfo mVersionInfo = CloneManagerFactory.create(getContext(), "PloneClone", 0).getVersionInfo();
        // Bit 1 of the version flags decides whether each file message carries its last
        // modification time; a null version info means it does not.
        mSupportModifyTime = mVersionInfo != null && (mVersionInfo.getFlags() & 1) == 1;
        // Root used to resolve selected names into files and, in SendListener, to strip file paths
        // back to folder keys.
        mInternalSdDir = SDCardUtils.getInternalSdDirectory(serviceContext).getAbsolutePath();
    }

    @Override
    public Bundle onDestroy(Bundle result) {
        Logger.d(TAG, "onDestroy");
        // Result state is 2 whenever any acknowledged file reported failure, with completed
        // reduced by the failures; otherwise it is 1 only if every queued message was
        // acknowledged. Example: 10 queued, 10 acknowledged, 2 failed gives completed 8 and state
        // 2.
        Bundle brResult = new Bundle();
        int totalCount = mMsgCount.get();
        int sentCount = mCompletedCount.get();
        int sendFailCount = mUnsuccessfulFiles.size();
        if (sendFailCount > 0) {
            ProgressConstants.Helper.putBRResult(brResult, 2);
            ProgressConstants.Helper.putMaxCount(brResult, totalCount);
            ProgressConstants.Helper.putCompletedCount(brResult, sentCount - sendFailCount);
        } else {
            ProgressConstants.Helper.putBRResult(brResult, sentCount == totalCount ?
                    1 : 2);
            ProgressConstants.Helper.putMaxCount(brResult, totalCount);
            ProgressConstants.Helper.putCompletedCount(brResult, sentCount);
        }
        Logger.info(TAG, "FilesBackupPlugin onDestroy " + result);
        // Cancelling after the result is built wakes any thread still paused or waiting, so they
        // stop.
        cancel();
        // The listener is null when onBackup never ran, so there is nothing to unregister.
        if (mMessageListener != null) {
            UsvSession messageManager = CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession();
            messageManager.removeCallback(mMessageListener);
        }
        // Clearing the flag means a later onPrepare keeps every scanned folder unless the
        // selection screen is launched again.
        SelectionState.setLaunched(false);
        return brResult;
    }

    @Override
    public void onPause(Bundle arg0) {
        Logger.d(TAG, "onPause");
        // Set without the lock: sendFile0 reads this volatile flag before its next file and waits
        // while it stays true.
        mPause = true;
    }

    @Override
    public void onContinue(Bundle arg0) {
        Logger.d(TAG, "onContinue");
        // Cleared under mLock and notified so threads in the 300 ms pause wait resume without
        // delay.
        synchronized (mLock) {
            mPause = false;
            mLock.notifyAll();
        }
    }

    @Override
    public Bundle onPrepare(Bundle param) {
        Logger.d(TAG, "onPrepare");
        Logger.info(TAG, "FilesBackupPlugin onPrepare " + param);
        // Flags start cleared for each prepare; a leftover cancel would otherwise make sendFile0
        // skip every file.
        mCancel = false;
        mPause = false;
        mBackupOver = false;
        FileScanner.INSTANCE.scan(getContext());
        mFilesCount = FileScanner.INSTANCE.getFileCounts();
        if (mFilesCount != null) {
            Logger.d(TAG,"mFilesCount SIZE1 = " + mFilesCount.size());
            // Counts are narrowed only when the selection screen was launched; a null or empty
            // selection keeps every scanned folder.
            if (SelectionState.isLaunched()) {
                Logger.d(TAG,"SelectActivityLaunched");
                ArrayList<String> selectedFolder = SelectionState.getSelectedItems();
                if (selectedFolder != null && selectedFolder.size() > 0) {
                    Iterator<Map.Entry<String, AtomicInteger>> fileCountItor = mFilesCount.entrySet().iterator();
                    while (fileCountItor.hasNext()) {
                        Map.Entry<String, AtomicInteger> fileCount = fileCountItor.next();
                        if (!selectedFolder.contains(fileCount.getKey())) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException while walking the entry set.
                            fileCountItor.remove();
                        }
                    }
                }
            }
            Logger.d(TAG,"mFilesCount SIZE2 = " + mFilesCount.size());

            // The sum of file counts over the kept folders becomes the prepare maximum, and each
            // folder's count is copied into mFilesCountMap as a separate counter for SendListener
            // to decrement. Example: DCIM 33 and Movies 44 give a maximum of 77.
            int count = 0;
            Iterator<Map.Entry<String , AtomicInteger>> files = mFilesCount.entrySet().iterator();
            while (files.hasNext()) {
                Map.Entry<String, AtomicInteger> entry = files.next();
                AtomicInteger t = entry.getValue();
                count += t != null ? t.get() : 0;
                mFilesCountMap.put(entry.getKey(), new AtomicInteger(t.get()));
            }
            ProgressConstants.Helper.putMaxCount(param, count);
        } else {
            Logger.d(TAG,"mFilesCount == null");
            // With no scan result the maximum is 0 and the countdown map stays as it is.
            ProgressConstants.Helper.putMaxCount(param, 0);
        }
        Logger.info(TAG, "FilesBackupPlugin onPrepare end" + param);
        return param;
    }

    @Override
    public Bundle onPreview(Bundle param) {
        Logger.d(TAG, "onPreview");
        Logger.info(TAG, "FilesBackupPlugin onPreview " + param);
        Context context = getContext();
        Bundle preview = new Bundle();
        FileScanner fileScanner = FileScanner.INSTANCE;
        // find files
        fileScanner.scan(context);
        // A null size map ends the preview with an empty bundle, so no data size, list or maximum
        // is set.
        mFilesLength = fileScanner.getFileSizes();
        if (mFilesLength == null) {
            Logger.w(TAG, "scan files is null!!!");
            return preview;
        }
        List<String> folders = fileScanner.getPreviewItems();
        List<String> orderedFolders = fileScanner.getDefaultItems();
        HashMap<String, AtomicInteger> foldersCount = fileScanner.getFileCounts();
        // set data size of all folders
        Logger.info(TAG, "FilesBackupPlugin onPreview middle" + preview);
        // Total size and count are summed over every scanned folder, not only the previewed ones;
        // null values count as zero.
        long size = 0;
        Iterator<Map.Entry<String , AtomicLong>> fileLength = mFilesLength.entrySet().iterator();
        while (fileLength.hasNext()) {
            Map.Entry<String, AtomicLong> entry = fileLength.next();
            AtomicLong t = entry.getValue();
            size += t != null ? t.get() : 0;
        }
        int count = 0;
        Iterator<Map.Entry<String , AtomicInteger>> files = foldersCount.entrySet().iterator();
        while (files.hasNext()) {
            Map.Entry<String, AtomicInteger> entry = files.next();
            AtomicInteger t = entry.getValue();
            count += t != null ? t.get() : 0;
        }
        ProgressConstants.Helper.putPreviewDataSize(preview, size);
        // set list items
        context.getResources();
        context.getPackageName();
        if (folders != null) {
            ArrayList<Bundle> items = new ArrayList<Bundle>(folders.size());
            String internalSdDir = mInternalSdDir;
            HashMap<String, Boolean> fileDefaultState = new HashMap<String, Boolean>();
            // Names from the default item list are preselected; any other previewed folder starts
            // unselected through getDefaultSelected.
            for (String s : orderedFolders) {
                fileDefaultState.put(s, true);
            }
            for (String folder : folders) {
                Bundle item = new Bundle();
                AtomicLong subSize = mFilesLength.get(folder);
                ProgressConstants.Helper.putPreviewListItemTitle(item, folder);
                ProgressConstants.Helper.putPreviewListItemSubDataSize(item, subSize == null ? 0 : subSize.get());
                // The folder icon is used only when the name resolves to a directory under the
                // internal root; anything else, including a missing path, gets the file icon.
                ProgressConstants.Helper.putPreviewListItemIcon(item, new File(internalSdDir, folder).isDirectory() ? R.drawable.oneplus_folder_type_icon : R.drawable.oneplus_file_type_icon);
                AtomicInteger fileCount = foldersCount.get(folder);
                if (fileCount != null) {
                    ProgressConstants.Helper.putPreviewListItemCount(item, fileCount.get());
                } else {
                    Logger.info(TAG, "folder:"+folder+", count:0");
                    ProgressConstants.Helper.putPreviewListItemCount(item, 0);
                }
                ProgressConstants.Helper.putPreviewListItemSubTitle(item, ClientIdInitializer.getSubtitle(getContext(),folder));
                ProgressConstants.Helper.putPreviewListItemDefaultSelected(item, getDefaultSelected(folder, fileDefaultState));
                items.add(item);
            }
            // The maximum and list are set only when the scanner returned preview items.
            ProgressConstants.Helper.putMaxCount(preview, count);
            ProgressConstants.Helper.putPreviewList(preview, items);
        }
        return preview;
    }

    /**
     * A missing key or a null value both mean not selected.
     */
    private boolean getDefaultSelected(String key, HashMap<String ,Boolean> map) {
        Boolean s = map.get(key);
        if (s == null) return false;
        else return s.booleanValue();
    }

    @Override
    public void onBackup(Bundle param) {
        Logger.d(TAG, "onBackup");
        UsvSession messageManager = CloneManagerFactory.create(getContext(), "PloneClone", 0).getSession();
        final MessageFactory mf = MessageFactory.INSTANCE;
        final BRPluginHandler pluginHandler = getBRPluginHandler();

        Logger.info(TAG, "FilesBackupPlugin onBackup " + param);

        // check selected items
        List<Bundle> preview = ProgressConstants.Helper.getPreviewSelectedList(param.getBundle("params"));

        // Lists and type totals are rebuilt from this call's selection; a new totaltCount array
        // keeps totals from an earlier call from adding up.
        mSelectedFiles.clear();
        totaltCount = new int[3];

        mAppdataFiles.clear();
        mDownloadFiles.clear();
        mDocumentFiles.clear();

        int count = 0;

        // All three types start selected; only a resumed transfer with recorded types limits them
        // to the types found in the record.
        boolean isAppDataSelected  =  true ;
        boolean isDownloadFileSelected = true;
        boolean isDocumentFileSelected = true;

        ChangeOverRecord.RecordSnapshot snapshot = ChangeOverRecord.getRecord(getContext());
        if (CheckUtils.isResumeTransfer && !snapshot.types.isEmpty()) {
            for (String file:snapshot.types) {
                Logger.d(TAG,"ChangeOverResultRecord type ="+file);
            }
            isAppDataSelected  =  snapshot.types.contains(String.valueOf(818092));
            isDownloadFileSelected = snapshot.types.contains(String.valueOf(818093));
            isDocumentFileSelected = snapshot.types.contains(String.valueOf(818094));
            Logger.d(TAG,"ChangeOverResultRecord isAppSdcardFileSelected ="+isAppDataSelected);
            Logger.d(TAG,"ChangeOverResultRecord isDownloadFileSelected ="+isDownloadFileSelected);
            Logger.d(TAG,"ChangeOverResultRecord isDocumentFileSelected ="+isDocumentFileSelected);
        }

        // For each selected item the count adds its scanned file count, or 1 when the title has no
        // entry. Titles of the form prefix#name are split: Download goes to the 818093 list,
        // document to 818094 and any other prefix to the app data list, each only if its type is
        // still selected. Example: Download#Music with 12 files adds 12 to totaltCount[0] and
        // Music to mDownloadFiles.
        for (Bundle bundle : preview) {
            // Without prepared counts no item is taken, count stays 0 and nothing is sent.
            if (mFilesCount != null) {
                String folder = ProgressConstants.Helper.getPreviewListItemTitle(bundle);
                AtomicInteger fileCount = mFilesCount.get(folder);
                count += fileCount == null ? 1 : fileCount.get();
                String[] arr = folder.split("#");
                if(arr.length > 1) {
                    folder = arr[1];
                    if (arr[0].equals("Download")){
                        if (isDownloadFileSelected){
                            totaltCount[0] += fileCount == null ? 1 : fileCount.get();
                            mDownloadFiles.add(folder);
                        }
                    }else if (arr[0].equals("document")){
                        if (isDocumentFileSelected){
                            totaltCount[1] += fileCount == null ? 1 : fileCount.get();
                            mDocumentFiles.add(folder);
                        }
                    }else if (isAppDataSelected){
                        totaltCount[2] += fileCount == null ? 0 : fileCount.get();
                        mAppdataFiles.add(folder);
                    }
                }
                // The name is added whether or not its type is selected, so the single-tag path
                // below sends every selected item; titles without # are kept whole.
                mSelectedFiles.add(folder);
            }

        }
        // baseCount is the listener's progress floor: the total shown is the larger of this and
        // the number of messages queued so far.
        final int baseCount = count;

        final String srcRoot = mInternalSdDir;
        mMessageListener = new SendListener(pluginHandler, messageManager, baseCount);
        // The listener is registered before any file is sent so no acknowledgement is missed.
        messageManager.addCallback(mMessageListener);

        // waiting for socket delay
        for(int i = 0; i < 3; i++){
            // Checks the connection up to three times, sleeping 5 s before each check, so sending
            // starts after at most about 15 s even if the session never connects.
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException e){
                e.printStackTrace();
            }
            if (messageManager.isConnected() ) {
                Logger.info(TAG, "messageManager.isConnected() true");
                break;
            }else{
                Logger.info(TAG, "messageManager.isConnected() false");
            }
        }
        // send files
        if (CheckUtils.isFileAllSupportDTrans()){
            // Per-type mode sends the three lists in a fixed order, each file tagged with its type
            // so SendListener counts it against the matching total.
            for (Iterator<String> iterator = mDownloadFiles.iterator(); iterator.hasNext(); ) {
                final String name = iterator.next();
                final File dir = new File(srcRoot, name);
                sendFile0(dir, messageManager, mf, "818093");
            }
            for (Iterator<String> iterator = mDocumentFiles.iterator(); iterator.hasNext(); ) {
                final String name = iterator.next();
                final File dir = new File(srcRoot, name);
                sendFile0(dir, messageManager, mf, "818094");
            }
            for (Iterator<String> iterator = mAppdataFiles.iterator(); iterator.hasNext(); ) {
                final String name = iterator.next();
                final File dir = new File(srcRoot, name);
                sendFile0(dir, messageManager, mf, "818092");
            }
        }else {
            // Otherwise every selected name is sent under one common tag.
            for (Iterator<String> iterator = mSelectedFiles.iterator(); iterator.hasNext(); ) {
                final String name = iterator.next();
                final File dir = new File(srcRoot, name);
                sendFile0(dir, messageManager, mf, "FilesBackupPlugin");
            }
        }
        // Set only after every file is queued, so SendListener cannot finish while mMsgCount can
        // still grow.
        mBackupOver = true;

        synchronized (mSendFileLock) {
            // Waits in 5 s slices until all queued messages are acknowledged or the task is
            // cancelled; the timeout makes the loop recheck even if a notify is missed.
            while (!mCancel && mCompletedCount.get() < mMsgCount.get()) {
                Logger.info(TAG, "FilesBackupPlugin onBackup wait");
                try {
                    mSendFileLock.wait(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The last acknowledgement may arrive before mBackupOver is set, so the finish is also
        // done here.
        if (!mCancel && mCompletedCount.get() == mMsgCount.get()) {
            ChangeOverRecord.markPluginDone(getContext(), String.valueOf(560));
            messageManager.removeCallback(mMessageListener);
        }
        try {
            // A short pause before the closing message, which carries the number of files queued
            // and is skipped when cancelled.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!mCancel) {
            messageManager.send(MessageFactory.INSTANCE.createMessage(3,
                    new String[]{""+mMsgCount.get()}, true));
        }
        // When the peer's capabilities are known and lack 1009, a further 2 s delay follows before
        // onBackup returns.
        if (messageManager.getCapabilities() != null &&
                !messageManager.getCapabilities().isSupported(1009)) {
            try {
                Thread.sleep(2 * 1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // send file without updating title and progress
    private void sendFile0(File file, UsvSession messageManager,
            final MessageFactory mf, String type) {
        // Directories recurse through their children, and a null or empty listing sends nothing;
        // each existing file is queued after cancel and pause are honoured.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    sendFile0(f, messageManager, mf, type);
                }
            }
        } else {
            if (file.exists()) {
                // Cancel is checked per file, so the recursion still walks the tree but sends
                // nothing more.
                if (mCancel) {
                    return;
                }
                synchronized (mLock) {
                    // While paused, waits in 300 ms slices; onContinue or cancel notify mLock to
                    // end a wait early, and a cancel during the pause returns without sending.
                    while (mPause) {
                        if (mCancel) {
                            return;
                        }
                        try {
                            mLock.wait(300);
                        } catch (InterruptedException e) {}
                    }
                }
                // Files tagged 818092 are also written through ApkRecordHandler before they are
                // sent.
                if(type.equals(Integer.toString(818092))) {
                    LogInitializer.write(new ApkRecordHandler(), file.getAbsolutePath(), -1);
                }
                // Counted before sending so a fast acknowledgement never finds mCompletedCount
                // ahead of mMsgCount.
                mMsgCount.getAndIncrement();
                FileMessage fileMessage = mf.createFileMessage(file, file.getAbsolutePath(), 1, true,type);
                if (mSupportModifyTime) {
                    // The time goes out in whole seconds, for example 12345678 ms becomes 12345.
                    fileMessage.putExtra("last_modify_time", Long.toString(file.lastModified() / 1000L));
                }
                messageManager.send(fileMessage);
            }
        }
    }

    @Override
    public void onCancel(Bundle param) {
        Logger.d(TAG, "onCancel");
        Logger.info(TAG, "FilesBackupPlugin onCancel " + param);
        cancel();
    }

    /**
     * Turns acknowledgements for sent files into progress updates, per-folder completion marks and
     * the final finish step. Registered before sending starts, so it may run while onBackup is
     * still queueing files.
     */
    public final class SendListener extends ClientCallbackAdapter {

        public final BRPluginHandler pluginHandler;
        public final UsvSession messageManager;
        /**
         * Last total reported to the peer; message 5 is sent only when the total changes, not for
         * each file.
         */
        public int lastMaxCount;
        public final int baseCount;

        public SendListener(BRPluginHandler pluginHandler, UsvSession messageManager, int baseCount) {
            this.pluginHandler = pluginHandler;
            this.messageManager = messageManager;
            this.baseCount = baseCount;
        }

        @Override
        public void onMessage(Message message) {
            int completed = 0;
            int total = 0;
            // Only file messages with status 1 are counted; every message, counted or not, is
            // passed on to the adapter at the end.
            if (message instanceof FileMessage&&((FileMessage)message).getStatus()==1) {
                Bundle bundle = new Bundle();
                completed = mCompletedCount.incrementAndGet();
                // The total stays at baseCount while queueing is behind it, then follows the
                // growing mMsgCount. Example: baseCount 77 with 10 queued gives 77, with 80 queued
                // gives 80.
                total = Math.max(baseCount, mMsgCount.get());


                // In per-type mode the completed and total values come from the tag's own counter
                // and total instead, and the tag is added to the bundle.
                if (CheckUtils.isFileAllSupportDTrans()){
                    completed = CompletedCountByType(message.getTag());
                    total = getMaxCountByType(message.getTag());
                    bundle.putString("file_type",message.getTag());
                }

                ProgressConstants.Helper.putCompletedCount(bundle, completed);
                ProgressConstants.Helper.putMaxCount(bundle, total);
                pluginHandler.updateProgress(bundle);
                // Example: totals 77, 77, 80 send the peer two updates, at the first file and when
                // the total reaches 80.
                if (lastMaxCount != total) {
                    lastMaxCount = total;
                    final String[] args = {"" + completed, "" + total};
                    messageManager.send(
                            MessageFactory.INSTANCE.createMessage(5, args, true));
                }


                // count of files with folders
                String key = ((FileMessage) message).getFile().getAbsolutePath().replaceFirst(mInternalSdDir + File.separator, "");
                // The key is the first path segment below the internal root, for example
                // root/DCIM/Camera/a.jpg gives DCIM, matching the folder keys from onPrepare; a
                // file directly in the root keeps its whole relative name.
                int sep = key.indexOf(File.separator);
                if (sep != -1) {
                    key = key.substring(0, sep);
                }

                // Keys missing from the countdown map are not tracked; at zero or below the folder
                // is recorded as done.
                AtomicInteger count = mFilesCountMap.get(key);
                if (count != null) {
                    int inc =count.decrementAndGet();
                    Logger.info(TAG,"onSent folder count:" + inc);
                    if (inc <= 0) {
                        Logger.info(TAG,"onSent folder success:" + key);
                        // One folder success no matter sending count success or not.
                        ChangeOverRecord.markFolderDone(getContext(), key);
                    }
                }
                // Failed transfers still count as completed; they are kept apart so onDestroy can
                // subtract them and report state 2.
                if (!((FileMessage) message).isSuccess()) {
                    Logger.info(TAG,"isSendSuccess fail: " + ((FileMessage) message));
                    mUnsuccessfulFiles.add((FileMessage) message);
                }
                // In per-type mode, reaching a tag's total sends message 5001 with that total and
                // tag to the peer.
                if (completed == total&&CheckUtils.isFileAllSupportDTrans()){
                    messageManager.send(
                            MessageFactory.INSTANCE.createMessage(5001, new String[]{""+total,""+message.getTag()}, true));
                }
                // Finishes only after onBackup has queued everything, and onBackup checks the same
                // condition after its wait in case the last acknowledgement comes first. Marks the
                // plugin done, reports full progress outside per-type mode, unregisters itself and
                // wakes onBackup.
                if (mBackupOver && mCompletedCount.get() == mMsgCount.get()) {
                    ChangeOverRecord.markPluginDone(getContext(), String.valueOf(560));
                    bundle = new Bundle();
                    total = mMsgCount.get();
                    ProgressConstants.Helper.putCompletedCount(bundle, total);
                    ProgressConstants.Helper.putMaxCount(bundle, total);
                    if (!CheckUtils.isFileAllSupportDTrans()) {
                        pluginHandler.updateProgress(bundle);
                    }


                    messageManager.removeCallback(this);
                    synchronized (mSendFileLock) {
                        // A single notify is enough because onBackup's loop is the only code here
                        // that waits on mSendFileLock.
                        mSendFileLock.notify();
                    }
                }
            }
            super.onMessage(message);
        }
    }
}
