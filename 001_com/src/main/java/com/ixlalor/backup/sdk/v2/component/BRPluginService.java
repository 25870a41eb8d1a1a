package com.ixlalor.backup.sdk.v2.component;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backup.sdk.v2.component.plugin.BackupPlugin;
import com.ixlalor.backup.sdk.v2.component.plugin.IBRPlugin;
import com.ixlalor.backup.sdk.v2.component.plugin.RestorePlugin;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plugin side of the engine link. The host (BRPluginProxy) binds this service and talks to it
 * through a Messenger; on the load message the service picks its config with onLoad, creates the
 * backup or restore plugin that the config names, and then hands each lifecycle call to it.
 * Lifecycle calls run one at a time on a worker, so pause, continue and cancel reach the plugin
 * while a backup or restore is still running. Message codes are those of BRPluginProxy.
 */
public abstract class BRPluginService extends Service {
    public static final String TAG = "BRPluginService";
    /**
     * Codes must equal those of BRPluginProxy. The host and the service only share these numbers.
     */
    public static final int MSG_LOAD = 0;
    public static final int MSG_SEND_MSG = 1;
    public static final int MSG_PROGRESS = 3;
    public static final int MSG_ERROR = 4;
    public static final int MSG_PREPARE = 6;
    public static final int MSG_BACKUP = 7;
    public static final int MSG_RESTORE = 8;
    public static final int MSG_PAUSE = 9;
    public static final int MSG_CONTINUE = 10;
    public static final int MSG_CANCEL = 11;
    public static final int MSG_DESTROY = 12;
    public static final int MSG_PREVIEW = 13;

    public HandlerThread mReceiverThread;
    public Messenger mMessenger;
    public ExecutorService mWorker;
    /**
     * Volatile because load and destroy set it on the worker, and pause, continue and cancel read
     * it on the receiver thread.
     */
    public volatile IBRPlugin mPlugin;
    /**
     * Written on the receiver thread and read by the worker and by plugin threads that report
     * progress.
     */
    public volatile Messenger mHost;

    /**
     * Picks this service's config from those the host offers for brType (0 backup, 1 restore);
     * null means the service has no plugin for them, and the host's load fails.
     */
    public abstract BRPluginConfig onLoad(BRPluginConfig[] configs, int brType);

    @Override
    public void onCreate() {
        super.onCreate();
        mReceiverThread = new HandlerThread(TAG);
        mReceiverThread.start();
        // One thread, so load, prepare, backup, restore, preview and destroy run in arrival order.
        // Destroy waits for a running backup.
        mWorker = Executors.newSingleThreadExecutor();
        mMessenger = new Messenger(new Handler(mReceiverThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                receive(msg);
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Queued calls still finish, and new ones are refused. quitSafely stops the receiver after
        // messages already due.
        mWorker.shutdown();
        mReceiverThread.quitSafely();
        super.onDestroy();
    }

    private void receive(final Message msg) {
        final int what = msg.what;
        // arg1 == 1 means the host waits for a reply to this call.
        final boolean needReturn = msg.arg1 == 1;
        final Messenger replyTo = msg.replyTo;
        // obj must be a Bundle or null. Anything else throws ClassCastException on the receiver
        // thread.
        Bundle mb = (Bundle) msg.obj;
        final Bundle args = withParams(mb != null ? mb.getBundle("args") : null);
        Log.d(TAG, "receive:" + what + ", needReturn:" + needReturn);
        // The last replyTo seen becomes the target of later progress and error reports. Messages
        // without one keep the earlier host.
        if (replyTo != null) {
            mHost = replyTo;
        }
        // Pause, continue and cancel run here, on the receiver thread, so they are not queued
        // behind a running backup. They are dropped when no plugin is loaded and never get a
        // reply.
        IBRPlugin plugin = mPlugin;
        switch (what) {
            case MSG_PAUSE:
                if (plugin != null) {
                    plugin.onPause(args);
                }
                return;
            case MSG_CONTINUE:
                if (plugin != null) {
                    plugin.onContinue(args);
                }
                return;
            case MSG_CANCEL:
                if (plugin != null) {
                    plugin.onCancel(args);
                }
                return;
            default:
                mWorker.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bundle result = null;
                        try {
                            result = dispatch(what, args);
                        } catch (Throwable t) {
                            Log.e(TAG, "plugin failed on " + what + ": " + t);
                            Bundle error = new Bundle();
                            error.putString("error", String.valueOf(t));
                            send(MSG_ERROR, 0, error);
                        }
                        // The host waits for every call sent with arg1 == 1, so a reply goes out
                        // even when the plugin failed.
                        if (needReturn) {
                            Bundle reply = new Bundle();
                            // "return" is null when the call failed or has no result.
                            reply.putBundle("return", result);
                            sendTo(replyTo, what, 0, reply);
                        }
                    }
                });
        }
    }

    /**
     * The call's args with the values of the params that the host started the plugin with beside
     * them (the args' own values win), e.g. the preview selection that a backup reads.
     */
    private static Bundle withParams(Bundle args) {
        // For example, params {a=1, b=2} and args {b=3} merge into {a=1, b=3, params}. The params
        // bundle itself is kept in the result. Null args stay null.
        Bundle params = args != null ? args.getBundle("params") : null;
        if (params == null) {
            return args;
        }
        Bundle merged = new Bundle(params);
        merged.putAll(args);
        return merged;
    }

    private Bundle dispatch(int what, Bundle args) throws Exception {
        // Calls other than load need a loaded plugin. A null mPlugin throws NullPointerException,
        // which is reported as MSG_ERROR.
        IBRPlugin plugin = mPlugin;
        switch (what) {
            case MSG_LOAD:
                return load(args);
            case MSG_PREPARE:
                return plugin.onPrepare(args);
            case MSG_BACKUP:
                plugin.onBackup(args);
                return null;
            case MSG_RESTORE:
                plugin.onRestore(args);
                return null;
            case MSG_PREVIEW:
                return plugin.onPreview(args);
            case MSG_DESTROY:
                // Cleared before onDestroy, so pause, continue and cancel arriving meanwhile no
                // longer reach the plugin.
                mPlugin = null;
                return plugin.onDestroy(args);
            default:
                Log.w(TAG, "unknown message " + what);
                return null;
        }
    }

    /**
     * Returns the chosen config's bundle, or null when onLoad chose none or the config names no
     * plugin for the type.
     */
    private Bundle load(Bundle args) throws Exception {
        // Load needs non-null args. Each entry of "plugins" must be a Bundle.
        Parcelable[] parcelables = args.getParcelableArray("plugins");
        // A missing "plugins" array gives onLoad an empty array, not null.
        BRPluginConfig[] configs = new BRPluginConfig[parcelables != null ? parcelables.length : 0];
        for (int i = 0; i < configs.length; i++) {
            configs[i] = new BRPluginConfig((Bundle) parcelables[i]);
        }
        // The -1 default matches no plugin class, so load returns null.
        int brType = args.getInt("br_type", -1);
        BRPluginConfig config = onLoad(configs, brType);
        Log.d(TAG, "onLoad " + brType + ": " + config);
        if (config == null) {
            return null;
        }
        String className = config.getPluginClass(brType);
        if (className == null) {
            Log.e(TAG, "no plugin class for type " + brType + " in " + config);
            return null;
        }
        // Needs an accessible no-argument constructor and an IBRPlugin class. A failure throws,
        // and the error is reported.
        IBRPlugin plugin = (IBRPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        BREngineConfig engineConfig = new BREngineConfig(args.getBundle("config"));
        BRPluginHandler handler = new PluginHandler();
        // Only BackupPlugin and RestorePlugin get onCreate. Another IBRPlugin is stored without
        // it.
        if (plugin instanceof BackupPlugin) {
            ((BackupPlugin) plugin).onCreate(this, handler, engineConfig);
        } else if (plugin instanceof RestorePlugin) {
            ((RestorePlugin) plugin).onCreate(this, handler, engineConfig);
        }
        // Published after onCreate, so the receiver thread never hands a call to an uncreated
        // plugin.
        mPlugin = plugin;
        return config.getBundle();
    }

    private void send(int what, int arg1, Bundle args) {
        Bundle mb = new Bundle();
        mb.putBundle("args", args);
        // Goes to the last known host, while a reply goes to the replyTo of its own call.
        sendTo(mHost, what, arg1, mb);
    }

    private void sendTo(Messenger messenger, int what, int arg1, Bundle obj) {
        if (messenger == null) {
            Log.w(TAG, "no host for message " + what);
            return;
        }
        try {
            messenger.send(Message.obtain(null, what, arg1, 0, obj));
        } catch (RemoteException e) {
            Log.e(TAG, "send " + what + " failed: " + e);
        }
    }

    /**
     * What the plugin reports through: progress, errors and messages go to the host as they come.
     */
    public class PluginHandler implements BRPluginHandler {
        @Override
        public void sendMsg(Intent intent, boolean succ) {
            Bundle mb = new Bundle();
            mb.putParcelable("args", intent);
            // The Intent goes under "args" directly, and arg1 carries succ as 1 or 0.
            sendTo(mHost, MSG_SEND_MSG, succ ? 1 : 0, mb);
        }

        @Override
        public void updateProgress(Bundle data) {
            // A copy, since plugins reuse one bundle for successive reports.
            send(MSG_PROGRESS, 0, new Bundle(data));
        }

        @Override
        public void error(Bundle data) {
            // Not copied, unlike progress.
            send(MSG_ERROR, 0, data);
        }
    }
}
