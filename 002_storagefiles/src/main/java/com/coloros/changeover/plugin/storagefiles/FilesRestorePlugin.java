/*
 * Receives a file restore over the clone session and reports its progress to the host. onPrepare
 * registers a listener, and onRestore then blocks on mLock until mCompleted is set, either by
 * cancel or by command 3 from the sender. The listener counts incoming file messages with source 1
 * as completed steps and takes the total from command 5.
 */
package com.coloros.changeover.plugin.storagefiles;

import android.os.Bundle;

import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.CommandMessage;
import com.coloros.changeover.msg.FileMessage;
import com.coloros.changeover.msg.ClientCallback;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;

import java.util.concurrent.atomic.AtomicInteger;

public class FilesRestorePlugin extends RestorePlugin {
	/**
	 * Set by cancel or by the listener; onRestore waits until it becomes true.
	 */
	private volatile boolean mCompleted;
	/**
	 * Total announced by command 5; 0 means it is not yet known, so progress is sent without a
	 * max.
	 */
	private int mTotalCount;
	private ClientCallback mMessageListener;
	private Object mLock = new Object();
	private AtomicInteger mCompletedCount = new AtomicInteger();

	@Override
	public void onRestore(Bundle content) {
		synchronized (mLock) {
			while (!mCompleted) {
				try {
					// Untimed wait: only a notify from cancel or command 3 ends it, and the loop
					// guards against early wake-ups.
					mLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	@Override
	public void onPause(Bundle content) {

	}

	@Override
	public void onContinue(Bundle content) {

	}

	@Override
	public void onCancel(Bundle content) {
		cancel();
	}

	private void cancel() {
		synchronized (mLock) {
			mCompleted = true;
			mLock.notify();
		}
	}

	@Override
	public Bundle onDestroy(Bundle content) {
		ClientCallback ml = mMessageListener;
		// Null when onPrepare never ran.
		if (ml != null) {
			CloneHelper context = CloneManagerFactory.create(getContext(), "PloneClone",
					1);
			UsvSession messageManager = context.getSession();
			messageManager.removeCallback(ml);
		}

		// Also releases a thread still blocked in onRestore.
		cancel();
		return content;
	}

	@Override
	public Bundle onPrepare(Bundle content) {
		CloneHelper context = CloneManagerFactory.create(getContext(), "PloneClone",
				1);
		UsvSession messageManager = context.getSession();

		mMessageListener = new MessageListenerImpl();
		messageManager.addCallback(mMessageListener);
		return content;
	}

	@Override
	public Bundle onPreview(Bundle content) {
		// The restore side offers no preview and returns null instead of content.
		return null;
	}

	private class MessageListenerImpl extends ClientCallbackAdapter {

		@Override
		public void onMessageReceive(Message msg) {
			if (msg instanceof FileMessage) {
				FileMessage fileMsg = (FileMessage) msg;
				int type = fileMsg.getSource();
				switch (type) {
				case 1: {
					Bundle bundle_progress = new Bundle();
					int completed = mCompletedCount.incrementAndGet();
					BRListener.ProgressConstants.Helper.putCompletedCount(bundle_progress, completed);
					// With a total of 8 announced, the third file reports 3 of 8.
					if (mTotalCount != 0) {
						BRListener.ProgressConstants.Helper.putMaxCount(bundle_progress, mTotalCount);
					}
					getBRPluginHandler().updateProgress(bundle_progress);
					break;
				}
				}
			} else if (msg instanceof CommandMessage) {
				CommandMessage commandMessage = (CommandMessage) msg;
				int command = commandMessage.getCommand();
				String[] args = commandMessage.getArgs();
				switch (command) {
				case 3: {
					// The type stays 560 when args[1] is absent or not a number, so a bare command
					// 3 also ends the restore.
					int type = 560;
					if (args.length > 1) {
						try {
							type = Integer.parseInt(args[1]);
						} catch (NumberFormatException nfe) {

						}
					}
					if (type == 560) {
						synchronized (mLock) {
							mCompleted = true;
							mLock.notify();
						}
					}
					break;
				}
				case 5: {
					// args[1] carries the total count and args[2] an optional type, which also
					// defaults to 560.
					String startMessage = args.length > 1 ? args[1] : null;
					if (startMessage != null && !startMessage.isEmpty()) {
						int type = 560;
						if (args.length > 2) {
							try {
								type = Integer.parseInt(args[2]);
							} catch (NumberFormatException nfe) {

							}
						}
						int totalCount = 0;
						try {
							totalCount = Integer.parseInt(startMessage);
						} catch (NumberFormatException nfe) {

						}
						switch (type) {
						case 560: {
							Bundle bundle_progress = new Bundle();
							// A total of 0, or one that fails to parse, leaves mTotalCount
							// unchanged, but an update is still sent.
							if (totalCount != 0) {
								mTotalCount = totalCount;
								BRListener.ProgressConstants.Helper.putMaxCount(bundle_progress, totalCount);
							}
							getBRPluginHandler().updateProgress(bundle_progress);
							break;
						}
						}

					}
					break;
				}
				}
			}
		}
	}

}
