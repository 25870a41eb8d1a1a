/*
 * Declares a one-method Binder callback that reports progress, with a Stub on the receiving side
 * and a Proxy on the calling side. IBackupRestore.Stub turns the binder a client passes to
 * register into one of these through Stub.asInterface. A service calling onProcess on that Proxy
 * makes a blocking transact into the registering process, whose Stub reads type, module and
 * progress and runs its implementation.
 */
package com.heytap.cloud.sdk.backup;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback the cloud app registers with a BaseBackupService to hear the progress of each module.
 */
public interface IBackupRestoreCallback extends IInterface {
    String DESCRIPTOR = "com.heytap.cloud.sdk.backup.IBackupRestoreCallback";

    void onProcess(String type, String module, Bundle progress) throws RemoteException;

    abstract class Stub extends Binder implements IBackupRestoreCallback {
        /**
         * This interface's only transaction code, and the proxy and stub must agree on it.
         */
        static final int TRANSACTION_onProcess = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBackupRestoreCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBackupRestoreCallback) {
                return (IBackupRestoreCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only onProcess is handled here, and every other code goes to Binder's default
            // handling.
            if (code == TRANSACTION_onProcess) {
                data.enforceInterface(DESCRIPTOR);
                // Type, module and progress are read in the order the proxy writes them, and a
                // null progress bundle arrives as null.
                onProcess(data.readString(), data.readString(), data.readTypedObject(Bundle.CREATOR));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IBackupRestoreCallback {
            final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onProcess(String type, String module, Bundle progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Both parcels are recycled in one finally block. Flag 0 makes transact wait for
                // the callee, so a failure there returns through readException.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(type);
                    data.writeString(module);
                    data.writeTypedObject(progress, 0);
                    mRemote.transact(TRANSACTION_onProcess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
