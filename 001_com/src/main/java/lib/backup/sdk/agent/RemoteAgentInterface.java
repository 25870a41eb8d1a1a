/*
 * Extends the agent Binder protocol with two calls the local side makes on connecting: handing
 * over a progress listener binder and the run's parameter list. RemoteAgentStub handles codes 7
 * and 8 itself and passes every other code to AgentBinderStub.Stub. Its Proxy reuses that Proxy's
 * token and call helpers, so the shared steps keep the same parcel format.
 */
package lib.backup.sdk.agent;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * An agent service that a local agent drives from another process: the agent steps, plus the
 * progress listener and the parameter list handed over when the local side connects.
 */
public interface RemoteAgentInterface extends AgentBinderStub {
    void setProgressListener(ProgressListener listener) throws RemoteException;

    void setParamList(List<String> list) throws RemoteException;

    abstract class RemoteAgentStub extends AgentBinderStub.Stub implements RemoteAgentInterface {
        /**
         * These codes continue after the seven step codes (offsets 0 to 6), so both sets share one
         * code space on one binder.
         */
        static final int TRANSACTION_setProgressListener = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setParamList = IBinder.FIRST_CALL_TRANSACTION + 8;

        public static RemoteAgentInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // The lookup uses the same DESCRIPTOR as AgentBinderStub, so the local object is
            // returned only when it also implements RemoteAgentInterface; otherwise a Proxy of
            // this class is built.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteAgentInterface) {
                return (RemoteAgentInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setProgressListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read here becomes a ProgressListener proxy, the local listener,
                    // or null when none was sent, and through it the service reports progress
                    // back.
                    setProgressListener(ProgressListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setParamList:
                    data.enforceInterface(DESCRIPTOR);
                    setParamList(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy extends AgentBinderStub.Stub.Proxy implements RemoteAgentInterface {
            Proxy(IBinder remote) {
                super(remote);
            }

            @Override
            public void setProgressListener(ProgressListener listener) throws RemoteException {
                Parcel data = token();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                // The reply holds only the exception header, so it is recycled at once; call has
                // already recycled data.
                call(TRANSACTION_setProgressListener, data).recycle();
            }

            @Override
            public void setParamList(List<String> list) throws RemoteException {
                Parcel data = token();
                data.writeStringList(list);
                call(TRANSACTION_setParamList, data).recycle();
            }
        }
    }
}
