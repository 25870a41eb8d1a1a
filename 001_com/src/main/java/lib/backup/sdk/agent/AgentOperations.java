package lib.backup.sdk.agent;

/**
 * The steps of one agent. The step methods return the count of items done so far, or -1 on
 * failure.
 */
public interface AgentOperations {
    /**
     * The count at which a run is completed; BackupAgent.afterStep compares each step's count with
     * it.
     */
    int getMaxCount();

    boolean onInit();

    TargetInfo getTargetInfo();

    boolean onStart();

    int onBackupAndIncProgress();

    int onRestoreAndIncProgress();

    boolean onEnd();
}
