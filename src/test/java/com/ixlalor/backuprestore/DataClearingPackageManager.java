package com.ixlalor.backuprestore;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.IOException;

/**
 * The package manager of the app's host (robolectric.properties): clearing an app's data, which
 * Robolectric only records, also empties the app's data folder and tells the observer, as the
 * system does; the app waits for that answer.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class DataClearingPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
        // Calling super keeps Robolectric's record of the call.
        super.clearApplicationUserData(packageName, observer);
        boolean cleared;
        try {
            // cleanDirectory empties the data folder but keeps the folder itself.
            FileUtils.cleanDirectory(new File(RuntimeEnvironment.getApplication().getPackageManager()
                    .getApplicationInfo(packageName, 0).dataDir));
            cleared = true;
        } catch (PackageManager.NameNotFoundException | IOException | IllegalArgumentException e) {
            // An unknown package or an unusable folder is reported as false instead of being
            // thrown.
            cleared = false;
        }
        // The observer gets an answer whether or not the clear worked, so an app waiting on it
        // never hangs.
        if (observer != null) {
            try {
                observer.onRemoveCompleted(packageName, cleared);
            } catch (RemoteException e) {
                // Turns the checked RemoteException into an unchecked one.
                throw e.rethrowFromSystemServer();
            }
        }
    }
}
