/*
 * Adapts a BackupAgent, which works one item at a time, to the BRPluginProxy lifecycle callbacks.
 * The constructor takes the agent from a BRPluginServiceInfoCompatV1 and attaches a progress
 * observer. onCreate gets the transport from the engine config and gives the agent its parameters
 * and target folder. onPrepare or onPreview fix the item count, onBackup or onRestore process
 * items one by one into mCompletedCount, and onDestroy turns that count into a result Bundle for
 * mBRListener. doEnd, guarded by mLock and mHasRunEnd, ends the agent once per onCreate.
 */
package com.ixlalor.backup.sdk.v2.compat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import lib.backup.sdk.agent.AgentHelper;
import lib.backup.sdk.agent.BackupAgent;
import lib.backup.sdk.agent.GroupBackupAgent;
import vendor.backup.core.agent.ProgressListener;
import lib.backup.sdk.agent.ProgressObserver;

import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backup.sdk.v2.host.BRPluginProxy;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.util.ArrayList;
import java.util.List;

public class BRPluginProxyCompatV1 extends BRPluginProxy {
    public static final String TAG = "BRPluginProxyCompatV1";
    /**
     * The wrapped agent, set once by setCompat from the constructor; every lifecycle method
     * dereferences it.
     */
    public BackupAgent mBackupAgent;
    /**
     * Last value returned by backupOne or restoreOne, reset to 0 in onCreate and compared with the
     * max count in onDestroy; volatile so a read on another thread sees the latest write.
     */
    public volatile int mCompletedCount;
    /**
     * True once doEnd has called the agent's onEnd; read and written under mLock, and reset by
     * onCreate.
     */
    public boolean mHasRunEnd;
    public AgentHelper mITransport;
    public final Object mLock = new Object();
    public String mPluginPath;
    /**
     * One Bundle reused for every progress report, with its counts overwritten each time, so
     * listeners receive the same object on every call.
     */
    public Bundle mProgressBundle = new Bundle();

    /**
     * Only onOneFinished reacts; the other observer calls are ignored.
     */
    public class CompatOnProgressListener implements ProgressObserver {
        public void onStart(BackupAgent agent) {
        }

        @Override
        public void onOneFinished(BackupAgent agent, int completedCount) {
            BRListener.ProgressConstants.Helper.putCompletedCount(mProgressBundle, completedCount);
            // The max count is read again on each report rather than cached, so it follows what
            // the agent reports at that moment.
            BRListener.ProgressConstants.Helper.putMaxCount(mProgressBundle, mBackupAgent.getMaxCount());
            // Progress that arrives while no listener is set is dropped.
            if (mBRListener != null) {
                mBRListener.onProgressChanged(BRPluginProxyCompatV1.this, mProgressBundle);
            }
        }

        public void onEnd(BackupAgent agent, boolean success) {
        }

        public void onSpecialChange(BackupAgent agent, Object msg) {
        }

        public void onAppError(String errorMsg) {
        }

        public void onErr(Exception e) {
        }
    }

    public BRPluginProxyCompatV1(Context context, BRPluginServiceInfo info, Looper engineLooper,
            Looper emptyLooper) {
        // The two Looper arguments are not used, and the superclass gets null as its third
        // argument. The type check runs after super, so a wrong info type throws a
        // RuntimeException only once the base constructor has finished.
        super(context, info, null);
        if (info instanceof BRPluginServiceInfoCompatV1) {
            setCompat(((BRPluginServiceInfoCompatV1) info).getBackupAgent());
            return;
        }
        throw new RuntimeException("info is not BRPluginServiceInfoCompatV1");
    }

    public BRPluginProxyCompatV1(Context context, BRPluginServiceInfo info) {
        super(context, info);
        if (info instanceof BRPluginServiceInfoCompatV1) {
            setCompat(((BRPluginServiceInfoCompatV1) info).getBackupAgent());
            return;
        }
        throw new RuntimeException("info is not BRPluginServiceInfoCompatV1");
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public void onCreate(Bundle param) {
        mHasRunEnd = false;
        mCompletedCount = 0;
        // mBREngineConfig must be a BREngineConfigCompatV1 with a transport set before onCreate,
        // or this cast or the later transport calls fail.
        mITransport = ((BREngineConfigCompatV1) mBREngineConfig).getTransport();
        List<String> params = new ArrayList<>();
        Bundle bundle = getServiceInfo().getParams();
        String[] strings = null;
        // A missing Bundle, a missing key or an empty array leaves params empty.
        if (bundle != null) {
            strings = bundle.getStringArray("params");
        }
        if (strings != null && strings.length > 0) {
            for (String item : strings) {
                params.add(item);
            }
        }
        // Only type 16 agents receive the parameter list.
        if (mBackupAgent.getAgentInfo().type == 16) {
            mBackupAgent.setParamList(params);
        }
        BackupAgent backupAgent = mBackupAgent;
        // Group agents also receive the transport directly.
        if (backupAgent instanceof GroupBackupAgent) {
            ((GroupBackupAgent) backupAgent).setTransport(mITransport);
        }
        // prepareBackup runs before getTargetDirInfo. With LocalTransport, the returned path is
        // built from the folder chosen by onInitBackup or onInitRestore. The path is kept for
        // getPluginBackupPath.
        mITransport.prepareBackup(mBackupAgent);
        ProgressListener info = mITransport.getTargetDirInfo(mBackupAgent);
        mPluginPath = info.path;
        mBackupAgent.setTargetDirInfo(info);
        mBRListener.onPluginCreate(this, param);
        Bundle bundle2 = new Bundle();
        mBRPluginConfig = new BRPluginConfig(bundle2);
        // uniqueID is the agent type as text, the same value BRPluginServiceInfoCompatV1 returns
        // from getUniqueID.
        mBRPluginConfig.putValue("uniqueID", String.valueOf(mBackupAgent.getAgentInfo().type));
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public void onPause(Bundle param) {
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public void onContinue(Bundle param) {
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public void onCancel(Bundle param) {
        Log.d(TAG, "onCancel:" + mBackupAgent.getAgentInfo().type);
        // Only forwards to the agent; nothing here breaks the onBackup or onRestore loop directly,
        // which checks isFinished on each pass.
        mBackupAgent.cancel(true);
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public Bundle onPrepare(Bundle param) {
        // prepare runs first so that getMaxCount is meaningful; a negative count is reported as 0.
        mBackupAgent.prepare();
        int maxCount = mBackupAgent.getMaxCount();
        if (maxCount < 0) {
            maxCount = 0;
        }
        Bundle ws = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(ws, maxCount);
        Log.d(TAG, "onPrepare: Bundle: " + ws);
        mBRListener.onPluginPrepare(this, ws);
        return ws;
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public Bundle onPreview(Bundle param) {
        mBackupAgent.prepare();
        int maxCount = mBackupAgent.getMaxCount();
        if (maxCount < 0) {
            maxCount = 0;
        }
        Bundle ws = new Bundle();
        BRListener.ProgressConstants.Helper.putMaxCount(ws, maxCount);
        // Example: a type 2 agent with 10 items reports an estimated size of 7500.
        BRListener.ProgressConstants.Helper.putPreviewDataSize(ws, DataSizeUtils.estimateSize(mBackupAgent.getAgentInfo().type, maxCount));
        Log.d(TAG, "onPreview: Bundle: " + ws);
        mBRListener.onPluginPreview(this, ws);
        return ws;
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public String getPluginBackupPath() {
        return mPluginPath;
    }

    private void setCompat(BackupAgent agent) {
        mBackupAgent = agent;
        mBackupAgent.setProgressObserver(new CompatOnProgressListener());
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public void onBackup(Bundle param) {
        // Example: with a max count of 3 the loop makes at most 7 calls, for loopTime 0 through 6.
        // It ends sooner when a call returns 3 or more.
        mBackupAgent.onStart();
        mBRListener.onPluginStart(this, param);
        int maxCount = mBackupAgent.getMaxCount();
        if (maxCount > 0) {
            // Starting at -2 lets the first pass run, since -2 is below any positive max count and
            // is not -1.
            int backupOne = -2;
            int loopTime = 0;
            // -1 from the agent stops the loop; the loop count is capped at twice the item count
            while (backupOne < maxCount && !mBackupAgent.isFinished() && backupOne != -1 && loopTime <= maxCount * 2) {
                backupOne = mBackupAgent.backupOne();
                StringBuilder sb = new StringBuilder();
                sb.append("BackupThread->backupAgent:");
                sb.append(mBackupAgent.getAgentInfo().type);
                sb.append(" onBackupOne, loopTime");
                sb.append(loopTime);
                Log.v(TAG, sb.toString());
                loopTime++;
            }
            // The last return value is stored as is, so a -1 stop gives result 2 in onDestroy.
            // Unlike onRestore, the agent is not ended here; that waits for onDestroy.
            mCompletedCount = backupOne;
            return;
        }
        // A max count of 0 or less skips the loop, leaving mCompletedCount at its earlier value.
        Log.v(TAG, "BackupThread->backupAgent, backupAgent.getMaxCount() < 0");
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public void onRestore(Bundle param) {
        mBackupAgent.onStart();
        mBRListener.onPluginStart(this, param);
        int maxCount = mBackupAgent.getMaxCount();
        if (maxCount > 0) {
            int restoreOne = -2;
            int loopTime = 0;
            while (restoreOne < maxCount && !mBackupAgent.isFinished() && restoreOne != -1 && loopTime <= maxCount * 2) {
                restoreOne = mBackupAgent.restoreOne();
                StringBuilder sb = new StringBuilder();
                sb.append("BackupThread->backupAgent:");
                sb.append(mBackupAgent.getAgentInfo().type);
                sb.append(" onRestoreOne, loopTime");
                sb.append(loopTime);
                Log.v(TAG, sb.toString());
                loopTime++;
            }
            mCompletedCount = restoreOne;
            // A finished restore ends the agent at once. The doEnd in onDestroy then does nothing,
            // because mHasRunEnd is already set.
            if (mBackupAgent.isFinished()) {
                doEnd();
                return;
            }
            return;
        }
        Log.v(TAG, "BackupThread->backupAgent, backupAgent.getMaxCount() < 0");
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public Bundle onDestroy(Bundle param) {
        Log.d(TAG, "onDestroy:" + mBackupAgent.getAgentInfo().type);
        Bundle bundle = new Bundle();
        int maxCount = mBackupAgent.getMaxCount();
        int completedCount = mCompletedCount;
        if (maxCount < 0) {
            maxCount = 0;
        }
        BRListener.ProgressConstants.Helper.putCompletedCount(bundle, completedCount);
        BRListener.ProgressConstants.Helper.putMaxCount(bundle, maxCount);
        // Result is 1 when the counts match, else 2. A max of 5 with 5 done gives 1, 4 or -1 done
        // gives 2, and an agent with no items and nothing done gives 1.
        BRListener.ProgressConstants.Helper.putBRResult(bundle, completedCount == maxCount ? 1 : 2);
        // doEnd runs before onPluginEnd, so the agent has ended by the time the listener hears of
        // it.
        doEnd();
        mBRListener.onPluginEnd(this, bundle);
        return bundle;
    }

    // Runs the agent's onEnd at most once
    private void doEnd() {
        // Holding mLock makes the check and set of mHasRunEnd one step, so two callers on
        // different threads cannot both reach onEnd.
        synchronized (mLock) {
            if (!mHasRunEnd) {
                mHasRunEnd = true;
                mBackupAgent.onEnd();
            }
        }
    }

    @Override // com.ixlalor.backup.sdk.v2.host.BRPluginProxy
    public void onReveiveMsg(Intent msgIntent, boolean isSend) {
    }

    @Override
    public String toString() {
        return "[" + mBackupAgent.getAgentInfo().type + "," + mBackupAgent.getAgentInfo().packageName + "]";
    }
}
