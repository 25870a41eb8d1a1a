// Stand-in for the vendor OS SDK's com.oplus.wrapper.content.pm.PackageInstaller: wraps
// android.content.pm.PackageInstaller and its sessions.
package com.oplus.wrapper.content.pm;

import android.content.IntentSender;

import java.io.IOException;
import java.io.OutputStream;

public class PackageInstaller {
    private final android.content.pm.PackageInstaller mInstaller;

    public PackageInstaller(android.content.pm.PackageInstaller installer) {
        mInstaller = installer;
    }

    public int createSession(android.content.pm.PackageInstaller.SessionParams params) throws IOException {
        return mInstaller.createSession(params);
    }

    public android.content.pm.PackageInstaller.Session openSession(int sessionId) throws IOException {
        return mInstaller.openSession(sessionId);
    }

    public void abandonSession(int sessionId) {
        mInstaller.abandonSession(sessionId);
    }

    /** Wraps an open install session. */
    public static class Session {
        private final android.content.pm.PackageInstaller.Session mSession;

        public Session(android.content.pm.PackageInstaller.Session session) {
            mSession = session;
        }

        public OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
            return mSession.openWrite(name, offsetBytes, lengthBytes);
        }

        public void commit(IntentSender statusReceiver) {
            mSession.commit(statusReceiver);
        }
    }
}
