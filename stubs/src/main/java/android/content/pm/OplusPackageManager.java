// Stand-in for the vendor framework's android.content.pm.OplusPackageManager. Freezing an app maps to
// Android's hidden-app setting (state 2 frozen, 1 not); uninstalling goes to PackageManager. The
// data-move freeze is a vendor service Android lacks: those calls throw
// UnsupportedOperationException.
package android.content.pm;

import android.content.Context;
import android.os.IBinder;
import android.os.UserHandle;

public class OplusPackageManager {
    private static final int STATE_UNFROZEN = 1;
    private static final int STATE_FROZEN = 2;
    private final PackageManager mPackageManager;

    public OplusPackageManager(Context context) {
        mPackageManager = context.getPackageManager();
    }

    public int getOplusFreezePackageState(String packageName, int userId) {
        return mPackageManager.getApplicationHiddenSettingAsUser(packageName, UserHandle.of(userId))
                ? STATE_FROZEN : STATE_UNFROZEN;
    }

    public int oplusFreezePackage(String packageName, int userId, int freezeFlag, int flags, String callingPackage) {
        mPackageManager.setApplicationHiddenSettingAsUser(packageName, true, UserHandle.of(userId));
        return getOplusFreezePackageState(packageName, userId);
    }

    public int oplusUnFreezePackage(String packageName, int userId, int freezeFlag, int flags,
            String callingPackage) {
        mPackageManager.setApplicationHiddenSettingAsUser(packageName, false, UserHandle.of(userId));
        return getOplusFreezePackageState(packageName, userId);
    }

    public int setDataMoveFreezePackage(String packageName, boolean freeze, IBinder token) {
        throw new UnsupportedOperationException("no data-move freeze on this system");
    }

    public int getDataMoveFreezeState(String packageName) {
        throw new UnsupportedOperationException("no data-move freeze on this system");
    }

    /** Uninstalls the app; [observer] is told the system's return code once it is done. */
    public void deletePackage(String packageName, com.oplus.wrapper.content.pm.IPackageDeleteObserver observer,
            int flags) {
        new com.oplus.wrapper.content.pm.PackageManager(mPackageManager).deletePackage(packageName, observer, flags);
    }
}
