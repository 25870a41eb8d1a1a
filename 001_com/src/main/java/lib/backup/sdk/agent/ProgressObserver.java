package lib.backup.sdk.agent;

/**
 * Hears each step an agent completes.
 */
public interface ProgressObserver {
    /**
     * Called from BackupAgent.setCompletedCount before the progress listener hears the same count.
     */
    void onOneFinished(BackupAgent agent, int completedCount);
}
