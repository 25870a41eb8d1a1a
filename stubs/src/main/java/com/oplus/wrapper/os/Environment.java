// Stand-in for the vendor OS SDK's com.oplus.wrapper.os.Environment: a user's storage directories,
// handed on to android.os.Environment.
package com.oplus.wrapper.os;

import java.io.File;

public class Environment {
    private Environment() {
    }

    /** The storage directories of one user. */
    public static class UserEnvironment {
        private final com.oplus.compat.os.EnvironmentNative.UserEnvironment mEnvironment;

        public UserEnvironment(int userId) {
            mEnvironment = new com.oplus.compat.os.EnvironmentNative.UserEnvironment(userId);
        }

        public File getExternalStorageDirectory() {
            return mEnvironment.getExternalStorageDirectory();
        }
    }
}
