// Stand-in for the hidden platform callback android.content.pm.IPackageInstallObserver (the older
// PackageManager.installPackage reported through it; the android-all jar no longer has it). The
// app's restore implements it to be told an install's result, which the PackageInstaller session
// callback hands on to it.
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode);

    abstract class Stub extends Binder implements IPackageInstallObserver {
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
