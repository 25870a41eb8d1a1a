package com.ixlalor.backup.sdk.v2.host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import com.ixlalor.backup.sdk.v2.common.host.BREngineConfig;
import com.ixlalor.backup.sdk.v2.common.plugin.BRPluginConfig;
import com.ixlalor.backup.sdk.v2.common.utils.BRExceptionHandler;
import com.ixlalor.backup.sdk.v2.common.utils.Log;
import com.ixlalor.backup.sdk.v2.common.utils.StaticHandler;
import com.ixlalor.backup.sdk.v2.component.plugin.IBRPlugin;
import com.ixlalor.backup.sdk.v2.host.listener.BRListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BRPluginProxy implements IBRPlugin {
    public static final String TAG = "BRPluginProxy";


    /**
     * Each connection wait grows by RETRY_DURATION: 1500, 3000, then 4500 ms. So create waits at
     * most 9000 ms for the service before it sends anyway.
     */
    public static final int RETRY_TIMES = 3;
    public static final int RETRY_DURATION = 1500;
    public Context mContext;
    public BRPluginServiceInfo mInfo;
    public Messenger mService;
    public Messenger mMessenger;
    public Intent mIntent;
    /**
     * Set by onDestroy so that a later onCancel sends nothing.
     */
    public volatile boolean mIsDestroy;
    /**
     * True while a caller waits for a reply; it is volatile because waitForReturn sets it before
     * taking mLock.
     */
    public volatile boolean mIsWaitReturn;
    public BREngineConfig mBREngineConfig;
    public BRPluginConfig mBRPluginConfig;
    public BRListener mBRListener;
    public BRExceptionHandler mBRExceptionHandler;
    /**
     * onServiceConnected notifies this monitor to cut short the connection wait in create.
     */
    public Object mRetryLock = new Object();
    public volatile boolean mIsAidlServiceConnected;
    /**
     * Serves both as the request/reply monitor and as the slot that holds the latest reply under
     * "return".
     */
    public final Bundle mLock = new Bundle();

    public boolean isCancel;
    public Handler mReceiverHandler;
    /**
     * Created only when no looper is passed, so only then does onDestroy quit it.
     */
    public HandlerThread mMessagerThread;

    /**
     * Runs on the looper given to the constructor, or without one on the proxy's own thread.
     */
    public static class ReceiverHandler extends StaticHandler<BRPluginProxy> {

        public ReceiverHandler(BRPluginProxy ref, Looper looper) {
            super(ref, looper);
        }

        /**
         * Callers must not block in waitForReturn on this handler's looper, because the reply that
         * ends the wait is handled here.
         */
        @Override
        public void handleMessage(Message msg, BRPluginProxy ref) {
            Bundle mb;
            switch (msg.what) {
                // replies to the messages sent by sendMessage
                case 0:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    mb = (Bundle) msg.obj;
                    ref.receiveReturn(mb.getBundle("return"));
                    break;
                // The Integer.MIN_VALUE defaults exist only for the log line and mark a missing
                // key; the whole bundle goes to the listener unchanged.
                case 3:
                    mb = (Bundle) msg.obj;
                    Bundle arg = mb.getBundle("args");
                    int max = arg.getInt("max_count", Integer.MIN_VALUE);
                    int completed = arg.getInt("completed_count", Integer.MIN_VALUE);
                    Log.d(TAG, "ReceiverHandler:" + msg.what + "," + max + ", " + completed);
                    ref.mBRListener.onProgressChanged(ref, arg);
                    break;
                case 4:
                    mb = (Bundle) msg.obj;
                    Bundle error = mb.getBundle("args");
                    ref.mBRListener.onError(ref, error);
                    break;
                // Any other type is treated as a message from the plugin that carries an Intent
                // under "args"; an arg1 of 0 is passed on as true.
                default:
                    mb = (Bundle) msg.obj;
                    Parcelable arg1 = mb.getParcelable("args");
                    ref.onReveiveMsg((Intent) arg1, msg.arg1 == 0);
                    break;

            }
        }

    }

    /**
     * This runs on the receiver looper and blocks until the waiting thread is inside mLock.wait,
     * so a reply can't land between the send and the wait. Clearing the flag is what ends the wait
     * loop, and a null reply is stored like any other.
     */
    private void receiveReturn(Bundle returnBundle) {
        synchronized (mLock) {
            mIsWaitReturn = false;
            mLock.putBundle("return", returnBundle);
            mLock.notify();
        }
    }

    public BREngineConfig getBREngineConfig() {
        return mBREngineConfig;
    }

    public BRPluginConfig getBRPluginConfig() {
        return mBRPluginConfig;
    }


    /**
     * The flag goes in arg1; 1 marks a call that waits for a reply. Send failures are reported to
     * the exception handler with code 1, and a call that waits is given a null reply.
     */
    private void sendMessage(int type, Bundle args, int flag) {
        Log.d(TAG, "sendMessage:" + type + ", async:" + flag);
        try {
            Bundle mb = new Bundle();
            mb.putBundle("args", args);
            // replyTo routes the plugin's answer back to mMessenger and so to ReceiverHandler.
            Message msg = Message.obtain(null, type, flag, 0, mb);
            msg.replyTo = mMessenger;
            // If the service never connected, mService is null and the send fails into the catch
            // below.
            mService.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "sendMessage " + e);
            if (mBRExceptionHandler != null) {
                mBRExceptionHandler.catchThrowable(1, e);
            }
            if (flag == 1) {
                receiveReturn(null);
            }
        }

    }

    public ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected, " + name);
            // mService is set before the flag, so create finds a usable messenger once it sees the
            // connection.
            mService = new Messenger(service);
            synchronized (mRetryLock) {
                mIsAidlServiceConnected = true;
                mRetryLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected" + name);
            // After this, sends fail in sendMessage and are reported to the exception handler.
            mIsAidlServiceConnected = false;
            mService = null;
        }
    };


    /**
     * The request runs inside mLock, so the reply handler can't store and notify before the wait
     * starts. If sendMessage fails, receiveReturn(null) runs on this same thread, clears the flag,
     * and the method returns null without waiting. Otherwise it waits in 5-second slices; a
     * timeout only clears the slot and waits again, so a reply is what ends it.
     */
    private Bundle waitForReturn(Runnable run) {
        mIsWaitReturn = true;
        synchronized (mLock) {
            if (run != null) {
                run.run();
            }
            while (mIsWaitReturn) {
                mLock.putBundle("return", null);
                try {
                    mLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return mLock.getBundle("return");
    }

    /**
     * With no looper, replies are received on a thread of the proxy's own, which onDestroy ends.
     */
    public BRPluginProxy(Context context, BRPluginServiceInfo info) {
        this(context, info, null);
    }

    public BRPluginProxy(Context context, BRPluginServiceInfo info, Looper looper) {
        mContext = context;
        mInfo = info;
        mIntent = info.getIntent();
        // Without a looper, a dedicated HandlerThread receives replies, so the calling thread can
        // block in waitForReturn while replies are still handled.
        if (looper == null) {
            mMessagerThread = new HandlerThread(TAG);
            mMessagerThread.start();
            looper = mMessagerThread.getLooper();
        }
        mReceiverHandler = new ReceiverHandler(this, looper);
    }

    @Override
    public void onReveiveMsg(Intent intent, boolean isNeedReturn) {
        Log.d(TAG, "onReveiveMsg:" + intent + "," + isNeedReturn);
    }

    /**
     * Blocks until the plugin answers the create message, then builds mBRPluginConfig from that
     * answer. A null answer, as after a failed send, throws. mBRListener must already be set.
     */
    public void onCreate(final Bundle args) {
        Log.d(TAG, "onCreate ");
        mIsDestroy = false;
        Bundle b = waitForReturn(new Runnable() {
            @Override
            public void run() {
                create(args);
            }
        });

        if (b == null) {
            Log.e(TAG, "onCreate result == null, load config failed!");
            throw new RuntimeException("load config failed!");
        }

        mBRPluginConfig = new BRPluginConfig(b);
        Log.d(TAG, "onCreate load config:" + mBRPluginConfig);

        mBRListener.onPluginCreate(this, args);
    }

    /**
     * Runs on the caller's thread inside waitForReturn's lock. With null args nothing is bound or
     * sent.
     */
    private void create(Bundle args) {
        if (args == null) {
            return;
        }
        Bundle configBundle = args.getBundle("config");
        BREngineConfig config = new BREngineConfig(configBundle);

        // Created before binding so that the first message already carries a replyTo.
        mMessenger = new Messenger(mReceiverHandler);
        try {
            boolean bindResult = mContext.bindService(mIntent, mConn, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "bindResult = " + bindResult + ", mIntent = " + mIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // wait for the service connection, a little longer on each retry
        for (int i = 0; i < RETRY_TIMES && !mIsAidlServiceConnected; i++) {
            synchronized (mRetryLock) {
                try {
                    mRetryLock.wait((i + 1) * RETRY_DURATION);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // Keeps only local configs whose unique ID and parsed version match this service and whose
        // target packages include the bound component's package. For example, service version 3
        // matches a config version of "3". The break adds each config once even if the package is
        // listed twice, and a non-numeric version makes Integer.parseInt throw.
        BRPluginConfig[] localBRPlugins = BRPluginSource.getLocalBRPlugins(mContext);
        List<Bundle> brPluginConfigs = new ArrayList<>();
        Log.d(TAG, "mServiceInfo: " + mInfo);
        String uniqueID = mInfo.getUniqueID();
        int version = mInfo.getVersion();

        for (int i = 0, size = localBRPlugins.length; i < size; i++) {
            BRPluginConfig plugin = localBRPlugins[i];
            if (uniqueID.equals(plugin.getUniqueID()) && version == Integer.parseInt(plugin.getVersion())) {
                String[] targetPackages = plugin.getTargetPackage();
                String myPackage = mIntent.getComponent().getPackageName();
                for (String targetPackage : targetPackages) {
                    if (myPackage.equals(targetPackage)) {
                        brPluginConfigs.add(localBRPlugins[i].getBundle());
                        Log.d(TAG, "add brPluginConfigs: " + localBRPlugins[i]);
                        break;
                    }
                }

            }
        }
        Bundle arg0 = new Bundle();
        arg0.putParcelableArray("plugins", brPluginConfigs.toArray(new Bundle[0]));
        arg0.putBundle("config", configBundle);


        // br_type is copied only for 0 and 1; any other value leaves the key out.
        int br_type = config.getBRType();
        if (br_type == 0) {
            arg0.putInt("br_type", 0);
        } else if (br_type == 1) {
            arg0.putInt("br_type", 1);
        }
        // Type 0 is the create request, and flag 1 makes a failed send release the waiting
        // onCreate with null.
        sendMessage(0, arg0, 1);
    }

    /**
     * Waits for the plugin's reply to the restore message but discards it.
     */
    @Override
    public void onRestore(Bundle args) {
        waitForReturn(new Runnable() {
            @Override
            public void run() {
                sendMessage(8, args, 1);
            }
        });

    }

    /**
     * Picks the root by engine type, backup root for 0 and restore root for 1, and appends the
     * plugin's backup folder. A root of /data/br with folder clock gives /data/br/clock, and any
     * other type gives null. It needs setBREngineConfig and a finished onCreate.
     */
    public String getPluginBackupPath() {
        if (mBREngineConfig.getBRType() == 0) {
            return mBREngineConfig.getBackupRootPath() + File.separator + mBRPluginConfig.getBackupFolder();
        } else if (mBREngineConfig.getBRType() == 1) {
            return mBREngineConfig.getRestoreRootPath() + File.separator + mBRPluginConfig.getBackupFolder();
        }
        return null;
    }

    @Override
    public Bundle onPrepare(final Bundle args) {
        Bundle b = waitForReturn(new Runnable() {
            @Override
            public void run() {
                // Writes the path into the caller's bundle before sending, so args must be
                // non-null and writable.
                args.putString("path", getPluginBackupPath());
                sendMessage(6, args, 1);
            }
        });
        // The listener receives the reply even when it is null.
        mBRListener.onPluginPrepare(this, b);
        return b;
    }

    @Override
    public void onPause(Bundle args) {
        // Pause and continue are sent without waiting; a failed send is reported, but no reply is
        // expected.
        sendMessage(9, args, 0);
    }

    @Override
    public void onContinue(Bundle args) {
        sendMessage(10, args, 0);
    }

    @Override
    public void onBackup(final Bundle args) {
        waitForReturn(new Runnable() {
            @Override
            public void run() {
                sendMessage(7, args, 1);
            }
        });

    }

    @Override
    public void onCancel(Bundle args) {
        if (!mIsDestroy) {
            sendMessage(11, args, 0);
        }

    }

    @Override
    public Bundle onDestroy(final Bundle args) {
        // Set before the request so that an onCancel from another thread stops sending once
        // destruction has begun.
        mIsDestroy = true;
        Bundle b = waitForReturn(new Runnable() {
            @Override
            public void run() {
                sendMessage(12, args, 1);
            }
        });
        // Unbinding and quitting happen only after the plugin has answered the destroy message.
        // quitSafely still runs the messages already due in the queue.
        mContext.unbindService(mConn);
        if (mMessagerThread != null) {
            mMessagerThread.quitSafely();
        }
        mBRListener.onPluginEnd(this, b);

        return b;
    }

    @Override
    public Bundle onPreview(final Bundle args) {
        Bundle b = waitForReturn(new Runnable() {
            @Override
            public void run() {
                // As in onPrepare, the path goes into the caller's bundle, which must be non-null.
                args.putString("path", getPluginBackupPath());
                sendMessage(13, args, 1);
            }
        });
        mBRListener.onPluginPreview(this, b);
        return b;
    }

    public BRPluginServiceInfo getServiceInfo() {
        return mInfo;
    }

    public void setBREngineConfig(BREngineConfig conf) {
        mBREngineConfig = conf;
    }

    public void setBRListener(BRListener brListener) {
        mBRListener = brListener;
    }

    public void setBRExceptionHandler(BRExceptionHandler handler) {
        mBRExceptionHandler = handler;
    }

    @Override
    public String toString() {
        // Labels the proxy with the service's unique ID so log lines from several plugins can be
        // told apart.
        return TAG + "_[" + mInfo.getUniqueID() + "]";
    }
}
