// Stand-in for the binder interface of the maker's privileged helper app
// (com.ixlalor.backuprestore.remoteservice), which the app backup and restore plugins bind before
// they copy apps' data. The plugins only wait for the connection and call nothing on it; the data
// itself is copied and packed by the app's own BackupRestoreSrv.
package shared.core.app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemoteBackupService extends IInterface {
    String DESCRIPTOR = "com.ixlalor.backuprestore.remoteservice.IRemoteBackupService";

    /** The service side; asInterface gives a bound client the service's interface. */
    abstract class Stub extends Binder implements IRemoteBackupService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, as when the helper app is not there. */
        public static IRemoteBackupService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IRemoteBackupService ? (IRemoteBackupService) local : () -> binder;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
