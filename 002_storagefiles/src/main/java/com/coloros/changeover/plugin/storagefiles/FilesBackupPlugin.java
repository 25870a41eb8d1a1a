/*
 * Backs up the files on the device's non-removable storage volume by sending them one at a time
 * over a clone session. onPreview scans storage and reports the total size plus one list item per
 * top-level entry. onPrepare rescans and reports the number of entries, and onBackup walks the
 * entries the user picked and sends each regular file inside them. A nested listener counts
 * session messages that carry this class's tag and turns them into progress updates. mPause and
 * mCancel are shared between the sending thread and the pause, continue and cancel callbacks, and
 * mLock is used to wake a paused sender.
 */
package com.coloros.changeover.plugin.storagefiles;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.coloros.changeover.file.FileScanHelper;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.MessageFactory;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
  * Defines the files backup plugin.
  */
public class FilesBackupPlugin extends BackupPlugin {
	private static final String TAG = "FilesBackupPlugin";

	/**
	 * Set by onBackup and kept so onDestroy can unregister it from the session.
	 */
	private MessageListenerImpl mMessageListener;

	/**
	 * Cached path of the first non-removable volume; it stays null until getInternalSdDirectory
	 * finds one.
	 */
	private String mInternalSdDir;

	/**
	 * Titles of the preview items selected for this backup, each resolved against the internal
	 * storage root.
	 */
	private String[] mSelectedFiles;

	/**
	 * Written by the host callbacks and read by the sending thread, hence volatile; onPrepare
	 * clears all three.
	 */
	private volatile boolean mPause;
	private volatile boolean mBackupOver;
	private volatile boolean mCancel;

	/**
	 * Per-entry file counts from the scan in onPrepare, used by onBackup to size the progress bar.
	 */
	private HashMap<String, AtomicInteger> mFilesCount;
	private HashMap<String, AtomicLong> mFilesLength;
	/**
	 * Files handed to the session so far; the listener compares its completed count against this.
	 */
	private AtomicInteger mMsgCount = new AtomicInteger();
	private AtomicInteger mCompletedCount = new AtomicInteger();

	/**
	 * Guards the pause wait in sendFile0 and the wake-ups from onContinue and cancel.
	 */
	private Object mLock = new Object();

	@Override
	public Bundle onPreview(Bundle content) {
		Log.d(TAG, "FilesBackupPlugin onPreview " + content);
		Context context = getContext();
		FileScanHelper fileScanner = FileScanHelper.INSTANCE;
		fileScanner.scan(context);
		// Map keyed by entry path; a null map means the scan found nothing, and the preview is
		// returned unchanged.
		mFilesLength = fileScanner.getFileSizes();
		if (mFilesLength == null) {
			Log.w(TAG, "scan files is null!!!");
			return content;
		}
		List<String> paths = fileScanner.getPreviewItems();

		Log.d(TAG, "FilesBackupPlugin onPreview middle" + content);

		// Sums every entry size and treats a null value as zero, so entries of 10 and 25 bytes
		// report 35.
		long previewTotalDataSize = 0;
		Iterator<HashMap.Entry<String, AtomicLong>> iterator = mFilesLength
				.entrySet().iterator();
		while (iterator.hasNext()) {
			HashMap.Entry<String, AtomicLong> entry = (HashMap.Entry<String, AtomicLong>) iterator
					.next();
			AtomicLong pathSize = entry.getValue();
			previewTotalDataSize += pathSize == null ? 0 : pathSize.get();
		}
		BRListener.ProgressConstants.Helper.putPreviewDataSize(content,
				previewTotalDataSize);

		Resources resources = context.getResources();
		String packageName = context.getPackageName();
		// Icon ids are looked up by name at run time; getIdentifier returns 0 when no drawable has
		// that name.
		int iconFolderId = resources.getIdentifier("file_folder_icon",
				"drawable", packageName);
		int iconFileId = resources.getIdentifier("file_icon", "drawable",
				packageName);

		if (paths != null) {
			ArrayList<Bundle> items = new ArrayList<Bundle>(paths.size());
			// Paths are relative to this root; the icon choice depends on whether root/path is a
			// directory on disk.
			String root = getInternalSdDirectory(context);
			Iterator<String> pathIterator = paths.iterator();

			while (pathIterator.hasNext()) {
				
				String path = (String) pathIterator.next();
				Bundle item = new Bundle();
				// An entry missing from the size map is listed with size 0.
				AtomicLong length = mFilesLength.get(path);
				BRListener.ProgressConstants.Helper.putPreviewListItemTitle(
						item, path);
				BRListener.ProgressConstants.Helper
						.putPreviewListItemSubDataSize(item, length == null ? 0
								: length.get());
				BRListener.ProgressConstants.Helper.putPreviewListItemIcon(item, 
						new File(root, path).isDirectory() ? iconFolderId : iconFileId);
				items.add(item);
			}
			BRListener.ProgressConstants.Helper.putPreviewList(content, items);
		}
		Log.d(TAG, "FilesBackupPlugin onPreview end" + content);
		return content;
	}

	@Override
	public Bundle onPrepare(Bundle content) {
		Log.d(TAG, "FilesBackupPlugin onPrepare " + content);
		mCancel = false;
		mPause = false;
		mBackupOver = false;

		FileScanHelper fileScanner = FileScanHelper.INSTANCE;
		fileScanner.scan(getContext());

		// The max count reported here is the number of scanned entries, not the number of files
		// inside them.
		mFilesCount = fileScanner.getFileCounts();
		if (mFilesCount != null) {
			int count = mFilesCount.size();
			BRListener.ProgressConstants.Helper.putMaxCount(content, count);

		}
		Log.d(TAG, "FilesBackupPlugin onPrepare end" + content);
		return content;
	}

	@Override
	public void onBackup(Bundle content) {
		// Gets the session from the clone manager created with argument 0; onDestroy repeats this
		// call to unregister the listener.
		CloneHelper context = CloneManagerFactory.create(getContext(), "PloneClone",
				0);
		UsvSession messageManager = context.getSession();
		MessageFactory messageFactory = MessageFactory.INSTANCE;

		BRPluginHandler brPluginHandler = getBRPluginHandler();

		List<Bundle> selectedFiles = BRListener.ProgressConstants.Helper.getPreviewSelectedList(content);

		// 获取最大进度
		int maxCount = 0;
		// Null titles are not sent, and their count lookup adds 0. For example, selected entries
		// holding 3 and 2 files give a max count of 5.
		List<String> selectedNames = new ArrayList<String>(selectedFiles.size());
		for (Bundle fileBundle : selectedFiles) {
			String filName = BRListener.ProgressConstants.Helper.getPreviewListItemTitle(fileBundle);
			if (filName != null) {
				selectedNames.add(filName);
			}
			AtomicInteger count = mFilesCount.get(filName);
			maxCount += count == null ? 0 : count.get();
		}
		mSelectedFiles = selectedNames.toArray(new String[0]);
		final int finalMaxCount = maxCount;
		
		String root = getInternalSdDirectory(getContext());
		// The listener is registered before any file is sent, so no tagged reply arrives without
		// it.
		mMessageListener = new MessageListenerImpl(brPluginHandler, messageManager, finalMaxCount);
		messageManager.addCallback(mMessageListener);
		// Runs on the caller's thread and stays in sendFile0 for as long as the backup is paused.
		for (String fileName : mSelectedFiles) {
			sendFile0(new File(root, fileName), messageManager, messageFactory);
			
		}

		// Set only after the loop, so the listener's unregister check can pass only after every
		// send has been counted.
		mBackupOver = true;
	}

	private void sendFile0(File file, UsvSession messageManager,
			MessageFactory messageFactory) {
		// Directories are walked depth-first; listFiles returns null for unreadable paths, and
		// those send nothing.
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			if (list != null && list.length > 0) {
				for (File f : list) {
					sendFile0(f, messageManager, messageFactory);
				}
			}
		} else if (file.exists()) {
			// Cancel is checked before each file, and a cancel during a pause returns from the
			// wait loop.
			if (!mCancel) {
				synchronized (mLock) {
					while (mPause) {
						if (mCancel) {
							return;
						}
						 try {
							 // The timed wait rechecks mPause and mCancel at least every 300 ms,
							 // even without a notify.
							 mLock.wait(300);
						 } catch(InterruptedException ie) {
						 }
					}
				}
				// Counted before the send, so by the time a reply for this file arrives the sent
				// count already includes it.
				mMsgCount.getAndIncrement();
				// The TAG argument lets MessageListenerImpl pick out the messages that belong to
				// this plugin.
				messageManager.send(messageFactory.createFileMessage(
						file, file.getAbsolutePath(), 1,
						true, TAG));
			}
		}
	}

	@Override
	public void onPause(Bundle content) {
		// Only raises the flag; sendFile0 notices it before its next file.
		mPause = true;
	}

	@Override
	public void onContinue(Bundle content) {
		 synchronized (mLock) {
		 // Cleared under mLock and followed by notifyAll, so a sender blocked in wait resumes at
		 // once.
		 mPause = false;
		 mLock.notifyAll();
		 }
	}

	@Override
	public void onCancel(Bundle content) {
		cancel();
	}

	private void cancel() {
		// Set before taking the lock, so the woken sender sees the cancel and returns instead of
		// sending.
		mCancel = true;
		synchronized (mLock) {
			mPause = false;
			mLock.notifyAll();
		}
	}

	@Override
	public Bundle onDestroy(Bundle content) {
		cancel();
		// Read once into a local because the field is null if onBackup never ran.
		MessageListenerImpl ml = mMessageListener;
		if (ml != null) {
			CloneHelper context = CloneManagerFactory.create(
					getContext(), "PloneClone", 0);
			UsvSession messageManager = context.getSession();
			messageManager.removeCallback(ml);
		}
		return content;
	}

	/**
	 * Reports one completed step per tagged message, with the max fixed at the value computed when
	 * the backup started.
	 */
	private final class MessageListenerImpl extends ClientCallbackAdapter {
		private final BRPluginHandler brPluginHandler;
		private final UsvSession messageManager;
		private final int finalMaxCount;

		private MessageListenerImpl(BRPluginHandler brPluginHandler, UsvSession messageManager, int finalMaxCount) {
			this.brPluginHandler = brPluginHandler;
			this.messageManager = messageManager;
			this.finalMaxCount = finalMaxCount;
		}

		@Override
		public void onMessage(Message msg) {
			if (FilesBackupPlugin.TAG.equals(msg.getTag())) {
				Bundle bundle_progress = new Bundle();
				BRListener.ProgressConstants.Helper.putCompletedCount(bundle_progress, mCompletedCount
						.incrementAndGet());
				BRListener.ProgressConstants.Helper.putMaxCount(bundle_progress, finalMaxCount);
				brPluginHandler.updateProgress(bundle_progress);
				// Unregisters once sending has finished and the completed count equals the sent
				// count.
				if (mBackupOver && mCompletedCount.get() == mMsgCount.get()) {
					messageManager.removeCallback(this);
				}
				super.onMessage(msg);
			}
		}
	}

	/**
	 * Returns the cached root, or else finds the first non-removable volume. If there is none it
	 * returns null, and a null root makes new File(root, name) resolve the name on its own. The
	 * search runs again on the next call.
	 */
	public String getInternalSdDirectory(Context context) {
		if (mInternalSdDir != null) {
			return mInternalSdDir;
		}
		
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if(storageManager != null) {
			StorageVolume[] volumes = storageManager.getVolumeList();
			if(volumes != null) {
				for(int i = 0; i < volumes.length; i++) {
					if(!volumes[i].isRemovable()) {
						mInternalSdDir = volumes[i].getPath();
						break;
					}
				}
			}
		}
		
		return mInternalSdDir;
	}
}
