/*
 * Restores several sub-agents as one group by driving the agents returned from a GroupBackupAgent.
 * createAgent builds that group agent, whose operations call back into this service. onInit must
 * run first to fetch the sub-agents and the helper and to init each sub-agent. onStart,
 * onRestoreAndIncProgress and onEnd then walk the agents in key order, and getMaxCount sums their
 * counts and caches the total until onEnd.
 */
package com.brilanex.backup.sdk.restore;

import android.content.Context;
import android.util.SparseArray;

import lib.backup.sdk.agent.AgentHelper;
import lib.backup.sdk.agent.BackupAgent;
import lib.backup.sdk.agent.GroupBackupAgent;
import lib.backup.sdk.agent.TargetInfo;
import com.oplus.backuprestore.common.utils.Logger;

/**
 *   一个进程中，RestoreGroupAgentService只是一个代理类，用来调用GroupBackupAgent的实现
 */
public abstract class RestoreGroupAgentService extends RestoreAgentService {

    /**
     * Group agent built by createAgent; it supplies the sub-agents and the helper and receives
     * completed counts.
     */
    public GroupBackupAgent groupAgent;
    public AgentHelper helper;
    /**
     * Sub-agents keyed by agent type, filled in onInit and walked in ascending key order.
     */
    public SparseArray<BackupAgent> agents;
    /**
     * Cached sum of the sub-agents' max counts, used while countValid is true.
     */
    public int totalCount;
    public boolean countValid = false;

    @Override
    public BackupAgent createAgent(Context context) {
        // Each override forwards to this service, so group-level calls reach the loops below.
        groupAgent = new GroupBackupAgent(context) {

            @Override
            public TargetInfo getTargetInfo() {
                return RestoreGroupAgentService.this.getTargetInfo();
            }

            @Override
            public int getMaxCount() {
                return RestoreGroupAgentService.this.getMaxCount();
            }

            @Override
            public int onRestoreAndIncProgress() {
                return RestoreGroupAgentService.this.onRestoreAndIncProgress();
            }

            @Override
            public boolean onInit() {
                return RestoreGroupAgentService.this.onInit();
            }

            @Override
            public boolean onStart()
            {
                return RestoreGroupAgentService.this.onStart();
            }

            @Override
            public boolean onEnd()
            {
                return RestoreGroupAgentService.this.onEnd();
            }

            @Override
            public int onBackupAndIncProgress() {
                return RestoreGroupAgentService.this.onBackupAndIncProgress();
            }

        };
        return groupAgent;
    }

    @Override
    public int onBackupAndIncProgress() {
        return super.onBackupAndIncProgress();
    }

    public void setCompletedCount(int count) {
        // Null when createAgent has not run yet, for example before onCreate; the count is then
        // dropped with an error log.
        if (groupAgent == null) {
            Logger.error("RestoreGroupAgentService", "setCompletedCount, mBackupAgent == null");
        } else {
            groupAgent.setCompletedCount(count);
        }
    }

    @Override
    public int onRestoreAndIncProgress() {
        int count = 0;
        if (agents != null) {
            for (int i = 0; i < agents.size(); i++) {
                int agentType = agents.keyAt(i);
                BackupAgent agent = agents.get(agentType);
                // Agents that report zero items are skipped entirely.
                if (agent.getMaxCount() != 0) {
                    // -2 starts below any real progress and differs from the -1 failure value, so
                    // the loop runs at least once for a positive max count.
                    int agentProgress = -2;
                    // Stops when progress reaches the max, the agent is cancelled, or a step
                    // returns -1; getMaxCount is called again on each test.
                    while (agentProgress < agent.getMaxCount() && !agent.isCancelled() && agentProgress != -1) {
                        agentProgress = agent.onRestoreAndIncProgress();
                        // Reports the running total plus this agent's progress, passed through
                        // getAgentOffset first.
                        setCompletedCount(getAgentOffset(count + agentProgress));
                    }
                    // Only the last progress value is added: with max counts 5 and 3 both
                    // finishing, count becomes 5 and then 8, while a step returning -1 adds -1.
                    count += agentProgress;
                }
            }
        }
        Logger.d("RestoreGroupAgentService", "onRestoreAndIncProgress()--->count = " + count);
        return count;
    }

    public int getAgentOffset(int i) {
        // Returns 0 here, so setCompletedCount receives 0 on every step unless a subclass
        // overrides this.
        return 0;
    }

    @Override
    public boolean onEnd() {
        // Clearing the flag makes the next getMaxCount sum the sub-agents again.
        countValid = false;
        Logger.d("RestoreGroupAgentService", "Group--->onEnd--->in");
        if (agents != null) {
            for (int i = 0; i < agents.size(); i++) {
                int agentType = agents.keyAt(i);
                agents.get(agentType).onEnd();
            }
        }
        // Reports success whatever the sub-agents' onEnd calls return.
        return true;
    }

    @Override
    public boolean onStart() {
        Logger.d("RestoreGroupAgentService", "Group--->onStart--->in");
        // There is no null check here, so onInit must have run first to fill agents.
        for (int i = 0; i < agents.size(); i++) {
            agents.get(agents.keyAt(i)).onStart();
        }
        return true;
    }

    @Override
    public int getMaxCount() {
        int count;
        // Sums once per run; the flag is set even when agents is null, so a call before onInit
        // returns 0 and keeps returning it until onEnd clears countValid.
        if (!countValid && agents != null) {
            count = 0;
            for (int i = 0; i < agents.size(); i++) {
                int agentType = agents.keyAt(i);
                count += agents.get(agentType).getMaxCount();
            }
            this.totalCount = count;
        }
        countValid = true;
        return this.totalCount;
    }

    @Override
    public boolean onInit() {
        Logger.d("RestoreGroupAgentService", "Group--->onInit--->in");
        // The size is logged before the null check below, so a null agents list is logged as 0.
        agents = groupAgent.getAgents();
        // groupAgent must already be set by createAgent; otherwise these calls throw
        // NullPointerException.
        helper = groupAgent.getAgentHelper();
        Logger.d("RestoreGroupAgentService", "agents.size() = " + (agents == null ? 0 : agents.size()));
        if (agents != null) {
            for (int i = 0; i < agents.size(); i++) {
                int agentType = agents.keyAt(i);
                BackupAgent agent = agents.get(agentType);
                // Each sub-agent is prepared and given its target directory before its own
                // onInit runs.
                helper.prepareBackup(agent);
                agent.setTargetDirInfo(helper.getTargetDirInfo(agent));
                agent.onInit();
            }
        }
        // Always reports success; results from the sub-agents' onInit calls are ignored.
        return true;
    }
}
