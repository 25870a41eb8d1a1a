/*
 * Base for a bound service that serves the IBackupRestore binder interface. Each incoming call is
 * forwarded to an abstract method that a subclass implements, after any Bundle gets the stub
 * class's loader. Clients register IBackupRestoreCallback listeners in a RemoteCallbackList.
 * Progress goes the other way: a Message with what 0, posted to the static ProgressHandler,
 * reaches dispatchProcess, which broadcasts onProcess to every registered callback. onCreate must
 * run before registration or delivery can work, because it creates both the list and the handler;
 * onDestroy removes them.
 */
package com.heytap.cloud.sdk.backup;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import guard.ServiceGuard;
import com.oplus.backuprestore.common.utils.Logger;

public abstract class BaseBackupService extends Service {
    public static final String COOKIE_CLOUD = "cookie_cloud";
    public static final String LOG_TAG = "BaseBackupService";
    /**
     * Null until onCreate passes the ServiceGuard check, and null again after onDestroy; register,
     * unregister and dispatchProcess then do nothing.
     */
    public RemoteCallbackList<IBackupRestoreCallback> callbackList;
    /**
     * Static so outside code can post progress through getHandler; it refers to the most recently
     * created service.
     */
    public static ProgressHandler sHandler;
    public final IBackupRestore.Stub binder = new IBackupRestore.Stub() {
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RuntimeException e) {
                Logger.w(BaseBackupService.LOG_TAG, "Unexpected remote exception: " + e.getMessage());
                throw e;
            }
        }

        @Override
        public void cancel(boolean flag) throws RemoteException {
            Logger.d(BaseBackupService.LOG_TAG, "cancel");
            BaseBackupService.this.cancel2(flag);
        }

        @Override
        public Bundle getConfig(String key, Bundle bundle) throws RemoteException {
            if (bundle != null) {
                // Sets the loader used to unmarshal Parcelable values inside the bundle before the
                // subclass reads it.
                bundle.setClassLoader(getClass().getClassLoader());
            }
            return BaseBackupService.this.getConfig2(key, bundle);
        }

        @Override
        public void onProcessEnd(boolean flag) throws RemoteException {
            BaseBackupService.this.onProcessEnd2(flag);
        }

        @Override
        public void onProcessStart(boolean flag, Bundle bundle) throws RemoteException {
            if (bundle != null) {
                bundle.setClassLoader(getClass().getClassLoader());
            }
            BaseBackupService.this.onProcessStart2(flag, bundle);
        }

        @Override
        public boolean onUploadResult(Bundle bundle) throws RemoteException {
            // A null bundle is answered with false and never reaches the subclass.
            if (bundle == null) {
                return false;
            }
            bundle.setClassLoader(getClass().getClassLoader());
            return BaseBackupService.this.onUploadResult2(bundle);
        }

        @Override
        public boolean register(IBackupRestoreCallback callback) throws RemoteException {
            // Locks the stub object, so register and unregister run one at a time. A null callback
            // or list yields false. Each callback is stored with the cookie cookie_cloud.
            synchronized (this) {
                if (BaseBackupService.getCallbackList(BaseBackupService.this) != null && callback != null) {
                    boolean register = BaseBackupService.getCallbackList(BaseBackupService.this).register(callback, BaseBackupService.COOKIE_CLOUD);
                    Logger.d(BaseBackupService.LOG_TAG, "register result: " + register + " size = " + BaseBackupService.getCallbackList(BaseBackupService.this).getRegisteredCallbackCount());
                    return register;
                }
                return false;
            }
        }

        @Override
        public boolean unregister(IBackupRestoreCallback callback) throws RemoteException {
            synchronized (this) {
                if (BaseBackupService.getCallbackList(BaseBackupService.this) != null) {
                    return BaseBackupService.getCallbackList(BaseBackupService.this).unregister(callback);
                }
                return false;
            }
        }
    };

    public static class ProgressHandler extends Handler {
        /**
         * Weak, so a queued message or the static sHandler does not keep a destroyed service
         * alive; messages that arrive after the service is collected are logged and dropped.
         */
        public WeakReference<BaseBackupService> serviceRef;

        /**
         * The implicit Handler() constructor binds to the looper of the creating thread, which is
         * the thread running onCreate.
         */
        public ProgressHandler(BaseBackupService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            BaseBackupService service = this.serviceRef.get();
            if (service == null) {
                Logger.info(BaseBackupService.LOG_TAG, "handleMessage return by service null");
            } else if (message.what == 0) {
                Logger.d(BaseBackupService.LOG_TAG, "handleMessage deal progress");
                Bundle data = message.getData();
                service.dispatchProcess(data.getString("type"), data.getString(BackupKeys.KEY_MODULE), data.getBundle(BackupKeys.KEY_PROGRESS));
            }
        }
    }

    public interface BackupKeys {
        public static final String KEY_MODULE = "module";
        public static final String KEY_PROGRESS = "progress";
        public static final String KEY_TYPE = "type";
        public static final int MSG_PROGRESS = 0;
    }

    public static RemoteCallbackList getCallbackList(BaseBackupService service) {
        return service.callbackList;
    }

    public static ProgressHandler getHandler() {
        return sHandler;
    }

    public abstract void cancel2(boolean flag);

    /**
     * Null arguments become an empty string or an empty Bundle, so for type null, module "m1" and
     * progress null, callbacks receive ("", "m1", empty Bundle).
     */
    public void dispatchProcess(String type, String module, Bundle progress) {
        Logger.d(LOG_TAG, "onProcess type: " + type + " module: " + module + " process: " + progress);
        if (type == null) {
            type = "";
        }
        if (module == null) {
            module = "";
        }
        if (progress == null) {
            progress = new Bundle();
        }
        // beginBroadcast calls cannot overlap and must each be paired with finishBroadcast. The
        // service monitor keeps broadcasts apart, and the finally block still pairs them if a
        // callback throws an unchecked exception.
        synchronized (this) {
            RemoteCallbackList<IBackupRestoreCallback> remoteCallbackList = this.callbackList;
            if (remoteCallbackList == null) {
                Logger.w(LOG_TAG, "onProcess return by remoteCallbackList null");
                return;
            }
            int count = remoteCallbackList.beginBroadcast();
            if (count <= 0) {
                Logger.w(LOG_TAG, "onProcess can't broadcast by no register");
            }
            try {
                for (int i = 0; i < count; i++) {
                    try {
                        this.callbackList.getBroadcastItem(i).onProcess(type, module, progress);
                    } catch (RemoteException e) {
                        Logger.error(LOG_TAG, "Error invoking a remote callback", e);
                    }
                }
            } finally {
                this.callbackList.finishBroadcast();
            }
        }
    }

    public abstract Bundle getConfig2(String key, Bundle bundle);

    /**
     * Invoked from the list's onCallbackDied once a registered client's process dies.
     */
    public abstract void handleCallbackDied();

    public abstract void onProcessEnd2(boolean flag);

    public abstract void onProcessStart2(boolean flag, Bundle bundle);

    public abstract boolean onUploadResult2(Bundle bundle);

    @Override
    public IBinder onBind(Intent intent) {
        if (!ServiceGuard.isAllowed(this)) {
            return null;
        }
        Logger.d(LOG_TAG, "onBind");
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!ServiceGuard.isAllowed(this)) {
            return;
        }
        Logger.d(LOG_TAG, "onCreate");
        this.callbackList = new RemoteCallbackList<IBackupRestoreCallback>() {
            @Override
            public void onCallbackDied(IBackupRestoreCallback callback, Object cookie) {
                super.onCallbackDied(callback, cookie);
                BaseBackupService.this.handleCallbackDied();
            }
        };
        sHandler = new ProgressHandler(this);
    }

    @Override
    public void onDestroy() {
        if (!ServiceGuard.isAllowed(this)) {
            return;
        }
        RemoteCallbackList<IBackupRestoreCallback> remoteCallbackList = this.callbackList;
        if (remoteCallbackList != null) {
            Logger.info(LOG_TAG, "onDestroy kill remote callback");
            // kill unregisters every callback; nulling the field makes later binder calls return
            // false.
            remoteCallbackList.kill();
            this.callbackList = null;
        }
        ProgressHandler progressHandler = sHandler;
        if (progressHandler != null) {
            // Passing null drops every pending message and posted runnable on this handler.
            progressHandler.removeCallbacksAndMessages(null);
            sHandler = null;
        }
        super.onDestroy();
    }
}
