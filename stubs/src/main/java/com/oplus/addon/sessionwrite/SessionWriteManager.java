// Stand-in for the vendor OS add-on SDK's com.oplus.addon.sessionwrite.SessionWriteManager: a folder where received
// packages are kept until they are installed, and writing such a file into an install session, handed on to the
// app's own no-backup files folder and android.content.pm.PackageInstaller.Session.
package com.oplus.addon.sessionwrite;

import android.content.Context;
import android.content.pm.PackageInstaller;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SessionWriteManager {
    private static final String SESSION_DIR = "session";
    private static volatile SessionWriteManager sInstance;

    private final Context mContext;

    private SessionWriteManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SessionWriteManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SessionWriteManager.class) {
                if (sInstance == null) {
                    sInstance = new SessionWriteManager(context);
                }
            }
        }
        return sInstance;
    }

    /** Sessions can be written whenever the folder exists or can be made. */
    public boolean isSupportSession() {
        File dir = getSessionDir();
        return dir.isDirectory() || dir.mkdirs();
    }

    public File getSessionDir() {
        return new File(mContext.getNoBackupFilesDir(), SESSION_DIR);
    }

    /** Copies [lengthBytes] bytes of [fd] into the session's entry [name], starting at [offsetBytes]. */
    public void writeToSession(PackageInstaller.Session session, String name, long offsetBytes, long lengthBytes,
            ParcelFileDescriptor fd) throws IOException {
        try (OutputStream out = session.openWrite(name, offsetBytes, lengthBytes);
             InputStream in = new FileInputStream(fd.getFileDescriptor())) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            session.fsync(out);
        }
    }

    public boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** Lets the installer read the file. */
    public boolean chmodFile(File file) {
        return file.setReadable(true, false);
    }
}
