/*
 * Proxies backup and restore steps from this bound service to another service, named by
 * getTargetInfo, over binder IPC. onCreate builds a LocalBackupAgent whose step methods call
 * through remoteService. The agent's onInit binds through connectToService and blocks on lock
 * until the ServiceConnection sets connected and has passed the agent's progress listener and
 * parameter list to the remote side. onBind exposes the service's own AgentOperations through
 * IPCAgentStub, while that stub sends listener and parameter changes to the agent. After a
 * disconnect before the agent completes, the interrupted flag makes the agent's later steps,
 * except onInit, return fixed values instead of calling out.
 */
package com.brilanex.backup.sdk.backup;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import lib.backup.sdk.agent.AgentOperations;
import lib.backup.sdk.agent.AgentProvider;
import lib.backup.sdk.agent.BackupAgent;
import lib.backup.sdk.agent.ProgressListener;
import lib.backup.sdk.agent.RemoteAgentInterface;
import lib.backup.sdk.agent.TargetInfo;
import lib.backup.sdk.agent.local.LocalBackupAgent;
import com.oplus.backuprestore.common.utils.Logger;

import java.util.List;

public abstract class BackupAgentIPCService extends Service implements AgentOperations, AgentProvider {
    private static final String TAG = "BackupAgentIPCService";
    /**
     * Built once in onCreate; its step methods are the only callers of remoteService in this
     * class.
     */
    public LocalBackupAgent agent;
    /**
     * Monitor shared by connectToService, which waits on it, and onServiceConnected, which
     * notifies it.
     */
    public Object lock = new Object();
    public ServiceConnection connection = new ServiceConnection() {

        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.d(BackupAgentIPCService.TAG, "onServiceConnected" + componentName);
            // Wraps the raw binder in a proxy so the remote agent's methods can be called as local
            // ones.
            BackupAgentIPCService.this.remoteService = RemoteAgentInterface.RemoteAgentStub.asInterface(iBinder);
            try {
                // The remote side is configured before connected is set, so a thread woken in
                // connectToService finds it ready.
                BackupAgentIPCService.this.remoteService.setProgressListener(BackupAgentIPCService.this.agent.getProgressListener());
                BackupAgentIPCService.this.remoteService.setParamList(BackupAgentIPCService.this.agent.getParamList());
            } catch (RemoteException e) {
            }
            // Setting the flag and notifying under the lock wakes connectToService at once instead
            // of letting it sleep out its current timeout.
            synchronized (BackupAgentIPCService.this.lock) {
                BackupAgentIPCService.this.connected = true;
                BackupAgentIPCService.this.lock.notifyAll();
            }
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info(BackupAgentIPCService.TAG, "onServiceDisconnected" + componentName);
            if (BackupAgentIPCService.this.agent != null) {
                // A disconnect after the agent has completed is treated as a normal end; if agent
                // is null the flag keeps its previous value.
                BackupAgentIPCService.this.interrupted = !BackupAgentIPCService.this.agent.isCompleted();
            }
            Logger.info(BackupAgentIPCService.TAG, "onServiceDisconnected mIsInterrupted:" + BackupAgentIPCService.this.interrupted);
            BackupAgentIPCService.this.connected = false;
            // With remoteService cleared, later steps that are not interrupted log an error and
            // return -1 or false.
            BackupAgentIPCService.this.remoteService = null;
        }
    };
    public Context context;
    /**
     * volatile because it is written from connection callbacks and read by the agent's step
     * methods, which may run on other threads.
     */
    public volatile boolean interrupted;
    /**
     * Created lazily on the first bind and handed out again on every later bind.
     */
    public IPCAgentStub mBinderStub;
    public volatile boolean connected;
    public RemoteAgentInterface remoteService;

    public abstract TargetInfo getTargetInfo();

    /**
     * Binder object returned to clients: the seven step methods go to delegate, while the two
     * setters go straight to the agent and are dropped if it is null.
     */
    public class IPCAgentStub extends RemoteAgentInterface.RemoteAgentStub implements AgentOperations {
        public AgentOperations delegate;

        public IPCAgentStub(AgentOperations agentOperations) {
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

        @Override
        public void setProgressListener(ProgressListener progressListener) {
            if (BackupAgentIPCService.this.agent != null) {
                BackupAgentIPCService.this.agent.setProgressListener(progressListener);
            }
        }

        @Override
        public void setParamList(List<String> list) {
            if (BackupAgentIPCService.this.agent != null) {
                BackupAgentIPCService.this.agent.setParamList(list);
            }
        }
    }

    public final boolean isNotInterrupted() {
        return !this.interrupted;
    }

    public IBinder onBind(Intent intent) {
        if (this.mBinderStub == null) {
            this.mBinderStub = new IPCAgentStub(this);
        }
        return this.mBinderStub;
    }

    public void onCreate() {
        super.onCreate();
        createAgent(this);
    }

    public BackupAgent createAgent(Context agentContext) {
        this.context = agentContext;
        // Every step except onInit first checks interrupted; when set, getMaxCount gives 1,
        // onStart and onEnd give true, and both progress methods give -1000, all without a remote
        // call.
        this.agent = new LocalBackupAgent(agentContext) {

            @Override
            public TargetInfo getTargetInfo() {
                return BackupAgentIPCService.this.getTargetInfo();
            }

            @Override
            public int getMaxCount() {
                int i;
                if (!BackupAgentIPCService.this.isNotInterrupted()) {
                    return 1;
                }
                try {
                    // A missing connection gives -1 here, the same value used for a
                    // RemoteException.
                    if (BackupAgentIPCService.this.remoteService != null) {
                        i = BackupAgentIPCService.this.remoteService.getMaxCount();
                    } else {
                        Logger.error(BackupAgentIPCService.TAG, "mService == null");
                        i = -1;
                    }
                    return i;
                } catch (RemoteException e) {
                    Logger.error(BackupAgentIPCService.TAG, "mService onEnd error:" + e);
                    return -1;
                }
            }

            @Override
            public boolean onStart() {
                boolean result = false;
                if (!BackupAgentIPCService.this.isNotInterrupted()) {
                    return true;
                }
                try {
                    if (BackupAgentIPCService.this.remoteService != null) {
                        result = BackupAgentIPCService.this.remoteService.onStart();
                        // The state is advanced only when the remote call returned without a
                        // RemoteException; these methods use 1 for init, 2 for start, 3 for
                        // progress and 4 for end.
                        setState(2);
                    } else {
                        Logger.error(BackupAgentIPCService.TAG, "mService == null");
                    }
                } catch (RemoteException e) {
                    Logger.error(BackupAgentIPCService.TAG, "mService onEnd error:" + e);
                }
                return result;
            }

            @Override
            public boolean onInit() {
                boolean result = false;
                // Clearing the flag first lets a new run proceed after an earlier disconnect;
                // connectToService may then block for up to 9000 ms before remoteService is
                // checked.
                BackupAgentIPCService.this.interrupted = false;
                BackupAgentIPCService.this.connectToService();
                try {
                    if (BackupAgentIPCService.this.remoteService != null) {
                        result = BackupAgentIPCService.this.remoteService.onInit();
                        setState(1);
                    } else {
                        Logger.error(BackupAgentIPCService.TAG, "mService == null");
                    }
                } catch (RemoteException e) {
                    Logger.error(BackupAgentIPCService.TAG, "mService onEnd error:" + e);
                }
                return result;
            }

            @Override
            public int onRestoreAndIncProgress() {
                int i;
                if (!BackupAgentIPCService.this.isNotInterrupted()) {
                    // -1000 marks interruption and differs from the -1 used for a missing
                    // connection or RemoteException; BackupGroupAgentService stops its whole loop
                    // on -1000.
                    return -1000;
                }
                try {
                    if (BackupAgentIPCService.this.remoteService != null) {
                        i = BackupAgentIPCService.this.remoteService.onRestoreAndIncProgress();
                        setState(3);
                    } else {
                        Logger.error(BackupAgentIPCService.TAG, "mService == null");
                        i = -1;
                    }
                    return i;
                } catch (RemoteException e) {
                    Logger.error(BackupAgentIPCService.TAG, "mService onEnd error:" + e);
                    return -1;
                }
            }

            @Override
            public int onBackupAndIncProgress() {
                int i;
                if (!BackupAgentIPCService.this.isNotInterrupted()) {
                    return -1000;
                }
                try {
                    if (BackupAgentIPCService.this.remoteService != null) {
                        i = BackupAgentIPCService.this.remoteService.onBackupAndIncProgress();
                        setState(3);
                    } else {
                        Logger.error(BackupAgentIPCService.TAG, "mService == null");
                        i = -1;
                    }
                    return i;
                } catch (RemoteException e) {
                    Logger.error(BackupAgentIPCService.TAG, "mService onEnd error:" + e);
                    return -1;
                }
            }

            @Override
            public boolean onEnd() {
                boolean result = false;
                if (!BackupAgentIPCService.this.isNotInterrupted()) {
                    return true;
                }
                try {
                    if (BackupAgentIPCService.this.remoteService != null) {
                        result = BackupAgentIPCService.this.remoteService.onEnd();
                        setState(4);
                    } else {
                        Logger.error(BackupAgentIPCService.TAG, "mService == null");
                    }
                } catch (RemoteException e) {
                    Logger.error(BackupAgentIPCService.TAG, "mService onEnd error:" + e);
                }
                return result;
            }
        };
        return this.agent;
    }

    /**
     * Default restore step of the service, returning -1; subclasses may override it.
     */
    public int onRestoreAndIncProgress() {
        return -1;
    }

    /**
     * Binds to the target component and waits for onServiceConnected; onInit ignores the returned
     * value and checks remoteService instead.
     */
    public final boolean connectToService() {
        try {
            Intent intent = new Intent();
            String packageName = getTargetInfo().packageName;
            String className = getTargetInfo().className;
            Logger.info(TAG, "bindService: " + packageName + ", " + className);
            intent.setComponent(new ComponentName(packageName, className));
            // Flag 1 is Context.BIND_AUTO_CREATE, so the target service is created if it is not
            // already running.
            this.context.bindService(intent, this.connection, 1);
            int i = 0;
            // Wait with a growing timeout until the remote service reports it is connected
            while (i < 3 && !this.connected) {
                i++;
                synchronized (this.lock) {
                    // Waits grow per round: 1500, then 3000, then 4500 ms, at most 9000 ms in all;
                    // the loop rechecks connected after every wake, so a notifyAll or an early
                    // wake ends a round sooner.
                    this.lock.wait((long) (i * 1500));
                }
            }
        } catch (Exception e) {
            // Any exception, including an InterruptedException from wait, is only logged and the
            // method still returns false.
            Logger.error(TAG, "bindService failed" + e);
        }
        return false;
    }
}
