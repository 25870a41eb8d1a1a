/*
 * Runs restore work in the current process and exposes it over Binder. Subclasses supply
 * getMaxCount, onInit, onRestoreAndIncProgress and getTargetInfo, plus onStart and onEnd from
 * AgentOperations. Both the AgentBinder given to clients and the agent built in onCreate call
 * straight into those same methods, so remote and in-process callers reach one implementation.
 */
package com.brilanex.backup.sdk.restore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import lib.backup.sdk.agent.AgentBinderStub;
import lib.backup.sdk.agent.AgentOperations;
import lib.backup.sdk.agent.AgentProvider;
import lib.backup.sdk.agent.BackupAgent;
import lib.backup.sdk.agent.TargetInfo;

/**
 *      在自己的进程中处理实际的恢复操作
 */
public abstract class RestoreAgentService extends Service implements AgentOperations, AgentProvider {

    /**
     * Binder-side stub whose seven calls each pass to delegate, which onBind sets to this service.
     */
    public class AgentBinder extends AgentBinderStub.Stub implements AgentOperations {
        public AgentOperations delegate;

        public AgentBinder(AgentOperations delegate) {
            this.delegate = delegate;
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

    /**
     * Set by createAgent during onCreate; its methods call back into this service.
     */
    public BackupAgent agent;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, but all of them delegate to this one service instance.
        return new AgentBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The agent is kept through the assignment inside createAgent; the returned value is
        // discarded here.
        createAgent(this);
    }

    /**
     * Subclasses implement these four operations with the real restore logic, which is reached
     * from both the binder and the agent.
     */
    @Override
    public abstract int getMaxCount();

    @Override
    public abstract boolean onInit();

    @Override
    public abstract int onRestoreAndIncProgress();

    @Override
    public abstract TargetInfo getTargetInfo();

    @Override
    public int onBackupAndIncProgress() {
        // A restore service does not back up: -1 unless a subclass overrides it.
        return -1;
    }

    public BackupAgent createAgent(Context context) {
        // Anonymous agent whose every operation forwards to the matching method of this service,
        // so it holds no state of its own.
        agent = new BackupAgent(context) {

            @Override
            public int getMaxCount() {
                return RestoreAgentService.this.getMaxCount();
            }

            @Override
            public boolean onInit() {
                return RestoreAgentService.this.onInit();
            }

            @Override
            public int onRestoreAndIncProgress() {
                return RestoreAgentService.this.onRestoreAndIncProgress();
            }

            @Override
            public TargetInfo getTargetInfo() {
                return RestoreAgentService.this.getTargetInfo();
            }

            @Override
            public int onBackupAndIncProgress() {
                return RestoreAgentService.this.onBackupAndIncProgress();
            }

            @Override
            public boolean onEnd() {
                return RestoreAgentService.this.onEnd();
            }

            @Override
            public boolean onStart() {
                return RestoreAgentService.this.onStart();
            }
        };
        return agent;
    }
}
