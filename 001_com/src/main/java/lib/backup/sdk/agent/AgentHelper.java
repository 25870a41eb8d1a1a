package lib.backup.sdk.agent;

import vendor.backup.core.agent.ProgressListener;

/**
 * The transport an agent's data goes through: it lays out the backup folders and gives each
 * agent its own.
 */
public interface AgentHelper {
    boolean onInitBackup();

    boolean onInitRestore(String path);

    boolean prepareBackup(BackupAgent agent);

    /**
     * The result is what the agent stores through BackupAgent.setTargetDirInfo.
     */
    ProgressListener getTargetDirInfo(BackupAgent agent);

    String getBackupPath();
}
