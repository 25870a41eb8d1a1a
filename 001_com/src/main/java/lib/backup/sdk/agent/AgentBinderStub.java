/*
 * Carries the seven agent steps across a Binder. Stub is the service side: it checks the interface
 * token, answers each transaction code by calling its own implementation, and writes the result.
 * Proxy is the caller side: it writes the token, sends the code and reads the reply. asInterface
 * returns the local object when caller and service share a process, and a Proxy otherwise. Both
 * sides must agree on the codes and on the order of values in each parcel; booleans travel as the
 * ints 1 or 0.
 */
package lib.backup.sdk.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder face of an agent service: the agent steps, callable from another process.
 */
public interface AgentBinderStub extends IInterface {
    String DESCRIPTOR = "lib.backup.sdk.agent.AgentBinderStub";

    int getMaxCount() throws RemoteException;

    boolean onInit() throws RemoteException;

    TargetInfo getTargetInfo() throws RemoteException;

    boolean onStart() throws RemoteException;

    int onBackupAndIncProgress() throws RemoteException;

    int onRestoreAndIncProgress() throws RemoteException;

    boolean onEnd() throws RemoteException;

    abstract class Stub extends Binder implements AgentBinderStub {
        /**
         * Codes run from FIRST_CALL_TRANSACTION at offsets 0 to 6, and RemoteAgentInterface
         * continues at 7 and 8, so inserting a code here would shift what the other side reads.
         */
        static final int TRANSACTION_getMaxCount = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onInit = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getTargetInfo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onStart = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onBackupAndIncProgress = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onRestoreAndIncProgress = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onEnd = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
            // asInterface finds it when the binder is used in its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static AgentBinderStub asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // In the same process the object itself is returned and calls skip parceling; from
            // another process a Proxy wraps the remote binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AgentBinderStub) {
                return (AgentBinderStub) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getMaxCount:
                    // enforceInterface throws when the caller's token is not DESCRIPTOR, so no
                    // step runs for a mismatched interface.
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(getMaxCount());
                    return true;
                case TRANSACTION_onInit:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(onInit() ? 1 : 0);
                    return true;
                case TRANSACTION_getTargetInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // Here the step runs before writeNoException. The TargetInfo, which may be
                    // null, is written with the null marker that readTypedObject on the Proxy side
                    // expects.
                    TargetInfo info = getTargetInfo();
                    reply.writeNoException();
                    reply.writeTypedObject(info, 0);
                    return true;
                case TRANSACTION_onStart:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(onStart() ? 1 : 0);
                    return true;
                case TRANSACTION_onBackupAndIncProgress:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(onBackupAndIncProgress());
                    return true;
                case TRANSACTION_onRestoreAndIncProgress:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(onRestoreAndIncProgress());
                    return true;
                case TRANSACTION_onEnd:
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeNoException();
                    reply.writeInt(onEnd() ? 1 : 0);
                    return true;
                default:
                    // Codes this switch does not know fall to Binder's own handling.
                    // RemoteAgentStub handles 7 and 8 and passes the rest down to this switch.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calls an agent service in another process; RemoteAgentInterface's proxy extends it.
         */
        static class Proxy implements AgentBinderStub {
            final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one transaction and returns the reply, which the caller must recycle. The data
             * parcel is always recycled here, and on failure the reply is recycled before the
             * exception is rethrown. readException rethrows an exception that the service side
             * wrote into the reply.
             */
            Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Every request starts with the interface token that enforceInterface checks on the
             * service side.
             */
            Parcel token() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Reads the single int that each int or boolean step writes; the boolean steps compare
             * it with 0, so 1 becomes true.
             */
            int callInt(int code) throws RemoteException {
                Parcel reply = call(code, token());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getMaxCount() throws RemoteException {
                return callInt(TRANSACTION_getMaxCount);
            }

            @Override
            public boolean onInit() throws RemoteException {
                return callInt(TRANSACTION_onInit) != 0;
            }

            @Override
            public TargetInfo getTargetInfo() throws RemoteException {
                Parcel reply = call(TRANSACTION_getTargetInfo, token());
                try {
                    // readTypedObject gives null when the service wrote a null TargetInfo, so the
                    // caller sees null just as the service side returned it.
                    return reply.readTypedObject(TargetInfo.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean onStart() throws RemoteException {
                return callInt(TRANSACTION_onStart) != 0;
            }

            @Override
            public int onBackupAndIncProgress() throws RemoteException {
                return callInt(TRANSACTION_onBackupAndIncProgress);
            }

            @Override
            public int onRestoreAndIncProgress() throws RemoteException {
                return callInt(TRANSACTION_onRestoreAndIncProgress);
            }

            @Override
            public boolean onEnd() throws RemoteException {
                return callInt(TRANSACTION_onEnd) != 0;
            }
        }
    }
}
