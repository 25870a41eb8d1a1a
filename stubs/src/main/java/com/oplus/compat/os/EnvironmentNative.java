// Stand-in for the vendor OS SDK's EnvironmentNative (com.oplus.compat): a user's storage directories,
// handed on to android.os.Environment.
package com.oplus.compat.os;

import android.os.Environment;
import android.os.UserHandle;

import java.io.File;

public class EnvironmentNative {
    private EnvironmentNative() {
    }

    /** The storage directories of one user. */
    public static class UserEnvironment {
        private final int mUserId;

        public UserEnvironment(int userId) {
            mUserId = userId;
        }

        public File getExternalStorageDirectory() {
            if (mUserId == UserHandle.myUserId()) {
                return Environment.getExternalStorageDirectory();
            }
            return new Environment.UserEnvironment(mUserId).getExternalStorageDirectory();
        }
    }
}
