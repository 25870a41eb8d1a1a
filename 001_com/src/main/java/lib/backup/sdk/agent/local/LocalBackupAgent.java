package lib.backup.sdk.agent.local;

import android.content.Context;

import lib.backup.sdk.agent.BackupAgent;

/**
 * The local side of an agent whose work runs in another process; it records which step the
 * remote agent has reached.
 */
public abstract class LocalBackupAgent extends BackupAgent {
    public static final int STATE_IDLE = 0;
    public static final int STATE_INIT = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_RUNNING = 3;
    public static final int STATE_ENDED = 4;

    /**
     * Holds one of the STATE_* values. It is volatile so that a state set on one thread is seen on
     * another.
     */
    public volatile int mState = STATE_IDLE;

    public LocalBackupAgent(Context context) {
        super(context);
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
