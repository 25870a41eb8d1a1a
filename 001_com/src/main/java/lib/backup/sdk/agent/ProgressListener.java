/*
 * Carries an agent's progress, as a completed count and a maximum count, to a listener that may
 * live in another process. The Proxy writes the token and both counts. The Stub reads them back in
 * the same order and calls its own onProgressChanged. asInterface returns the local object when
 * the listener is in the caller's process, so those calls skip parceling.
 */
package lib.backup.sdk.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hears an agent's progress, also across processes: an agent service gets it through
 * RemoteAgentInterface.setProgressListener.
 */
public interface ProgressListener extends IInterface {
    String DESCRIPTOR = "lib.backup.sdk.agent.ProgressListener";

    void onProgressChanged(int completedCount, int maxCount) throws RemoteException;

    abstract class Stub extends Binder implements ProgressListener {
        static final int TRANSACTION_onProgressChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ProgressListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ProgressListener) {
                return (ProgressListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onProgressChanged) {
                data.enforceInterface(DESCRIPTOR);
                // The two reads follow the Proxy's write order, completed count first and then
                // maximum; swapping the order on either side swaps the values.
                onProgressChanged(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements ProgressListener {
            final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onProgressChanged(int completedCount, int maxCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(completedCount);
                    data.writeInt(maxCount);
                    // Flags 0 makes this a two-way call: the agent waits until the listener
                    // returns. readException then rethrows what the listener side reported, and
                    // BackupAgent catches a RemoteException and logs it.
                    mRemote.transact(TRANSACTION_onProgressChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled whether the call succeeds or throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
