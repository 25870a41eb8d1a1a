// Stand-in for the vendor OS SDK's FileUtilsNative (com.oplus.compat): file modes and owners, handed on
// to android.os.FileUtils.
package com.oplus.compat.os;

import android.os.FileUtils;

public class FileUtilsNative {
    private FileUtilsNative() {
    }

    /** Sets the mode, then the owner when uid and gid are not negative; 0 on success, else errno. */
    public static int setPermissions(String path, int mode, int uid, int gid) {
        return FileUtils.setPermissions(path, mode, uid, gid);
    }
}
