// Stand-in for the vendor OS SDK's com.oplus.wrapper.content.pm.IPackageDeleteObserver: told the
// result of an uninstall.
package com.oplus.wrapper.content.pm;

public interface IPackageDeleteObserver {
    void packageDeleted(String packageName, int returnCode);
}
