/*
 * Hand-written binder glue for the client's listener. The engine side holds a Proxy obtained
 * through Stub.asInterface, which writes each call into a parcel under a fixed transaction code.
 * In the client, a Stub subclass receives that parcel in onTransact, reads the bundles back in the
 * same order and calls its own method of the same name. Both ends must use the same codes and the
 * same field order, since the parcel carries no names.
 */
package backup.core.clone.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client's listener on BRService: the engine's BRListener calls, with each plugin given as
 * the bundle createPluginBundles made for it (plugin_id, packageName, className).
 */
public interface BRListenerCallback extends IInterface {
    String DESCRIPTOR = "backup.core.clone.service.BRListenerCallback";

    void onPluginCreate(Bundle plugin, Bundle bundle) throws RemoteException;

    void onPluginPrepare(Bundle plugin, Bundle bundle) throws RemoteException;

    void onPluginStart(Bundle plugin, Bundle bundle) throws RemoteException;

    void onPluginPreview(Bundle plugin, Bundle bundle) throws RemoteException;

    void onProgressChanged(Bundle plugin, Bundle bundle) throws RemoteException;

    void onError(Bundle plugin, Bundle bundle) throws RemoteException;

    void onPluginEnd(Bundle plugin, Bundle bundle) throws RemoteException;

    void onAllEnd(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements BRListenerCallback {
        /**
         * Codes run without gaps from FIRST_CALL_TRANSACTION, and onTransact's range check uses
         * the first and the last, so a method added at the end must also become the new upper
         * bound.
         */
        static final int TRANSACTION_onPluginCreate = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onPluginPrepare = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPluginStart = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onPluginPreview = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onProgressChanged = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onPluginEnd = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onAllEnd = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process yields the Stub itself, so calls run as plain method calls
         * with no parcels and no one-way dispatch. A binder from another process is wrapped in a
         * Proxy, and a null binder gives null.
         */
        public static BRListenerCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof BRListenerCallback) {
                return (BRListenerCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside this interface's range go to Binder's own handling, which answers
            // system codes such as the interface-descriptor query.
            if (code < TRANSACTION_onPluginCreate || code > TRANSACTION_onAllEnd) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel that does not start with DESCRIPTOR as its token; Proxy.send always
            // writes that token first.
            data.enforceInterface(DESCRIPTOR);
            // onAllEnd carries only one bundle, because Proxy.onAllEnd sends no plugin, so it has
            // to be handled before the two-bundle read below.
            if (code == TRANSACTION_onAllEnd) {
                onAllEnd(data.readTypedObject(Bundle.CREATOR));
                return true;
            }
            // The plugin is read before the bundle, the order in which Proxy.send writes them;
            // changing the order on either side hands the client the wrong bundle.
            Bundle plugin = data.readTypedObject(Bundle.CREATOR);
            Bundle bundle = data.readTypedObject(Bundle.CREATOR);
            switch (code) {
                case TRANSACTION_onPluginCreate:
                    onPluginCreate(plugin, bundle);
                    break;
                case TRANSACTION_onPluginPrepare:
                    onPluginPrepare(plugin, bundle);
                    break;
                case TRANSACTION_onPluginStart:
                    onPluginStart(plugin, bundle);
                    break;
                case TRANSACTION_onPluginPreview:
                    onPluginPreview(plugin, bundle);
                    break;
                case TRANSACTION_onProgressChanged:
                    onProgressChanged(plugin, bundle);
                    break;
                case TRANSACTION_onError:
                    onError(plugin, bundle);
                    break;
                // After the range check and the onAllEnd branch, only TRANSACTION_onPluginEnd can
                // reach here.
                default:
                    onPluginEnd(plugin, bundle);
                    break;
            }
            // No reply is written, because the Proxy sends every call one-way and passes no reply
            // parcel.
            return true;
        }

        /**
         * Calls are one-way, so a slow client never holds up the engine.
         */
        static class Proxy implements BRListenerCallback {
            final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * For onAllEnd, withPlugin is false and the plugin bundle is left out entirely, which
             * matches the one-bundle read in onTransact. writeTypedObject marks a null bundle so
             * the other side reads null back. The parcel is recycled in finally, even when
             * transact throws.
             */
            private void send(int code, Bundle plugin, Bundle bundle, boolean withPlugin) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (withPlugin) {
                        data.writeTypedObject(plugin, 0);
                    }
                    data.writeTypedObject(bundle, 0);
                    mRemote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPluginCreate(Bundle plugin, Bundle bundle) throws RemoteException {
                send(TRANSACTION_onPluginCreate, plugin, bundle, true);
            }

            @Override
            public void onPluginPrepare(Bundle plugin, Bundle bundle) throws RemoteException {
                send(TRANSACTION_onPluginPrepare, plugin, bundle, true);
            }

            @Override
            public void onPluginStart(Bundle plugin, Bundle bundle) throws RemoteException {
                send(TRANSACTION_onPluginStart, plugin, bundle, true);
            }

            @Override
            public void onPluginPreview(Bundle plugin, Bundle bundle) throws RemoteException {
                send(TRANSACTION_onPluginPreview, plugin, bundle, true);
            }

            @Override
            public void onProgressChanged(Bundle plugin, Bundle bundle) throws RemoteException {
                send(TRANSACTION_onProgressChanged, plugin, bundle, true);
            }

            @Override
            public void onError(Bundle plugin, Bundle bundle) throws RemoteException {
                send(TRANSACTION_onError, plugin, bundle, true);
            }

            @Override
            public void onPluginEnd(Bundle plugin, Bundle bundle) throws RemoteException {
                send(TRANSACTION_onPluginEnd, plugin, bundle, true);
            }

            @Override
            public void onAllEnd(Bundle bundle) throws RemoteException {
                send(TRANSACTION_onAllEnd, null, bundle, false);
            }
        }
    }
}
