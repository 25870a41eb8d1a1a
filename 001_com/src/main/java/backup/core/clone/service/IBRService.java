/*
 * Hand-written binder glue for the service. A client gets a Proxy from Stub.asInterface; its
 * methods write their arguments after the interface token and block until the service replies. On
 * the service side, a Stub subclass reads the arguments back in the same order in onTransact and
 * calls the matching method. Unlike the listener's one-way calls, each call here returns only
 * after the service method has finished. setBRListener passes the listener as a binder, which
 * onTransact turns into a BRListenerCallback that the service can report through.
 */
package backup.core.clone.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of BRService: configure a run (type, source, root path, listener), then start
 * the plugins named by the bundles BRService.createPluginBundles made, and pause, continue or stop
 * them.
 */
public interface IBRService extends IInterface {
    String DESCRIPTOR = "backup.core.clone.service.IBRService";

    void startPluginsManually(Bundle[] plugins) throws RemoteException;

    void startPlugins(Bundle[] plugins) throws RemoteException;

    void startPlugin(Bundle plugin, int runType) throws RemoteException;

    void reset() throws RemoteException;

    void pauseAll() throws RemoteException;

    void continueAll() throws RemoteException;

    void stop() throws RemoteException;

    void setRootPath(String rootPath) throws RemoteException;

    void setBRType(int brType) throws RemoteException;

    void setSource(String source) throws RemoteException;

    void setBRListener(BRListenerCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IBRService {
        /**
         * Codes follow the declaration order without gaps. onTransact treats the first and the
         * last as its range, and client and service must be built with the same numbering.
         */
        static final int TRANSACTION_startPluginsManually = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startPlugins = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startPlugin = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_pauseAll = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_continueAll = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setRootPath = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setBRType = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setSource = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setBRListener = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process gives the service object itself, so calls are plain
         * method calls. Any other binder is wrapped in a Proxy, and null gives null.
         */
        public static IBRService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBRService) {
                return (IBRService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside the range go to Binder's default handling, which covers system
            // transactions such as the descriptor query.
            if (code < TRANSACTION_startPluginsManually || code > TRANSACTION_setBRListener) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_startPluginsManually:
                    // createTypedArray rebuilds the array that writeTypedArray wrote, and gives
                    // null when the client passed null.
                    startPluginsManually(data.createTypedArray(Bundle.CREATOR));
                    break;
                case TRANSACTION_startPlugins:
                    startPlugins(data.createTypedArray(Bundle.CREATOR));
                    break;
                case TRANSACTION_startPlugin:
                    // The bundle is read before the int because Proxy.startPlugin writes them in
                    // that order.
                    startPlugin(data.readTypedObject(Bundle.CREATOR), data.readInt());
                    break;
                case TRANSACTION_reset:
                    reset();
                    break;
                case TRANSACTION_pauseAll:
                    pauseAll();
                    break;
                case TRANSACTION_continueAll:
                    continueAll();
                    break;
                case TRANSACTION_stop:
                    stop();
                    break;
                case TRANSACTION_setRootPath:
                    setRootPath(data.readString());
                    break;
                case TRANSACTION_setBRType:
                    setBRType(data.readInt());
                    break;
                case TRANSACTION_setSource:
                    setSource(data.readString());
                    break;
                // After the range check and the cases above, only TRANSACTION_setBRListener is
                // left.
                default:
                    // The raw binder is wrapped as a listener. The null binder that the Proxy
                    // sends for a null listener becomes a null listener.
                    setBRListener(BRListenerCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            // Written only after the method returns, so the client's readException sees success
            // and its blocked call returns.
            reply.writeNoException();
            return true;
        }

        static class Proxy implements IBRService {
            final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Starts every call's parcel with the token that enforceInterface checks on the
             * service side.
             */
            private Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Takes ownership of data: both parcels are recycled here, even when transact throws,
             * so callers must not touch data afterwards. Flag 0 makes the call wait for the reply,
             * and readException rethrows any exception the service reported in it.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startPluginsManually(Bundle[] plugins) throws RemoteException {
                Parcel data = token();
                // writeTypedArray writes the length and then each bundle with its own null marker,
                // which is the layout createTypedArray in onTransact expects.
                data.writeTypedArray(plugins, 0);
                call(TRANSACTION_startPluginsManually, data);
            }

            @Override
            public void startPlugins(Bundle[] plugins) throws RemoteException {
                Parcel data = token();
                data.writeTypedArray(plugins, 0);
                call(TRANSACTION_startPlugins, data);
            }

            @Override
            public void startPlugin(Bundle plugin, int runType) throws RemoteException {
                Parcel data = token();
                data.writeTypedObject(plugin, 0);
                data.writeInt(runType);
                call(TRANSACTION_startPlugin, data);
            }

            @Override
            public void reset() throws RemoteException {
                call(TRANSACTION_reset, token());
            }

            @Override
            public void pauseAll() throws RemoteException {
                call(TRANSACTION_pauseAll, token());
            }

            @Override
            public void continueAll() throws RemoteException {
                call(TRANSACTION_continueAll, token());
            }

            @Override
            public void stop() throws RemoteException {
                call(TRANSACTION_stop, token());
            }

            @Override
            public void setRootPath(String rootPath) throws RemoteException {
                Parcel data = token();
                data.writeString(rootPath);
                call(TRANSACTION_setRootPath, data);
            }

            @Override
            public void setBRType(int brType) throws RemoteException {
                Parcel data = token();
                data.writeInt(brType);
                call(TRANSACTION_setBRType, data);
            }

            @Override
            public void setSource(String source) throws RemoteException {
                Parcel data = token();
                data.writeString(source);
                call(TRANSACTION_setSource, data);
            }

            @Override
            public void setBRListener(BRListenerCallback callback) throws RemoteException {
                Parcel data = token();
                // The listener crosses the process boundary as its binder, and a null listener is
                // sent as a null binder.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_setBRListener, data);
            }
        }
    }
}
