/*
 * Callback receiving a package name and an integer result code after a package deletion.
 */
package app.compat.pm;

import android.os.Build;

import androidx.annotation.RequiresApi;

public interface PackageDeletedListener {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void packageDeleted(String packageName, int returnCode);
}
