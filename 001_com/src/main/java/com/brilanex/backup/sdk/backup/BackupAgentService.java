/*
 * Runs backup steps inside this service: subclasses implement the abstract step methods, onCreate
 * wraps them in an anonymous BackupAgent that calls straight back into the service, and onBind
 * exposes the service's AgentOperations through an AgentBinderStub. The agent's completion changes
 * reach onCompletedChanged, a hook that subclasses can override.
 */
package com.brilanex.backup.sdk.backup;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import lib.backup.sdk.agent.AgentBinderStub;
import lib.backup.sdk.agent.AgentOperations;
import lib.backup.sdk.agent.AgentProvider;
import lib.backup.sdk.agent.BackupAgent;
import lib.backup.sdk.agent.TargetInfo;

public abstract class BackupAgentService extends Service implements AgentOperations, AgentProvider {
    /**
     * Set in onCreate by createAgent; subclasses that override createAgent may leave it unset.
     */
    public BackupAgent agent;

    public abstract int getMaxCount();

    public abstract boolean onInit();

    public abstract TargetInfo getTargetInfo();

    public abstract int onBackupAndIncProgress();

    /**
     * Binder wrapper that forwards all seven operations unchanged to delegate, here the service
     * itself.
     */
    public class AgentStub extends AgentBinderStub.Stub implements AgentOperations {
        public AgentOperations delegate;

        public AgentStub(AgentOperations agentOperations) {
            this.delegate = agentOperations;
        }

        @Override
        public int getMaxCount() {
            return this.delegate.getMaxCount();
        }

        @Override
        public boolean onInit() {
            return this.delegate.onInit();
        }

        @Override
        public int onRestoreAndIncProgress() {
            return this.delegate.onRestoreAndIncProgress();
        }

        @Override
        public TargetInfo getTargetInfo() {
            return this.delegate.getTargetInfo();
        }

        @Override
        public int onBackupAndIncProgress() {
            return this.delegate.onBackupAndIncProgress();
        }

        @Override
        public boolean onEnd() {
            return this.delegate.onEnd();
        }

        @Override
        public boolean onStart() {
            return this.delegate.onStart();
        }
    }

    public IBinder onBind(Intent intent) {
        // A new stub is made on each bind, unlike the cached stub of the IPC variant.
        return new AgentStub(this);
    }

    public void onCreate() {
        super.onCreate();
        createAgent(this);
    }

    /**
     * Empty by default; BackupGroupAgentService overrides it.
     */
    public void onCompletedChanged(boolean completed) {
    }

    /**
     * Default restore step, returning -1 unless a subclass overrides it.
     */
    public int onRestoreAndIncProgress() {
        return -1;
    }

    public BackupAgent createAgent(Context context) {
        this.agent = new BackupAgent(context) {

            @Override
            public void setCompleted(boolean completed) {
                // The base state is updated before the hook runs, so the hook sees the new
                // completed value.
                super.setCompleted(completed);
                BackupAgentService.this.onCompletedChanged(completed);
            }

            @Override
            public int onRestoreAndIncProgress() {
                return BackupAgentService.this.onRestoreAndIncProgress();
            }

            @Override
            public int getMaxCount() {
                return BackupAgentService.this.getMaxCount();
            }

            @Override
            public boolean onInit() {
                return BackupAgentService.this.onInit();
            }

            @Override
            public int onBackupAndIncProgress() {
                return BackupAgentService.this.onBackupAndIncProgress();
            }

            @Override
            public TargetInfo getTargetInfo() {
                return BackupAgentService.this.getTargetInfo();
            }

            @Override
            public boolean onStart() {
                return BackupAgentService.this.onStart();
            }

            @Override
            public boolean onEnd() {
                return BackupAgentService.this.onEnd();
            }
        };
        return this.agent;
    }
}
