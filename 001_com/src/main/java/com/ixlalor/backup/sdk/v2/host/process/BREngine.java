/*
 * Runs backup or restore plugins on worker threads and reports their progress to a listener. Calls
 * through the BREngineHandler implementation wrap each plugin in a Task. WorkThreadPool files that
 * Task in mTasks under a task ID and counts it in mRunningTaskCount. WorkThreads poll the queues
 * of the IDs they serve, build or reuse a BRPluginProxy, and record it in mRecordTasks so pause,
 * continue and cancel can reach it. They then run the lifecycle calls the run type selects, and an
 * idle thread sends onAllEnd once the count is back to zero after work.
 */
package com.ixlalor.backup.sdk.v2.host.process;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import b.g.a.a.l.e_2;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.common.utils.BRExceptionHandler;
import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backup.sdk.v2.compat.BRPluginProxyCompatV1;
import com.ixlalor.backup.sdk.v2.compat.BRPluginServiceInfoCompatV1;
import com.ixlalor.backup.sdk.v2.host.BRPluginProxy;
import com.ixlalor.backup.sdk.v2.host.BRPluginServiceInfo;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;
import com.ixlalor.backup.sdk.v2.host.listener.BRListenerHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class BREngine {
    public static final String TAG = "BackupEngine";
    public Context mContext;
    /**
     * Pending tasks per task ID. ID -1 is shared by the universal threads, and each ID below -1
     * belongs to one dedicated thread. Any other ID is claimed by the first universal thread that
     * polls it from the pool.
     */
    public SparseArray<ConcurrentLinkedQueue<Task>> mTasks = new SparseArray<>();
    /**
     * Newest proxy per plugin, written by workers and read by pause, continue, cancel and manual
     * step/end. Every access synchronizes on this map object, so the field must keep pointing at
     * the same instance.
     */
    public volatile HashMap<BRPluginServiceInfo, BRPluginProxy> mRecordTasks = new HashMap();
    public BRExceptionHandler mBRExceptionHandler = new BRExceptionHandler();
    public HandlerThread mHandlerThread;
    public BREngineHandlerImpl mBREngineHandler;
    public BREngineConfig mConfig;
    public WorkThreadPool mWorkThreadPool;
    /**
     * Set by cancelAll and not cleared anywhere in this class, so every task a worker picks up
     * afterwards is dropped.
     */
    public volatile boolean mIsAllCancel = false;
    /**
     * startPlugin sets a plugin's flag to false and cancelPlugin sets it to true. Workers drop
     * queued tasks whose flag is true, and a missing entry counts as not cancelled.
     */
    public HashMap<BRPluginServiceInfo, Boolean> mCancelMap = new HashMap<>();
    /**
     * Raised in applyTask and lowered when a task is either run or dropped, so zero means every
     * applied task has been handled.
     */
    public AtomicInteger mRunningTaskCount = new AtomicInteger(0);
    /**
     * Set whenever a worker takes a task, so that idle threads send onAllEnd after work and do not
     * repeat it on each empty poll.
     */
    public volatile boolean mDirtyOnAllEnd = false;
    public HandlerThread mReceiverThread;

    /**
     * Start calls feed the pool, while pause and continue reach only proxies already in
     * mRecordTasks. A plugin whose task is still queued is therefore not paused.
     */
    public class BREngineHandlerImpl implements BREngineHandler {
        public ArrayList<BRPluginServiceInfo> mPluginInfos;
        public BRListenerHandler mBRListenerHandler;

        private BREngineHandlerImpl() {
            this.mPluginInfos = new ArrayList<>();
        }

        /**
         * Proxies already built keep the config object handed to them at creation. Tasks run after
         * this call read the new one for their BR type and config bundle.
         */
        public void setBRConfig(BREngineConfig brEngineConfig) {
            BREngine.this.mConfig = brEngineConfig;
            Log.d(BREngine.TAG, "setBRConfig: " + brEngineConfig);
        }

        public BRListener getBRListener() {
            return this.mBRListenerHandler;
        }

        /**
         * The listener is wrapped in a BRListenerHandler built on mHandlerThread's looper. A null
         * listener is ignored and the previous one kept, and nothing changes if the handler thread
         * is no longer alive. Proxies copy the listener when they are built, so set it before
         * starting plugins.
         */
        public void setBRListener(BRListener brListener) {
            if (brListener != null) {
                Looper looper = BREngine.this.mHandlerThread.getLooper();
                if (looper != null) {
                    this.mBRListenerHandler = new BRListenerHandler(looper);
                    this.mBRListenerHandler.setListener(brListener);
                    return;
                }
                Log.w(BREngine.TAG, "looper is not alive when setBRListener!");
            }
        }

        public void startPlugin(BRPluginServiceInfo brPluginServiceInfo) {
            startPlugin(brPluginServiceInfo, 0);
        }

        /**
         * Resetting the cancel flag lets a plugin that was cancelled earlier run again. A runType
         * outside the RUN_TYPE values still builds a proxy and counts as run, but calls no
         * lifecycle method.
         */
        public void startPlugin(BRPluginServiceInfo brPluginServiceInfo, int runType) {
            BREngine.this.mCancelMap.put(brPluginServiceInfo, false);
            BREngine.this.mWorkThreadPool.applyTask(new Task(brPluginServiceInfo, runType));
        }

        public void start(List<BRPluginServiceInfo> list) {
            start(list, 0);
        }

        /**
         * A null list is ignored. Plugins are applied in list order, but when they run depends on
         * their task IDs and on which threads serve them.
         */
        public void start(List<BRPluginServiceInfo> list, int runType) {
            if (list != null) {
                this.mPluginInfos.addAll(list);
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    Log.d(BREngine.TAG, "start offer" + list.get(i));
                    startPlugin(list.get(i), runType);
                }
            }
        }

        /**
         * Every recorded proxy gets onPause with a null bundle, including proxies whose task has
         * already ended, since entries are only removed in release.
         */
        public void pauseAll() {
            synchronized (BREngine.this.mRecordTasks) {
                for (BRPluginProxy onPause : BREngine.this.mRecordTasks.values()) {
                    onPause.onPause(null);
                }
            }
        }

        public void pausePlugin(BRPluginServiceInfo brPluginServiceInfo) {
            synchronized (BREngine.this.mRecordTasks) {
                BRPluginProxy sdkProxy = (BRPluginProxy) BREngine.this.mRecordTasks.get(brPluginServiceInfo);
                if (sdkProxy != null) {
                    sdkProxy.onPause(null);
                }
            }
        }

        public void continueAll() {
            synchronized (BREngine.this.mRecordTasks) {
                for (BRPluginProxy onContinue : BREngine.this.mRecordTasks.values()) {
                    onContinue.onContinue(null);
                }
            }
        }

        public void continuePlugin(BRPluginServiceInfo brPluginServiceInfo) {
            synchronized (BREngine.this.mRecordTasks) {
                BRPluginProxy sdkProxy = (BRPluginProxy) BREngine.this.mRecordTasks.get(brPluginServiceInfo);
                if (sdkProxy != null) {
                    sdkProxy.onContinue(null);
                }
            }
        }

        public void cancelAll() {
            // Set first, so any task a worker polls from now on is dropped rather than started.
            BREngine.this.mIsAllCancel = true;
            synchronized (BREngine.this.mRecordTasks) {
                for (BRPluginProxy brPluginProxy : BREngine.this.mRecordTasks.values()) {
                    Log.d(BREngine.TAG, "plugin onCancel: " + brPluginProxy);
                    brPluginProxy.onCancel(null);
                }
            }
            BRListener brListener = getBRListener();
            // With nothing counted as running, no worker will finish a task and report the end.
            // onAllEnd is therefore sent here with the config bundle, and a default config is
            // created first if none was set.
            if (BREngine.this.mRunningTaskCount.get() == 0 && brListener != null) {
                Bundle extra = new Bundle();
                if (BREngine.this.mConfig != null) {
                    extra.putBundle("config", BREngine.this.mConfig.getBundle());
                } else {
                    BREngine.this.mConfig = new BREngineConfig();
                    extra.putBundle("config", BREngine.this.mConfig.getBundle());
                }
                Log.d(BREngine.TAG, "cancelAll ,no task do onAllEnd");
                brListener.onAllEnd(extra);
            }
        }

        /**
         * Queued tasks for this plugin are dropped when a worker reaches them, and a proxy already
         * recorded for it is told onCancel.
         */
        public void cancelPlugin(BRPluginServiceInfo brPluginServiceInfo) {
            BREngine.this.mCancelMap.put(brPluginServiceInfo, true);
            synchronized (BREngine.this.mRecordTasks) {
                BRPluginProxy sdkProxy = (BRPluginProxy) BREngine.this.mRecordTasks.get(brPluginServiceInfo);
                if (sdkProxy != null) {
                    sdkProxy.onCancel(null);
                }
            }
        }
    }

    public class Task {
        public final int mRunType;
        public final BRPluginServiceInfo mPluginInfo;
        /**
         * Integer.MIN_VALUE means unset. applyTask sets this for single-thread plugins, so
         * getTaskID returns the dedicated negative ID instead of the plugin's thread ID.
         */
        public int mSingleTaskID = Integer.MIN_VALUE;

        public Task(BRPluginServiceInfo brPluginServiceInfo, int runType) {
            this.mPluginInfo = brPluginServiceInfo;
            this.mRunType = runType;
        }

        public BRPluginServiceInfo getPluginInfo() {
            return this.mPluginInfo;
        }

        public int getPriority() {
            return this.mPluginInfo.getPriority();
        }

        public int getTaskID() {
            if (this.mSingleTaskID != Integer.MIN_VALUE) {
                return this.mSingleTaskID;
            }
            return this.mPluginInfo.getThreadID();
        }

        public boolean isSingleThread() {
            return this.mPluginInfo.isSingleThread();
        }

        public boolean isManualBegin() {
            return this.mRunType == 1;
        }

        public boolean isManual() {
            return this.mRunType == 1 || this.mRunType == 2 || this.mRunType == 3;
        }

        public boolean isManualStep() {
            return this.mRunType == 2;
        }

        public boolean isManualEnd() {
            return this.mRunType == 3;
        }

        public boolean isPreview() {
            return this.mRunType == 4;
        }

        /**
         * The run type is stored in the bundle before dispatch. Unknown types return without
         * touching the proxy.
         */
        public void run(BRPluginProxy brPluginProxy, Bundle bundle) {
            bundle.putInt(BREngineHandler.RUN_TYPE, this.mRunType);
            switch (this.mRunType) {
                case 0:
                    Log.i(BREngine.TAG, "runOne");
                    runOne(brPluginProxy, bundle);
                    return;
                case 1:
                    Log.i(BREngine.TAG, "runBeginByManual");
                    runBeginByManual(brPluginProxy, bundle);
                    return;
                case 2:
                    Log.i(BREngine.TAG, "runStepByManual");
                    runStepByManual(brPluginProxy, bundle);
                    return;
                case 3:
                    Log.i(BREngine.TAG, "runEndByManual");
                    runEndByManual(brPluginProxy, bundle);
                    return;
                case 4:
                    Log.i(BREngine.TAG, "runPreview");
                    runPreview(brPluginProxy, bundle);
                    return;
                default:
                    return;
            }
        }

        /**
         * Manual begin calls onCreate then onPrepare for BR type 0 or 1. Other BR types and a null
         * proxy do nothing. Exceptions go to the handler with code 1, so the worker keeps looping.
         * mConfig is non-null here because the worker builds the config bundle, which creates a
         * default config, before calling run.
         */
        public void runBeginByManual(BRPluginProxy sdkProxy, Bundle bundle) {
            try {
                if (BREngine.this.mConfig.getBRType() == 0) {
                    if (sdkProxy != null) {
                        sdkProxy.onCreate(bundle);
                        sdkProxy.onPrepare(bundle);
                    }
                } else if (BREngine.this.mConfig.getBRType() == 1 && sdkProxy != null) {
                    sdkProxy.onCreate(bundle);
                    sdkProxy.onPrepare(bundle);
                }
            } catch (Exception e) {
                BREngine.this.mBRExceptionHandler.catchThrowable(1, e);
                e.printStackTrace();
            }
        }

        /**
         * Manual step calls onBackup for BR type 0 and onRestore for BR type 1, on the proxy
         * recorded at begin when one exists.
         */
        public void runStepByManual(BRPluginProxy sdkProxy, Bundle bundle) {
            try {
                if (BREngine.this.mConfig.getBRType() == 0) {
                    if (sdkProxy != null) {
                        sdkProxy.onBackup(bundle);
                    }
                } else if (BREngine.this.mConfig.getBRType() == 1 && sdkProxy != null) {
                    sdkProxy.onRestore(bundle);
                }
            } catch (Exception e) {
                BREngine.this.mBRExceptionHandler.catchThrowable(1, e);
                e.printStackTrace();
            }
        }

        public void runEndByManual(BRPluginProxy sdkProxy, Bundle bundle) {
            try {
                if (BREngine.this.mConfig.getBRType() == 0) {
                    if (sdkProxy != null) {
                        sdkProxy.onDestroy(bundle);
                    }
                } else if (BREngine.this.mConfig.getBRType() == 1 && sdkProxy != null) {
                    sdkProxy.onDestroy(bundle);
                }
            } catch (Exception e) {
                BREngine.this.mBRExceptionHandler.catchThrowable(1, e);
                e.printStackTrace();
            }
        }

        /**
         * Auto run does the whole lifecycle: onCreate, onPrepare, then onBackup (type 0) or
         * onRestore (type 1), then onDestroy. A throw stops the sequence there, so onDestroy is
         * skipped.
         */
        public void runOne(BRPluginProxy sdkProxy, Bundle bundle) {
            try {
                if (BREngine.this.mConfig.getBRType() == 0) {
                    if (sdkProxy != null) {
                        sdkProxy.onCreate(bundle);
                        sdkProxy.onPrepare(bundle);
                        sdkProxy.onBackup(bundle);
                        sdkProxy.onDestroy(bundle);
                    }
                } else if (BREngine.this.mConfig.getBRType() == 1 && sdkProxy != null) {
                    sdkProxy.onCreate(bundle);
                    sdkProxy.onPrepare(bundle);
                    sdkProxy.onRestore(bundle);
                    sdkProxy.onDestroy(bundle);
                }
            } catch (Exception e) {
                BREngine.this.mBRExceptionHandler.catchThrowable(1, e);
                e.printStackTrace();
            }
        }

        public void runPreview(BRPluginProxy sdkProxy, Bundle bundle) {
            try {
                if (BREngine.this.mConfig.getBRType() == 0) {
                    if (sdkProxy != null) {
                        sdkProxy.onCreate(bundle);
                        sdkProxy.onPreview(bundle);
                        sdkProxy.onDestroy(bundle);
                    }
                } else if (BREngine.this.mConfig.getBRType() == 1 && sdkProxy != null) {
                    sdkProxy.onCreate(bundle);
                    sdkProxy.onPreview(bundle);
                    sdkProxy.onDestroy(bundle);
                }
            } catch (Exception e) {
                BREngine.this.mBRExceptionHandler.catchThrowable(1, e);
                e.printStackTrace();
            }
        }

        public void setSingleTaskID(int i) {
            this.mSingleTaskID = i;
        }
    }

    /**
     * Starts with two universal threads (index -1) and adds one dedicated thread for each
     * single-thread task.
     */
    public class WorkThreadPool {
        public static final int UNIVERSAL_INDEX = -1;
        public ArrayList<WorkThread> mThreadArray;
        public int mSingleThreadCount;

        public WorkThreadPool() {
            this(2);
        }

        public WorkThreadPool(int minCount) {
            this.mThreadArray = new ArrayList<>();
            this.mSingleThreadCount = 0;
            for (int i = 0; i < minCount; i++) {
                WorkThread workThread = new WorkThread(this, -1);
                workThread.start();
                this.mThreadArray.add(workThread);
            }
        }

        /**
         * Example: a plugin with thread ID 5 is recorded and offered, and the next idle universal
         * thread claims 5 and serves every later task with ID 5. Those later tasks are queued
         * without another offer. The first single-thread task gets ID -2 and its own thread, the
         * second -3. Synchronized so the counter and the recorded IDs change together.
         */
        public synchronized void applyTask(Task task) {
            boolean isSingleThread = task.isSingleThread();
            int applyTaskID = task.getTaskID();
            Log.d(BREngine.TAG, "WorkThreadPool mRecordTaskIDs" + this.mRecordTaskIDs + ", applyTaskID:" + applyTaskID + ", task:" + task.getPluginInfo());
            if (isSingleThread) {
                // single-thread tasks get their own negative ID below UNIVERSAL_INDEX and a dedicated thread
                this.mSingleThreadCount++;
                applyTaskID = -1 - this.mSingleThreadCount;
                task.setSingleTaskID(applyTaskID);
                WorkThread workThread = new WorkThread(this, applyTaskID);
                workThread.start();
                this.mThreadArray.add(workThread);
                Log.d(BREngine.TAG, "WorkThreadPool start new thread: " + applyTaskID);
            } else if (applyTaskID == -1 || this.mRecordTaskIDs.contains(Integer.valueOf(applyTaskID))) {
                Log.d(BREngine.TAG, "WorkThreadPool no need to apply.");
            } else {
                this.mRecordTaskIDs.add(Integer.valueOf(applyTaskID));
                this.mNotApplyedTaskIDs.offer(Integer.valueOf(applyTaskID));
                Log.d(BREngine.TAG, "WorkThreadPool mNotApplyedTaskIDs.offer(applyTaskID)" + applyTaskID);
            }
            // A dedicated thread is started before its queue exists, so it may find nothing,
            // sleep, and take the task on a later poll.
            ConcurrentLinkedQueue<Task> tasks = (ConcurrentLinkedQueue) BREngine.this.mTasks.get(applyTaskID);
            if (tasks != null) {
                tasks.add(task);
            } else {
                ConcurrentLinkedQueue<Task> tasks2 = new ConcurrentLinkedQueue<>();
                tasks2.add(task);
                BREngine.this.mTasks.put(applyTaskID, tasks2);
            }
            // Counted at apply time rather than at run time, so onAllEnd also waits for tasks
            // still queued.
            BREngine.this.mRunningTaskCount.incrementAndGet();
        }

        /**
         * IDs are never removed from this list, so each ID is offered at most once. The queue
         * below holds offered IDs that no thread has claimed yet.
         */
        public ArrayList<Integer> mRecordTaskIDs = new ArrayList<>();
        public ConcurrentLinkedQueue<Integer> mNotApplyedTaskIDs = new ConcurrentLinkedQueue<>();

        public Integer pollNotApplyedTaskID() {
            return this.mNotApplyedTaskIDs.poll();
        }

        /**
         * Only sets each stop flag. Threads exit after their current task or sleep, and this
         * method does not wait for them.
         */
        public void stop() {
            int count = this.mThreadArray.size();
            for (int i = 0; i < count; i++) {
                this.mThreadArray.get(i).stopRun();
            }
        }
    }

    /**
     * A universal thread (index -1) grows mTaskIndexs as it claims offered IDs. A dedicated thread
     * (index below -1) serves only its own ID and never claims others.
     */
    public class WorkThread extends Thread {
        public boolean mIsSingleThread;
        public boolean mIsStop = false;
        public WorkThreadPool mPool;
        public HashMap<BRPluginServiceInfo, BRPluginProxy> mTasksInThread = new HashMap<>();
        public final ArrayList<Integer> mTaskIndexs = new ArrayList<>();

        public WorkThread(WorkThreadPool workThreadPool) {
            this.mPool = workThreadPool;
        }

        public WorkThread(WorkThreadPool workThreadPool, int taskIndex) {
            this.mPool = workThreadPool;
            this.mTaskIndexs.add(Integer.valueOf(taskIndex));
            this.mIsSingleThread = isSingleThread(taskIndex);
        }

        private boolean isSingleThread(int i) {
            if (i < -1) {
                return true;
            }
            return false;
        }

        private void addTaskIndex(int i) {
            this.mTaskIndexs.add(Integer.valueOf(i));
        }

        /**
         * Takes tasks back to back while any are found. Only an empty poll checks for the end of
         * all work and sleeps 500 ms, so new work waits up to about that long.
         */
        public void run() {
            BRPluginProxy sdkProxy;
            while (true) {
                if (this.mIsStop) {
                    break;
                }
                Task task = getTask();
                BRPluginServiceInfo brPluginServiceInfo = null;
                if (task != null) {
                    brPluginServiceInfo = task.getPluginInfo();
                }
                if (brPluginServiceInfo != null) {
                    Log.d(BREngine.TAG, "WorkThread infos: " + brPluginServiceInfo + ", " + this + ", mIsAllCancel:" + BREngine.this.mIsAllCancel + ", mCancelMap.get(pluginInfo)" + BREngine.this.mCancelMap.get(brPluginServiceInfo));
                    boolean isCancel = false;
                    BREngine.this.mDirtyOnAllEnd = true;
                    Boolean isCancelCache = BREngine.this.mCancelMap.get(brPluginServiceInfo);
                    if (isCancelCache != null) {
                        isCancel = isCancelCache.booleanValue();
                    }
                    // A dropped task is still counted down, so onAllEnd can fire after a cancel.
                    if (BREngine.this.mIsAllCancel || isCancel) {
                        BREngine.this.mRunningTaskCount.decrementAndGet();
                    } else {
                        boolean isManual = task.isManual();
                        boolean isManualBegin = task.isManualBegin();
                        Log.d(BREngine.TAG, "mTasksInThread: " + this.mTasksInThread);
                        // Auto, preview and manual-begin tasks always build a new proxy; manual
                        // step and end reuse the proxy recorded for the plugin at begin, whichever
                        // thread made it.
                        if (!isManual || isManualBegin) {
                            sdkProxy = null;
                        } else {
                            synchronized (BREngine.this.mRecordTasks) {
                                sdkProxy = BREngine.this.mRecordTasks.get(brPluginServiceInfo);
                            }
                            Log.d(BREngine.TAG, "not need to new BRPluginProxy " + brPluginServiceInfo + ", proxy:" + sdkProxy);
                        }
                        // A proxy built here replaces any earlier one for the plugin in
                        // mRecordTasks, so later pause, cancel and manual calls act on it. Compat
                        // V1 infos get the compat proxy; others get one tied to mReceiverThread's
                        // looper.
                        if (sdkProxy == null) {
                            if (brPluginServiceInfo instanceof BRPluginServiceInfoCompatV1) {
                                sdkProxy = new BRPluginProxyCompatV1(BREngine.this.mContext, brPluginServiceInfo);
                            } else {
                                sdkProxy = new BRPluginProxy(BREngine.this.mContext, brPluginServiceInfo, BREngine.this.mReceiverThread.getLooper());
                            }
                            sdkProxy.setBREngineConfig(BREngine.this.mConfig);
                            sdkProxy.setBRListener(BREngine.this.mBREngineHandler.getBRListener());
                            synchronized (BREngine.this.mRecordTasks) {
                                BREngine.this.mRecordTasks.put(brPluginServiceInfo, sdkProxy);
                            }
                            this.mTasksInThread.put(brPluginServiceInfo, sdkProxy);
                            Log.d(BREngine.TAG, "new BRPluginProxy " + brPluginServiceInfo + ", proxy" + sdkProxy);
                        }
                        // The bundle carries the config under "config" and the plugin's params
                        // under "params"; Task.run adds the run type.
                        Bundle bundle = getConfigBundle();
                        bundle.putBundle("params", brPluginServiceInfo.getParams());
                        Log.d(BREngine.TAG, "proxy start:" + sdkProxy);
                        task.run(sdkProxy, bundle);
                        BREngine.this.mRunningTaskCount.decrementAndGet();
                        Log.d(BREngine.TAG, "mRunningTaskCount:" + BREngine.this.mRunningTaskCount.get() + ", proxy end:" + sdkProxy);
                    }
                    // pick up the next task right away without sleeping
                    continue;
                } else if (BREngine.this.mDirtyOnAllEnd && BREngine.this.mRunningTaskCount.get() == 0) {
                    BREngine.this.mDirtyOnAllEnd = false;
                    BRListener brListener = BREngine.this.mBREngineHandler.getBRListener();
                    if (brListener != null) {
                        Bundle configBundle = getConfigBundle();
                        Log.d(BREngine.TAG, "do onAllEnd");
                        brListener.onAllEnd(configBundle);
                    }
                }
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Polls this thread's IDs in the order they were added, so earlier IDs drain first. If
         * that finds nothing, a universal thread claims one offered ID, keeps it for good, and
         * polls it once. Returns null when nothing is found.
         */
        private Task getTask() {
            Task task = null;
            Integer taskID = null;

            for (int i = 0; i < mTaskIndexs.size(); i++) {
                taskID = mTaskIndexs.get(i);
                ConcurrentLinkedQueue<Task> taskCache = BREngine.this.mTasks.get(taskID.intValue());
                if (taskCache != null) {
                    task = taskCache.poll();
                }
                if (task != null) {
                    return task;
                }
            }
            if (!this.mIsSingleThread && task == null) {
                Integer taskID2 = this.mPool.pollNotApplyedTaskID();
                if (taskID2 != null) {
                    Log.d(BREngine.TAG, this + " apply getTaskID:" + taskID2);
                    addTaskIndex(taskID2);
                    ConcurrentLinkedQueue<Task> taskCache2 = BREngine.this.mTasks.get(taskID2.intValue());
                    if (taskCache2 != null) {
                        task = taskCache2.poll();
                    }
                }
            }
            return task;
        }

        /**
         * Creates a default config if none is set, so mConfig is non-null from here on.
         */
        private Bundle getConfigBundle() {
            Bundle bundle = new Bundle();
            if (BREngine.this.mConfig != null) {
                bundle.putBundle("config", BREngine.this.mConfig.getBundle());
            } else {
                BREngine.this.mConfig = new BREngineConfig();
                bundle.putBundle("config", BREngine.this.mConfig.getBundle());
            }
            return bundle;
        }

        public void stopRun() {
            this.mIsStop = true;
        }

        public String toString() {
            return super.toString() + ", " + this.mTaskIndexs;
        }
    }

    /**
     * The handler thread and the receiver thread are started before the pool, so setBRListener and
     * the workers find live loopers. An exception from the e_2 calls is only logged.
     */
    public BREngine(Context context) {
        Log.d(TAG, "new BREngine()");
        this.mContext = context;
        this.mBREngineHandler = new BREngineHandlerImpl();
        this.mHandlerThread = new HandlerThread("mHandlerThread");
        this.mHandlerThread.start();
        this.mReceiverThread = new HandlerThread("mReceiverThread");
        this.mReceiverThread.start();
        this.mWorkThreadPool = new WorkThreadPool();
        try {
            e_2.a();
            e_2.a(12, 21000);
        } catch (Exception e) {
            Log.e(TAG, "HypnusServiceHelper.HypnusSetAction failed");
        }
    }

    public BREngineHandler getBREngineHandler() {
        return this.mBREngineHandler;
    }

    /**
     * Stops the workers without waiting, quits both loopers, and drops all queues, recorded
     * proxies and cancel flags.
     */
    public void release() {
        if (this.mWorkThreadPool != null) {
            this.mWorkThreadPool.stop();
        }
        Looper looper = this.mHandlerThread.getLooper();
        if (looper != null) {
            looper.quit();
        }
        Looper receiverLooper = this.mReceiverThread.getLooper();
        if (receiverLooper != null) {
            receiverLooper.quit();
        }
        if (this.mTasks != null) {
            this.mTasks.clear();
        }
        if (this.mRecordTasks != null) {
            synchronized (this.mRecordTasks) {
                this.mRecordTasks.clear();
            }
        }
        if (this.mCancelMap != null) {
            this.mCancelMap.clear();
        }
        try {
            e_2.a(12, 0);
        } catch (Exception e) {
            Log.e(TAG, "HypnusServiceHelper.HypnusSetAction failed");
        }
    }
}
