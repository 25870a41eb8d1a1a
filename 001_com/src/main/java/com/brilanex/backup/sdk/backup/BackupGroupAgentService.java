/*
 * Runs several child backup agents as one group agent. createAgent, called from onCreate, builds
 * the GroupBackupAgent; onInit then takes its child agents and helper and prepares each child, so
 * createAgent must precede onInit, and onInit must precede the other steps, which read agents.
 * getMaxCount sums the children's counts, onBackupAndIncProgress drives each child in turn and
 * reports progress through setCompletedCount, and onStart and onEnd fan out to every child.
 */
package com.brilanex.backup.sdk.backup;

import android.content.Context;
import android.util.SparseArray;

import lib.backup.sdk.agent.AgentHelper;
import lib.backup.sdk.agent.BackupAgent;
import lib.backup.sdk.agent.GroupBackupAgent;
import lib.backup.sdk.agent.TargetInfo;
import com.oplus.backuprestore.common.utils.Logger;

public abstract class BackupGroupAgentService extends BackupAgentService {
    public SparseArray<BackupAgent> agents;
    public AgentHelper backupHelper;
    public GroupBackupAgent groupAgent;

    /**
     * Default offset is 0, so unless overridden every setCompletedCount call in the backup loop
     * receives 0.
     */
    public int getProgressOffset(int i) {
        return 0;
    }

    @Override // com.brilanex.backup.sdk.backup.BackupAgentService
    public void onCompletedChanged(boolean completed) {
        // Forwards a completion change to the group agent.
        this.groupAgent.setCompleted(completed);
    }

    public void setCompletedCount(int i) {
        BackupAgent backupAgent = this.groupAgent;
        // groupAgent is null until createAgent has run.
        if (backupAgent == null) {
            Logger.error("BackupGroupAgentService", "setCompletedCount, mBackupAgent == null");
        } else {
            backupAgent.setCompletedCount(i);
        }
    }

    @Override // com.brilanex.backup.sdk.backup.BackupAgentService
    public int onBackupAndIncProgress() {
        // Running total of finished children; e.g. children with maxima 3 and 2 whose calls return
        // 1,2,3 and then 1,2 end with i = 3 + 2 = 5.
        int i = 0;
        for (int index = 0; index < this.agents.size(); index++) {
            int keyAt = this.agents.keyAt(index);
            BackupAgent backupAgent = this.agents.get(keyAt);
            // A child whose max count is 0 is skipped: it is neither called nor counted.
            if (backupAgent.getMaxCount() != 0) {
                // Starting at -2 keeps the first loop check true for any max count of zero or
                // more; the loop then ends at the max count, on cancellation, or when the child
                // returns -1.
                int progress = -2;
                while (progress < backupAgent.getMaxCount() && !backupAgent.isCancelled() && progress != -1) {
                    progress = backupAgent.onBackupAndIncProgress();
                    // An interruption from any child ends the whole group run at once, leaving
                    // later children untouched.
                    if (progress == -1000) {
                        return -1000;
                    }
                    // i + progress is the group total so far, including the current child's
                    // partial progress.
                    setCompletedCount(getProgressOffset(i + progress));
                }
                i += progress;
            }
        }
        Logger.d("BackupGroupAgentService", "onBackupAndIncProgress()--->count= " + i);
        return i;
    }

    public boolean onEnd() {
        Logger.d("BackupGroupAgentService", "Group--->onEnd--->in");
        Logger.d("BackupGroupAgentService", "Group--->onEnd");
        for (int i = 0; i < this.agents.size(); i++) {
            // Each child's result is ignored, so the group always reports success.
            this.agents.get(this.agents.keyAt(i)).onEnd();
        }
        return true;
    }

    public boolean onStart() {
        Logger.d("BackupGroupAgentService", "Group--->onStart--->in");
        for (int i = 0; i < this.agents.size(); i++) {
            // As in onEnd, each child's result is ignored and the group returns true.
            this.agents.get(this.agents.keyAt(i)).onStart();
        }
        return true;
    }

    @Override // com.brilanex.backup.sdk.backup.BackupAgentService
    public BackupAgent createAgent(Context context) {
        this.groupAgent = new GroupBackupAgent(context) {

            @Override
            public TargetInfo getTargetInfo() {
                return BackupGroupAgentService.this.getTargetInfo();
            }

            @Override
            public int getMaxCount() {
                return BackupGroupAgentService.this.getMaxCount();
            }

            @Override
            public boolean onInit() {
                return BackupGroupAgentService.this.onInit();
            }

            @Override
            public int onBackupAndIncProgress() {
                return BackupGroupAgentService.this.onBackupAndIncProgress();
            }

            @Override
            public boolean onStart() {
                return BackupGroupAgentService.this.onStart();
            }

            @Override
            public boolean onEnd() {
                return BackupGroupAgentService.this.onEnd();
            }

            @Override
            public int onRestoreAndIncProgress() {
                return BackupGroupAgentService.this.onRestoreAndIncProgress();
            }
        };
        return this.groupAgent;
    }

    @Override // com.brilanex.backup.sdk.backup.BackupAgentService
    public int getMaxCount() {
        int i = 0;
        for (int index = 0; index < this.agents.size(); index++) {
            i += this.agents.get(this.agents.keyAt(index)).getMaxCount();
        }
        return i;
    }

    @Override // com.brilanex.backup.sdk.backup.BackupAgentService
    public boolean onInit() {
        Logger.d("BackupGroupAgentService", "Group--->onInit--->in");
        // agents and backupHelper are first set here; methods that read them before onInit would
        // meet null.
        this.agents = this.groupAgent.getAgents();
        this.backupHelper = this.groupAgent.getAgentHelper();
        Logger.d("BackupGroupAgentService", "agents.size() = " + this.agents.size());
        for (int i = 0; i < this.agents.size(); i++) {
            BackupAgent backupAgent = this.agents.get(this.agents.keyAt(i));
            // Order matters: the helper prepares the child, then its target directory is set, so
            // the child's onInit already sees its directory; each child's onInit result is
            // ignored.
            this.backupHelper.prepareBackup(backupAgent);
            backupAgent.setTargetDirInfo(this.backupHelper.getTargetDirInfo(backupAgent));
            backupAgent.onInit();
        }
        return true;
    }

    @Override // com.brilanex.backup.sdk.backup.BackupAgentService
    public int onRestoreAndIncProgress() {
        // Restore is not run for groups and always returns -1.
        return -1;
    }
}
