package lib.backup.sdk.agent;

import android.content.Context;

/**
 * A component that builds the BackupAgent serving its data.
 */
public interface AgentProvider {
    BackupAgent createAgent(Context context);
}
