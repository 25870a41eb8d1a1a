/*
 * Declares a Binder interface with seven calls and hand-written Stub and Proxy classes that carry
 * those calls across processes. A caller gets an IBackupRestore from Stub.asInterface and calls
 * methods on it. Each Proxy method writes the interface token and its arguments into a Parcel,
 * makes a blocking transact and reads the result back. On the service side, Stub.onTransact picks
 * the method by transaction code, reads the arguments in the same order the Proxy wrote them,
 * calls the implementation and writes the reply. Both sides must agree on codes, argument order
 * and the descriptor string.
 */
package com.heytap.cloud.sdk.backup;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the cloud app calls on an app's BaseBackupService: start and end a backup or restore pass,
 * read the app's config, hand over the upload result, cancel, and (un)register for progress.
 */
public interface IBackupRestore extends IInterface {
    /**
     * Every proxy call writes this string as the interface token, and onTransact checks it with
     * enforceInterface, which throws SecurityException on a mismatch, so both sides must use the
     * identical string.
     */
    String DESCRIPTOR = "com.heytap.cloud.sdk.backup.IBackupRestore";

    void cancel(boolean flag) throws RemoteException;

    Bundle getConfig(String key, Bundle bundle) throws RemoteException;

    void onProcessEnd(boolean flag) throws RemoteException;

    void onProcessStart(boolean flag, Bundle bundle) throws RemoteException;

    boolean onUploadResult(Bundle bundle) throws RemoteException;

    boolean register(IBackupRestoreCallback callback) throws RemoteException;

    boolean unregister(IBackupRestoreCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IBackupRestore {
        /**
         * Codes are FIRST_CALL_TRANSACTION plus a fixed index, e.g. onUploadResult is
         * FIRST_CALL_TRANSACTION + 4; reordering these breaks callers built with the old
         * numbering.
         */
        static final int TRANSACTION_cancel = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getConfig = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onProcessEnd = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onProcessStart = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onUploadResult = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_register = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_unregister = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when the caller shares the process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process gives the Stub itself, so calls
         * run as plain Java calls with no Parcel. Any other binder is wrapped in a Proxy.
         */
        public static IBackupRestore asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBackupRestore) {
                return (IBackupRestore) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token, reads arguments in the proxy's write order, calls the
            // implementation, then writes the no-exception header before any result. Unknown codes
            // fall through to Binder's own handling.
            switch (code) {
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, and any nonzero value reads as true, matching the
                    // proxy's 1 or 0.
                    cancel(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    // The key is read before the bundle, as Proxy.getConfig writes them.
                    // readTypedObject yields null when the caller passed a null bundle.
                    Bundle result = getConfig(data.readString(), data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    reply.writeTypedObject(result, 0);
                    return true;
                }
                case TRANSACTION_onProcessEnd:
                    data.enforceInterface(DESCRIPTOR);
                    onProcessEnd(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProcessStart:
                    data.enforceInterface(DESCRIPTOR);
                    onProcessStart(data.readInt() != 0, data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUploadResult: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = onUploadResult(data.readTypedObject(Bundle.CREATOR));
                    reply.writeNoException();
                    // The boolean result goes back as 1 or 0, which Proxy.readBoolean turns back
                    // into a boolean.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's binder becomes a callback proxy, or the callback object itself
                    // if it is local, or null if the caller sent none.
                    boolean result = register(IBackupRestoreCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = unregister(IBackupRestoreCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IBackupRestore {
            final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends data and returns the reply with the exception header read; the caller
             * recycles it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // Whatever happens, data is recycled in the finally block, so callers must not
                // touch it after call. readException rethrows any exception the service wrote into
                // the reply header.
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is recycled here before rethrowing. On success the
                    // caller owns it and must recycle it.
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Reads the 1/0 result and recycles the reply even if the read throws.
             */
            private boolean readBoolean(Parcel reply) {
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void cancel(boolean flag) throws RemoteException {
                Parcel data = token();
                data.writeInt(flag ? 1 : 0);
                // Nothing is read from a void call's reply, but it is still recycled.
                call(TRANSACTION_cancel, data).recycle();
            }

            @Override
            public Bundle getConfig(String key, Bundle bundle) throws RemoteException {
                Parcel data = token();
                data.writeString(key);
                data.writeTypedObject(bundle, 0);
                Parcel reply = call(TRANSACTION_getConfig, data);
                try {
                    return reply.readTypedObject(Bundle.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onProcessEnd(boolean flag) throws RemoteException {
                Parcel data = token();
                data.writeInt(flag ? 1 : 0);
                call(TRANSACTION_onProcessEnd, data).recycle();
            }

            @Override
            public void onProcessStart(boolean flag, Bundle bundle) throws RemoteException {
                Parcel data = token();
                data.writeInt(flag ? 1 : 0);
                data.writeTypedObject(bundle, 0);
                call(TRANSACTION_onProcessStart, data).recycle();
            }

            @Override
            public boolean onUploadResult(Bundle bundle) throws RemoteException {
                Parcel data = token();
                data.writeTypedObject(bundle, 0);
                return readBoolean(call(TRANSACTION_onUploadResult, data));
            }

            @Override
            public boolean register(IBackupRestoreCallback callback) throws RemoteException {
                Parcel data = token();
                // A null callback is sent as a null binder, and the service side's asInterface
                // then hands null to register.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return readBoolean(call(TRANSACTION_register, data));
            }

            @Override
            public boolean unregister(IBackupRestoreCallback callback) throws RemoteException {
                Parcel data = token();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return readBoolean(call(TRANSACTION_unregister, data));
            }
        }
    }
}
