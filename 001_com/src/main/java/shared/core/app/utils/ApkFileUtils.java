package shared.core.app.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies an app's APK files into the backup.
 */
public class ApkFileUtils {
    private ApkFileUtils() {
    }

    /** Copies the file srcPath to destPath through streams, replacing destPath. */
    public static void copyFile(String srcPath, String destPath) throws IOException {
        File dest = new File(destPath);
        // Parent folders are created first, since Files.copy does not create them.
        com.oplus.backup.sdk.v2.utils.FileUtils.createParentFolder(dest);
        // A missing source throws NoSuchFileException; an existing destination is overwritten.
        Files.copy(new File(srcPath).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Copies the file srcPath to destPath through a file channel, replacing destPath. */
    public static void nioTransferCopy(String srcPath, String destPath) throws IOException {
        com.oplus.backup.sdk.v2.utils.FileUtils.nioTransferCopy(new File(srcPath), new File(destPath));
    }
}
