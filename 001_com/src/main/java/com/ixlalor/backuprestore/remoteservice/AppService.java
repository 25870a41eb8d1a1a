/*
 * Carries four calls across a binder between this app and the remote service. A caller wraps the
 * service's binder with Stub.asInterface and calls the object it returns. That object is a Proxy,
 * which writes the interface token and arguments into a Parcel, transacts, then reads back an
 * exception header and any result. The service subclasses Stub, whose onTransact checks the token,
 * unpacks the arguments and calls its own implementation. Both sides must agree on the transaction
 * codes and on the order in which each call writes and reads its values.
 */
package com.ixlalor.backuprestore.remoteservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the remote service app (com.ixlalor.backuprestore.remoteservice): enables and
 * disables apps and writes settings on this app's behalf.
 */
public interface AppService extends IInterface {
    /**
     * Written as the interface token by every proxy call and checked by onTransact; also the key
     * under which a Stub registers itself for same-process lookup.
     */
    String DESCRIPTOR = "com.ixlalor.backuprestore.remoteservice.AppService";

    boolean disableApp(String packageName) throws RemoteException;

    boolean enableApp(String packageName) throws RemoteException;

    void restoreSettings(Map map) throws RemoteException;

    void setSettingsValues(Bundle bundle) throws RemoteException;

    /** The service side; asInterface gives callers a proxy for a remote binder. */
    abstract class Stub extends Binder implements AppService {
        /**
         * The four codes run on one by one from FIRST_CALL_TRANSACTION; the range check in
         * onTransact relies on that, so a new call needs the next code and a wider check.
         */
        static final int TRANSACTION_DISABLE_APP = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_ENABLE_APP = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_RESTORE_SETTINGS = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_SET_SETTINGS_VALUES = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static AppService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process this returns the Stub itself and calls run directly without
            // parceling; across processes it is null and a Proxy is made instead.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AppService) {
                return (AppService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the descriptor query before the range check, since INTERFACE_TRANSACTION
            // lies outside the call codes.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_DISABLE_APP || code > TRANSACTION_SET_SETTINGS_VALUES) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token written by the proxy doesn't match
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_DISABLE_APP:
                    // Reply layout of the two package calls: the no-exception header, then 1 or 0,
                    // read by the proxy with readException and readInt.
                    reply.writeNoException();
                    reply.writeInt(disableApp(data.readString()) ? 1 : 0);
                    break;
                case TRANSACTION_ENABLE_APP:
                    reply.writeNoException();
                    reply.writeInt(enableApp(data.readString()) ? 1 : 0);
                    break;
                case TRANSACTION_RESTORE_SETTINGS:
                    // Unpacks the map the proxy wrote with writeMap; the class loader serves for
                    // values that aren't plain parcel types.
                    restoreSettings(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    break;
                // Only TRANSACTION_SET_SETTINGS_VALUES gets here, as the range check lets just the
                // four codes through.
                default:
                    setSettingsValues(data.readBundle(getClass().getClassLoader()));
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        private static final class Proxy implements AppService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean disableApp(String packageName) throws RemoteException {
                return callWithPackage(TRANSACTION_DISABLE_APP, packageName);
            }

            @Override
            public boolean enableApp(String packageName) throws RemoteException {
                return callWithPackage(TRANSACTION_ENABLE_APP, packageName);
            }

            @Override
            public void restoreSettings(Map map) throws RemoteException {
                // Parcels come from the pool and go back in finally, also when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(map);
                    mRemote.transact(TRANSACTION_RESTORE_SETTINGS, data, reply, 0);
                    // Rethrows here an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSettingsValues(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeBundle(bundle);
                    mRemote.transact(TRANSACTION_SET_SETTINGS_VALUES, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Shared by disableApp and enableApp, which differ only in the code; true when the
             * service replied with a non-zero int.
             */
            private boolean callWithPackage(int code, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
