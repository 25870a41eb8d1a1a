/*
 * Keeps the host's restore step open while the clone session does the actual transfer, and turns
 * session messages into progress updates for the host. onCreate resets the per-run state, attaches
 * a ProgressListener to the clone session and reads the peer's version info. The listener updates
 * the shared counters mCompletedCount and mMsgTotalCount and, on the finishing command, sets
 * mCompleted under mLock to wake onRestore, which blocks until then. onCancel and onDestroy also
 * release that wait through cancel. onDestroy turns the counters into the result bundle and
 * detaches the listener, so it expects onCreate to have attached it first.
 */
package com.ixlalor.changeover.plugin.storagefiles;

import android.content.Context;
import android.os.Bundle;

import backup.core.clone.filter.Filter;
import backup.core.clone.filter.FilterChain;
import backup.core.clone.filter.ProgressInfo;
import com.coloros.changeover.msg.ClientCallback;
import com.coloros.changeover.msg.ClientCallbackAdapter;
import com.coloros.changeover.msg.Message;
import com.coloros.changeover.msg.CommandMessage;
import com.coloros.changeover.msg.ProgressMessage;
import com.coloros.changeover.msg.UsvSession;
import com.coloros.changeover.processor.impl.CloneHelper;
import com.coloros.changeover.processor.impl.CloneManagerFactory;
import common.base.transfer.version.VersionInfo;
import com.oplus.backuprestore.common.utils.Logger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlalor.backup.sdk.v2.component.BRPluginHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener.ProgressConstants.Helper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FilesRestorePlugin extends RestorePlugin {
    public static final String TAG = "FilesRestorePlugin";

    /**
     * Shared parser for the JSON progress map carried by command 22.
     */
    public static final Gson GSON = new Gson();

    /**
     * Attached to the session in onCreate and detached in onDestroy; the null check there covers
     * onDestroy running without onCreate.
     */
    public ClientCallback mMessageListener;

    public Context mCtx;

    // 记录是否完成Restore (重点)
    public volatile boolean mCompleted;

    // oldPhone MsgTotal
    public int mMsgTotalCount = -1;

    /**
     * Monitor for the mCompleted handoff: onRestore waits on it, while cancel and command 3 set
     * the flag and notify under it.
     */
    public Object mLock = new Object();

    /**
     * Items restored so far. It is bumped once per finished ProgressMessage, or overwritten by the
     * total from command 3, and is reported by onDestroy.
     */
    public AtomicInteger mCompletedCount = new AtomicInteger();

    /**
     * Max count sent with per-item progress; -1 means no total is known.
     */
    public int mTotalCount = -1;

    /**
     * True when the peer's version info supports 1010; then per-item messages are not forwarded
     * and command 3 sets the count outright.
     */
    public boolean mSupportSyncOldProgress = false;

    @Override
    public void onCreate(Context context, BRPluginHandler handler) {
        super.onCreate(context, handler);
        Logger.info(TAG, "onCreate");
        mCtx = context;

        // Resets every per-run value; a mCompleted left true from a previous run would make
        // onRestore return at once.
        mCompletedCount = new AtomicInteger();
        mTotalCount = -1;
        mCompleted = false;
        mMsgTotalCount = -1;

        // The helper gives access to the session the listener is attached to and to the peer's
        // version info.
        CloneHelper cloneHelper = CloneManagerFactory.create(getContext(), "PloneClone", 1);

        UsvSession session = cloneHelper.getSession();

        mMessageListener = new ProgressListener();
        session.addCallback(mMessageListener);
        // Missing version info is treated as unsupported.
        mSupportSyncOldProgress = cloneHelper.getVersionInfo() != null && cloneHelper.getVersionInfo().isSupported(1010);

        // Register filter 4 on the chain when the lowest version flag bit is set
        VersionInfo myinfo = cloneHelper.getVersionInfo();
        if (myinfo != null && (myinfo.getFlags() & 1) == 1) {
            FilterChain chain = cloneHelper.getConnection().getFilterChain();

            Filter exFilter = new Filter(4);
            if (chain.contains(exFilter.getName())) {
                chain.add(exFilter);
            }

            chain.add(exFilter.getName(), exFilter);
        }
    }

    @Override
    public void onRestore(Bundle bundle) {
        Logger.d(TAG, "onRestore:" + bundle);

        // Blocks until mCompleted is true. The loop re-checks the flag after every wake, so an
        // early wake does not end the wait, and an interrupt is swallowed so waiting goes on.
        synchronized (mLock) {
            while (!mCompleted) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void onPause(Bundle bundle) {
        Logger.info(TAG, "onPause");
    }

    @Override
    public void onContinue(Bundle bundle) {
        Logger.info(TAG, "onContinue");
    }

    @Override
    public void onCancel(Bundle bundle) {
        Logger.info(TAG, "onCancel");
        // Releases a blocked onRestore without waiting for the peer to finish.
        cancel();
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        Logger.info(TAG, "onDestroy");

        Bundle retParams = new Bundle();

        // One snapshot so the result code and the reported completed count agree.
        int completedCount = mCompletedCount.get();

        // Success (1) needs a known total that has been reached: total 40 with 40 done gives 1,
        // with 39 done gives 2, and a total still at -1 always gives 2.
        if(mMsgTotalCount >= 0) {
            Helper.putBRResult(retParams, completedCount >= mMsgTotalCount ? 1 : 2);
        } else {
            Helper.putBRResult(retParams, 2);
        }
        // Max count is -1 when no total ever arrived.
        Helper.putMaxCount(retParams, mMsgTotalCount);
        Helper.putCompletedCount(retParams, completedCount);
        Logger.d(TAG,"onDestroy:" + retParams);

        // Detaches the listener so it stops sending progress for this plugin after it ends.
        if(mMessageListener != null) {
            CloneHelper cloneHelper = CloneManagerFactory.create(getContext(),
                                                            "PloneClone", 1);
            cloneHelper.getSession().removeCallback(mMessageListener);
        }

        // Also wakes onRestore if it is still waiting.
        cancel();

        return retParams;
    }

    @Override
    public Bundle onPrepare(Bundle params) {
        Logger.d(TAG, "onPrepare:" + params);

        // Parameters pass through unchanged.
        return params;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Logger.info(TAG, "onPreview");
        return null;
    }

    private void cancel() {
        // Setting the flag and notifying under the same lock the waiter holds means the wake
        // cannot fall between its check and its wait; a single notify is enough for the one
        // onRestore caller.
        synchronized (mLock) {
            mCompleted = true;
            mLock.notify();
        }
    }

    /**
     * Sorts session messages into per-item ProgressMessages and CommandMessages handled by command
     * id.
     */
    public class ProgressListener extends ClientCallbackAdapter {
        @Override
        public void onMessage(Message progress) {
            if (progress instanceof ProgressMessage) {
                ProgressMessage p = (ProgressMessage) progress;
                // State 1 counts as one finished item; when mSupportSyncOldProgress is set, the
                // count is left to command 3.
                if (p.getState() == 1) {
                    if (!mSupportSyncOldProgress) {
                        Bundle data = new Bundle();

                        Helper.putCompletedCount(data,
                                mCompletedCount.incrementAndGet());

                        // With mTotalCount at -1 the max is still sent, as -1.
                        if (mTotalCount != 0) {
                            Helper.putMaxCount(data, mTotalCount);
                        }
                        getBRPluginHandler().updateProgress(data);
                    }
                }
            } else if (progress instanceof CommandMessage) {
                CommandMessage command = (CommandMessage) progress;
                int cmdId = command.getCommand();
                String pars[] = command.getArgs();

                switch (cmdId) {
                    // Command 3: args[0] is the total and the optional args[1] is a module id,
                    // which falls back to 560 when it is absent or not numeric.
                    case 3:
                        int moduleID = 560;
                        if (pars.length > 1) {
                            try {
                                moduleID = Integer.parseInt(pars[1]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                moduleID = 560;
                            }
                        }

                        // Only module 560 finishes this plugin; any other module id is ignored.
                        if (moduleID
                                == 560) {
                            // Command is to sync server type and total count
                            try {
                                // Without sync support, completed 12 and total 10 stays at 12;
                                // with it, the count becomes 10.
                                mMsgTotalCount = Integer.parseInt(pars[0]);

                                // React to mSupportSyncOldProgress:
                                //   true: set progress to mMsgTotalCount
                                //   false: raise progress to mMsgTotalCount if it is larger
                                if(mSupportSyncOldProgress) {
                                    mCompletedCount.set(mMsgTotalCount);
                                } else {
                                    if(mMsgTotalCount > mCompletedCount.get()) {
                                        mCompletedCount.set(mMsgTotalCount);
                                    }
                                }

                            } catch (NumberFormatException e) {
                                // A non-numeric total keeps the previous mMsgTotalCount, but the
                                // plugin is still marked complete below.
                                e.printStackTrace();
                            }

                            Bundle data = new Bundle();

                            // Sends the total as both the completed and the max count so the host
                            // shows the work as finished; the max is left out when the total is 0.
                            Helper.putCompletedCount(data,
                                    mMsgTotalCount);
                            if (mMsgTotalCount != 0) {
                                Helper.putMaxCount(data,
                                        mMsgTotalCount);
                            }
                            getBRPluginHandler().updateProgress(data);

                            // Wakes onRestore, ending the restore step.
                            synchronized (mLock) {
                                mCompleted = true;
                                mLock.notify();
                            }
                        }
                        break;
                    // Command 5: args[1] is the total and the optional args[2] is the module id,
                    // which defaults to 560 when it is absent or not numeric.
                    case 5:
                        String totalStr = pars.length > 1 ? pars[1] : null;
                        if (totalStr == null || totalStr.isEmpty()) {
                            // Empty count, ignore this command
                            return;
                        }

                        int moduleId = 0;

                        if (pars.length > 2) {
                            String p = pars[2];
                            try {
                                moduleId = Integer.parseInt(p);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                moduleId = 560;
                            }
                        } else {
                            moduleId = 560;
                        }

                        // A non-numeric total stays 0 and is handled the same as no total.
                        int totalCount = 0;
                        try {
                            totalCount = Integer.parseInt(totalStr);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (moduleId == 560) {
                            Bundle data = new Bundle();

                            // A total of 0 sends an empty bundle. Any other total is recorded,
                            // then sent as the max with a completed count of -1.
                            if(totalCount != 0) {
                                mMsgTotalCount = totalCount;
                                Helper.putCompletedCount(data, -1);
                                Helper.putMaxCount(data, totalCount);
                            }

                            getBRPluginHandler().updateProgress(data);
                        }
                        break;

                    // Command 22: args[2] is a JSON object mapping module id strings to
                    // ProgressInfo, and only the "560" entry is forwarded, with its file type. The
                    // command is ignored once mCompleted is set.
                    case 22: {
                        if(!mCompleted && pars.length>2) {
                            String json = pars[2];
                            Type docProgressData = new TypeToken<HashMap<String, ProgressInfo>>() { }.getType();
                            HashMap<String, ProgressInfo> data = GSON.fromJson(json, docProgressData);
                            ProgressInfo progressInfo = data.get(String.valueOf(560));

                            if(progressInfo!=null) {
                                Bundle bundle = new Bundle();
                                Helper.putCompletedCount(bundle, progressInfo.getCompletedCount());
                                Helper.putMaxCount(bundle, progressInfo.getMaxCount());
                                bundle.putString("file_type",progressInfo.getFileType());
                                getBRPluginHandler().updateProgress(bundle);
                            }else{
                                Logger.error(TAG, "data == null");
                            }
                        }
                        break;
                    }

                    // Command 5001: args[0] is sent as both the completed and the max count, and
                    // args[1] as the file type.
                    case 5001: {
                        if (pars.length > 1) {
                            Bundle data = new Bundle();
                            int completedCount = Integer.parseInt(pars[0]);
                            Helper.putCompletedCount(data,
                                    completedCount);
                            Helper.putMaxCount(data,completedCount);
                            data.putString("file_type",
                                    pars[1]);
                            getBRPluginHandler().updateProgress(data);
                        }
                        break;
                    }
                }
            }
        }
    }

    private boolean isDocument(String path) {
        if (path.endsWith(".doc")
                || path.endsWith(".docx")
                || path.endsWith(".pdf")
                || path.endsWith(".ppt")
                || path.endsWith(".pptx")
                || path.endsWith(".xls")
                || path.endsWith(".xlsx")
                || path.endsWith(".pps")
                || path.endsWith(".ppsx")
                || path.endsWith(".epub")
                || path.endsWith(".csv")
                || (path.endsWith(".txt") && !path.contains("log"))) {
            return true;
        }

        return false;
    }
}
