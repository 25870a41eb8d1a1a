package lib.backup.sdk.agent;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

/**
 * One kind of data (contacts, messages, apps, ...) that can be backed up and restored step by
 * step. A subclass gives the steps (AgentOperations); the host drives them through prepare,
 * onStart, backupOne or restoreOne until finished, and onEnd. Each step's completed count goes to
 * the progress observer and listener.
 */
public abstract class BackupAgent implements AgentOperations {
    public static final String TAG = "BackupAgent";
    public Context mContext;
    public volatile boolean mCompleted;
    public volatile boolean mCancelled;
    public volatile int mCompletedCount;
    public ProgressListener mProgressListener;
    public ProgressObserver mProgressObserver;
    public List<String> mParamList;
    public vendor.backup.core.agent.ProgressListener mTargetDirInfo;
    /** Type of the group agent this one belongs to; 0 for an agent of its own. */
    public int mParentType;

    public BackupAgent(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The agent's type, package and class, as its target info gives them.
     */
    public TargetInfo getAgentInfo() {
        return getTargetInfo();
    }

    /**
     * Starts a new run: clears the completed and cancelled state, then initialises the agent.
     */
    public boolean prepare() {
        // These are cleared before onInit so that a reused agent starts at zero and is not already
        // seen as finished.
        mCompleted = false;
        mCancelled = false;
        mCompletedCount = 0;
        return onInit();
    }

    public int backupOne() {
        return afterStep(onBackupAndIncProgress());
    }

    public int restoreOne() {
        return afterStep(onRestoreAndIncProgress());
    }

    /**
     * A count of -1 (failure) or one reaching the maximum completes the run.
     */
    private int afterStep(int completed) {
        // A negative count is never stored, so the last good count stays for the observer and the
        // listener.
        if (completed >= 0) {
            setCompletedCount(completed);
        }
        // For example, with getMaxCount() at 10, a step returning 10 completes the run, and -1
        // completes it without changing the count.
        if (completed < 0 || completed >= getMaxCount()) {
            setCompleted(true);
        }
        return completed;
    }

    public void setCompletedCount(int count) {
        mCompletedCount = count;
        // The field is read once into a local so that it cannot turn null between the check and
        // the call.
        ProgressObserver observer = mProgressObserver;
        if (observer != null) {
            // The observer hears the count before the listener, so it gets it even when the remote
            // listener fails.
            observer.onOneFinished(this, count);
        }
        ProgressListener listener = mProgressListener;
        if (listener != null) {
            try {
                listener.onProgressChanged(count, getMaxCount());
            } catch (RemoteException e) {
                // A listener in a process that has gone must not stop the run; the step still
                // counts.
                android.util.Log.w(TAG, "progress listener gone: " + e);
            }
        }
    }

    public int getCompletedCount() {
        return mCompletedCount;
    }

    public void setCompleted(boolean completed) {
        mCompleted = completed;
    }

    public boolean isCompleted() {
        return mCompleted;
    }

    /**
     * Completed or cancelled: nothing more to do in this run.
     */
    public boolean isFinished() {
        // A cancelled agent is finished while mCompleted stays false, so telling success from
        // cancel needs isCancelled.
        return mCompleted || mCancelled;
    }

    public void cancel(boolean cancel) {
        mCancelled = cancel;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public ProgressListener getProgressListener() {
        return mProgressListener;
    }

    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    public void setProgressObserver(ProgressObserver observer) {
        mProgressObserver = observer;
    }

    /**
     * Parameters of the run, such as the packages chosen for the app agent (type 16).
     */
    public List<String> getParamList() {
        return mParamList;
    }

    public void setParamList(List<String> list) {
        mParamList = list;
    }

    public vendor.backup.core.agent.ProgressListener getTargetDirInfo() {
        return mTargetDirInfo;
    }

    public void setTargetDirInfo(vendor.backup.core.agent.ProgressListener info) {
        mTargetDirInfo = info;
    }

    public boolean hasParent() {
        return mParentType != 0;
    }

    /**
     * An agent of its own, or one its group reports as a whole.
     */
    public boolean isTopLevel() {
        // This is the same test as !hasParent().
        return mParentType == 0;
    }

    public int getParentType() {
        return mParentType;
    }

    public void setParentType(int parentType) {
        mParentType = parentType;
    }
}
