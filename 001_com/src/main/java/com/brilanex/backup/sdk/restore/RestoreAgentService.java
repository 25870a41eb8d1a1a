package com.brilanex.backup.sdk.restore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import backup.sdk.agent.base.AgentBinderStub;
import backup.sdk.agent.base.AgentOperations;
import backup.sdk.agent.base.AgentProvider;
import backup.sdk.agent.base.BackupAgent;
import backup.sdk.agent.base.TargetInfo;

/**
 *      在自己的进程中处理实际的恢复操作
 */
public abstract class RestoreAgentService extends Service implements AgentOperations, AgentProvider {

    /**
     * Binder that forwards each call straight to the service, so the abstract hooks run in this
     * service's process.
     */
    public class AgentBinder extends AgentBinderStub.Base implements AgentOperations {
        public AgentOperations delegate;

        public AgentBinder(AgentOperations delegate) {
            this.delegate = delegate;
        }

        @Override
        public int getItemCount() {
            return this.delegate.getItemCount();
        }

        @Override
        public boolean initAgent() {
            return this.delegate.initAgent();
        }

        @Override
        public int restoreAndIncProgress() {
            return this.delegate.restoreAndIncProgress();
        }

        @Override
        public TargetInfo getTargetInfo() {
            return this.delegate.getTargetInfo();
        }

        @Override
        public int getResultCode() {
            return this.delegate.getResultCode();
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

    public BackupAgent agent;

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is created on each bind, each wrapping this service.
        return new AgentBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The agent must exist before any binder call reaches it, so it is created when the
        // service starts.
        createAgent(this);
    }

    @Override
    public abstract int getItemCount();

    @Override
    public abstract boolean initAgent();

    @Override
    public abstract int restoreAndIncProgress();

    @Override
    public abstract TargetInfo getTargetInfo();

    @Override
    public int getResultCode() {
        // Default result code -1 unless a subclass overrides it.
        return -1;
    }

    public BackupAgent createAgent(Context context) {
        // Adapter that lets the service act as a BackupAgent; every call goes back to the
        // service's own methods.
        agent = new BackupAgent(context) {

            @Override
            public int getItemCount() {
                return RestoreAgentService.this.getItemCount();
            }

            @Override
            public boolean initAgent() {
                return RestoreAgentService.this.initAgent();
            }

            @Override
            public int restoreAndIncProgress() {
                return RestoreAgentService.this.restoreAndIncProgress();
            }

            @Override
            public TargetInfo getTargetInfo() {
                return RestoreAgentService.this.getTargetInfo();
            }

            @Override
            public int getResultCode() {
                return RestoreAgentService.this.getResultCode();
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
