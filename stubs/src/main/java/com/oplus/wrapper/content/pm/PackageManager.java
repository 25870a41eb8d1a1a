// Stand-in for the vendor OS SDK's com.oplus.wrapper.content.pm.PackageManager: wraps
// android.content.pm.PackageManager.
package com.oplus.wrapper.content.pm;

public class PackageManager {
    private final android.content.pm.PackageManager mPackageManager;

    public PackageManager(android.content.pm.PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    /** Uninstalls the app; [observer] is told the system's return code once it is done. */
    public void deletePackage(String packageName, IPackageDeleteObserver observer, int flags) {
        mPackageManager.deletePackage(packageName, new android.content.pm.IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String name, int returnCode) {
                if (observer != null) {
                    observer.packageDeleted(name, returnCode);
                }
            }
        }, flags);
    }

    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        mPackageManager.setApplicationEnabledSetting(packageName, newState, flags);
    }
}
