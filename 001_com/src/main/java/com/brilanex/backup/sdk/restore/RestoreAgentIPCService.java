/*
 * Hosts a restore agent whose work is done by another service, reached over Binder. onCreate
 * builds the agent field, whose onInit binds to the component named by getTargetInfo, waits for
 * the connection, and then forwards each call to remoteAgent. The ServiceConnection copies the
 * agent's progress listener and parameter list to the remote side and sets bound under lock, which
 * wakes the wait in connectRemote. Clients that bind to this service get an AgentBinder, which
 * delegates to this service's own AgentOperations methods, while the listener and parameter
 * setters go to the agent field.
 */
package com.brilanex.backup.sdk.restore;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import lib.backup.sdk.agent.AgentOperations;
import lib.backup.sdk.agent.AgentProvider;
import lib.backup.sdk.agent.BackupAgent;
import lib.backup.sdk.agent.ProgressListener;
import lib.backup.sdk.agent.RemoteAgentInterface;
import lib.backup.sdk.agent.TargetInfo;

import java.util.List;

/**
 *    该Service用来包裹一个 Agent 实现IPC
 * 一个RestoreAgentService 在一个进程中
 */
public abstract class RestoreAgentIPCService extends Service implements AgentOperations, AgentProvider {

    /**
     * Built in onCreate; its methods forward to remoteAgent, so only onInit, which connects first,
     * is ready to be called before a connection exists.
     */
    public BackupAgent agent;
    /**
     * Set on connect and cleared on disconnect; it stays null when binding fails or times out.
     */
    public RemoteAgentInterface remoteAgent;
    public Context context;
    /**
     * Volatile because connectRemote reads it outside lock while the connection callback writes
     * it.
     */
    public volatile boolean bound;
    public Object lock = new Object();


    /**
     * Served to clients from onBind; the seven lifecycle calls go to delegate, but the two setters
     * go to the outer agent field and are dropped while it is null.
     */
    public class AgentBinder extends RemoteAgentInterface.RemoteAgentStub implements AgentOperations {
        public AgentOperations delegate;

        public AgentBinder(AgentOperations delegate)
        {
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

        @Override
        public void setProgressListener(ProgressListener listener) {
            if (agent != null) {
                agent.setProgressListener(listener);
            }
        }

        @Override
        public void setParamList(final List<String> list) {
            if (agent != null) {
                agent.setParamList(list);
            }
        }
    }

    public ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("RestoreAgentIPCService","onServiceConnected" + name);
            // Wraps the raw binder in a proxy, so the calls below run in the remote process.
            remoteAgent = RemoteAgentInterface.RemoteAgentStub.asInterface(service);
            // The remote side gets the listener and parameters set on the local agent; a
            // RemoteException from either call is ignored, so bound is still set.
            try {
                remoteAgent.setProgressListener(agent.getProgressListener());
                remoteAgent.setParamList(agent.getParamList());
            } catch (RemoteException e) {
            }
            // Setting bound and notifying under lock ends the wait in connectRemote early instead
            // of after its 3-second timeout.
            synchronized(lock) {
                bound = true;
                lock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d("RestoreAgentIPCService","onServiceDisconnected" + name);
            // Not taken under lock, and no waiter is notified; later forwarded calls see
            // remoteAgent as null.
            bound = false;
            remoteAgent = null;
        }
    };

    // Binds to the remote agent service and waits up to three times 3 seconds for the connection
    public final boolean connectRemote() {
        try {
            final Intent bindIntent = new Intent();
            // The target component comes from the subclass's getTargetInfo, which is called twice
            // here.
            bindIntent.setComponent(new ComponentName(getTargetInfo().packageName, getTargetInfo().className));
            // BIND_AUTO_CREATE starts the remote service if needed; the connection arrives later
            // through the callback.
            context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
            int count = 0;
            // count rises after every wait, whether it was woken or timed out; for example, a
            // connection at 4 seconds times out the first wait, wakes the second, and the loop
            // ends with count 2.
            while (count < 3 && !bound) {
                synchronized (lock) {
                    lock.wait(3000);
                    count++;
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupt during wait or a bind failure, is only logged.
            Log.e("RestoreAgentIPCService", "bindService failed" + e);
        }
        // The result is false on every path, so callers such as onInit check remoteAgent instead.
        return false;
    }

    public AgentBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        // One binder is created lazily and handed to every later bind.
        if (binder == null) {
            binder = new AgentBinder(this);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself becomes the agent's context, which createAgent also stores in the
        // context field used by connectRemote.
        createAgent((Context) this);
    }

    public BackupAgent createAgent(Context context) {
        this.context = context;
        this.agent = new BackupAgent(context) {
            @Override
            public int getMaxCount() {
                try {
                    // A RemoteException maps to -1 here and in the progress methods, and to false
                    // in the boolean ones.
                    return remoteAgent.getMaxCount();
                } catch (RemoteException e) {
                    return -1;
                }
            }

            @Override
            public TargetInfo getTargetInfo() {
                return RestoreAgentIPCService.this.getTargetInfo();
            }

            @Override
            public boolean onInit() {
                // Binds and blocks for up to about nine seconds; the result is ignored in favour
                // of the remoteAgent check below.
                connectRemote();
                try {
                    // Read once into a local, so a disconnect between the check and the call
                    // cannot turn it to null.
                    RemoteAgentInterface remote = remoteAgent;
                    if (remote == null) {
                        return false;
                    }
                    return remote.onInit();
                } catch (RemoteException e) {
                    return false;
                }
            }

            @Override
            public boolean onStart() {
                try {
                    return remoteAgent.onStart();
                } catch (RemoteException e) {
                    return false;
                }
            }

            @Override
            public boolean onEnd() {
                try {
                    return remoteAgent.onEnd();
                } catch (RemoteException e) {
                    return false;
                }
            }

            @Override
            public int onRestoreAndIncProgress() {
                try {
                    return remoteAgent.onRestoreAndIncProgress();
                } catch (RemoteException e) {
                    return -1;
                }
            }

            @Override
            public int onBackupAndIncProgress() {
                try {
                    return remoteAgent.onBackupAndIncProgress();
                } catch (RemoteException e) {
                    return -1;
                }
            }
        };
        return agent;
    }

    @Override
    public abstract TargetInfo getTargetInfo();

    @Override
    public int onBackupAndIncProgress() {
        // A restore service does not back up: -1 unless a subclass overrides it.
        return -1;
    }
}
