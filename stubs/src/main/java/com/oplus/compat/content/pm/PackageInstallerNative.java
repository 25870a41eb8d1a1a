// Stand-in for the vendor OS SDK's PackageInstallerNative (com.oplus.compat): install sessions, handed on
// to android.content.pm.PackageInstaller.
package com.oplus.compat.content.pm;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import java.io.IOException;

public class PackageInstallerNative {
    private PackageInstallerNative() {
    }

    public static int createSession(Context context, PackageInstaller.SessionParams params) throws IOException {
        return installer(context).createSession(params);
    }

    public static PackageInstaller.Session openSession(Context context, int sessionId) throws IOException {
        return installer(context).openSession(sessionId);
    }

    public static void abandon(Context context, int sessionId) {
        installer(context).abandonSession(sessionId);
    }

    private static PackageInstaller installer(Context context) {
        return context.getPackageManager().getPackageInstaller();
    }

    /** Committing a written session. */
    public static class Commit {
        private Commit() {
        }

        /** Hands the session to the system to install; [statusReceiver] gets the result. */
        public static void commit(PackageInstaller.Session session, IntentSender statusReceiver) {
            session.commit(statusReceiver);
        }
    }
}
