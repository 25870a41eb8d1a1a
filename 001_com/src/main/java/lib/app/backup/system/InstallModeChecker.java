package lib.app.backup.system;

import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * How apps are installed: through an installer session, unless the system still has the older
 * PackageManager.installPackage(Uri, IPackageInstallObserver, int, String).
 */
public class InstallModeChecker {
    private InstallModeChecker() {
    }

    public static boolean isSessionInstall() {
        try {
            // getMethod finds only a public method with exactly this signature. When it is absent,
            // sessions are used.
            PackageManager.class.getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class,
                    String.class);
            return false;
        } catch (NoSuchMethodException e) {
            return true;
        }
    }
}
