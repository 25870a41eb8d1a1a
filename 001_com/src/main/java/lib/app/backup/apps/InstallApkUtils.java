/*
 * Installs one app from a base APK and its splits. It creates an installer session for the package
 * and registers a receiver on an action unique to that session. It then streams each file into the
 * session, commits it with a broadcast back to that receiver, and blocks for up to five minutes
 * for the final status. The receiver is unregistered whatever the outcome.
 */
package lib.app.backup.apps;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import com.oplus.backuprestore.common.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Installs an app from several APK files (a base APK and its splits) in one installer session.
 */
public class InstallApkUtils {
    private static final String TAG = "InstallApkUtils";
    /**
     * The session id is appended, so each install listens only for its own session's result
     * broadcast.
     */
    private static final String ACTION_INSTALL_RESULT = "com.ixlalor.backuprestore.ACTION_SESSION_INSTALLED.";
    private static final long INSTALL_TIMEOUT_MINUTES = 5;

    private InstallApkUtils() {
    }

    /**
     * Writes the files into a session, commits it and waits for the installer's result:
     * PackageInstaller.STATUS_SUCCESS (0) or a failure status.
     */
    public static int installApkBySession(Context context, PackageManager packageManager, List<File> apkFiles,
            String packageName) {
        PackageInstaller installer = packageManager.getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);
        // With capacity 1 the first final status is kept; later offers fail without blocking the
        // receiver.
        BlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                // Pending user action is not a final status, so it is skipped and the wait
                // continues until a final status arrives or the timeout ends.
                if (status != PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    result.offer(status);
                }
            }
        };
        try {
            int sessionId = installer.createSession(params);
            String action = ACTION_INSTALL_RESULT + sessionId;
            // Registered before the commit so that a fast result is not missed.
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                for (File apk : apkFiles) {
                    try (InputStream in = new FileInputStream(apk);
                         OutputStream out = session.openWrite(apk.getName(), 0, apk.length())) {
                        byte[] buffer = new byte[65536];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        session.fsync(out);
                    }
                }
                Intent callback = new Intent(action).setPackage(context.getPackageName());
                // Using the session id as the request code keeps each session's PendingIntent
                // separate. It is mutable so the installer can add the status extras.
                session.commit(PendingIntent.getBroadcast(context, sessionId, callback,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
            // Blocks the calling thread; no status within five minutes counts as a failure.
            Integer status = result.poll(INSTALL_TIMEOUT_MINUTES, TimeUnit.MINUTES);
            return status == null ? PackageInstaller.STATUS_FAILURE : status;
        } catch (IOException | InterruptedException | RuntimeException e) {
            Logger.w(TAG, "installApkBySession " + packageName + ": " + e.getMessage());
            return PackageInstaller.STATUS_FAILURE;
        } finally {
            try {
                // This throws when createSession failed before the receiver was registered, hence
                // the catch.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.d(TAG, "receiver was not registered");
            }
        }
    }
}
