package lib.backup.sdk.agent;

import android.content.Context;
import android.util.SparseArray;

/**
 * An agent made of child agents, keyed by their type; the group service runs the children in key
 * order. The transport is kept so the children's folders can be laid out under the group's.
 */
public abstract class GroupBackupAgent extends BackupAgent {
    public final SparseArray<BackupAgent> mAgents = new SparseArray<>();
    public AgentHelper mAgentHelper;

    public GroupBackupAgent(Context context) {
        super(context);
    }

    /**
     * Adds a child under its own type; the child learns this group's type as its parent.
     */
    public void addAgent(BackupAgent agent) {
        // The group's own getAgentInfo() must already give its type. Children are keyed by their
        // own type, so a second child of the same type replaces the first.
        agent.setParentType(getAgentInfo().type);
        mAgents.put(agent.getAgentInfo().type, agent);
    }

    public SparseArray<BackupAgent> getAgents() {
        return mAgents;
    }

    public AgentHelper getAgentHelper() {
        return mAgentHelper;
    }

    public void setTransport(AgentHelper agentHelper) {
        mAgentHelper = agentHelper;
    }

    @Override
    public void cancel(boolean cancel) {
        // Cancelling or uncancelling the group passes the same flag to every child.
        super.cancel(cancel);
        for (int i = 0; i < mAgents.size(); i++) {
            mAgents.valueAt(i).cancel(cancel);
        }
    }
}
