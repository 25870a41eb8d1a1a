package app.core.transfer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Subtitles of the storage-files preview items (keys "category#relative path"): the app's name for
 * an app-data folder, else the folder the item sits in.
 */
public class ClientIdInitializer {
    private ClientIdInitializer() {
    }

    public static String getSubtitle(Context context, String key) {
        // A key without '#' is taken whole as the path.
        int hash = key.indexOf('#');
        String path = hash >= 0 ? key.substring(hash + 1) : key;
        if (key.startsWith("appdata#")) {
            // For example, "appdata#Android/data/com.example.app" gives the package name
            // "com.example.app".
            String packageName = new File(path).getName();
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                return String.valueOf(pm.getApplicationLabel(info));
            } catch (PackageManager.NameNotFoundException e) {
                // For a package not installed here, the package name itself is the subtitle.
                return packageName;
            }
        }
        // For example, "image#DCIM/Camera/a.jpg" gives "DCIM/Camera"; a path with no folder is
        // returned as is.
        String parent = new File(path).getParent();
        return parent != null ? parent : path;
    }
}
