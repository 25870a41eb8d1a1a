package shared.core.clone.crypto.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of backed-up files, as the backup's conf file records them.
 */
public class Md5Utils {
    private Md5Utils() {
    }

    /** The file's MD5 in lower-case hex, or null when the file cannot be read. */
    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB chunks, so its size does not bound memory.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two zero-padded hex digits per byte, so byte 0x0a gives "0a" and the result is
                // always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // This is also null when MD5 is unavailable, so callers must handle null and not only
            // a mismatch.
            return null;
        }
    }
}
