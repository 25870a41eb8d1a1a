package utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.oplus.backuprestore.common.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the cloud import: the contacts file (the account's contacts as vCards, read by the
 * contacts restore) and the downloaded photos, which go to the pictures folder (screenshots to
 * its Screenshots folder) and are handed to the media scanner.
 */
public class FileUtils {
    private static final String TAG = "ICloudFileUtils";
    private static final String CONTACTS_FILE = "icloud_contacts.vcf";
    private static final int MEDIA_TYPE_SCREENSHOT = 1;

    public static File getContactsFile(Context context) {
        return new File(context.getFilesDir(), CONTACTS_FILE);
    }

    public static long getContactsFileSize(Context context) {
        return getContactsFile(context).length();
    }

    public static void writeContacts(Context context, String vCards) {
        // Replaces the previous contents each time; a null vCards leaves the file empty.
        try (OutputStream out = new FileOutputStream(getContactsFile(context))) {
            out.write((vCards == null ? "" : vCards).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.w(TAG, "writeContacts failed: " + e);
        }
    }

    /**
     * Writes one photo's content under [fileName] with the extension its content shows (another
     * photo already there adds the id to the name). A download shorter than [fileSize] is removed
     * and gives null.
     */
    public static File savePhoto(int mediaType, String id, String fileName, long fileSize, InputStream in)
            throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (mediaType == MEDIA_TYPE_SCREENSHOT) {
            dir = new File(dir, Environment.DIRECTORY_SCREENSHOTS);
        }
        // isDirectory is checked first because mkdirs returns false for a folder that already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // guessContentTypeFromStream needs mark and reset. With buffering, the bytes it peeks at
        // are still written to the file.
        InputStream buffered = new BufferedInputStream(in);
        String mimeType = URLConnection.guessContentTypeFromStream(buffered);
        // Example: "image/png" gives ".png" and "image/jpeg" gives ".jpeg". An unrecognised
        // content gives ".jpg".
        String extension = "." + (mimeType != null ? mimeType.substring(mimeType.indexOf('/') + 1) : "jpg");
        File file = new File(dir, fileName + extension);
        if (!file.createNewFile()) {
            // Taken (two downloads may finish at once): the id makes the name unique.
            file = new File(dir, fileName + "_" + id + extension);
        }
        long written = 0L;
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = buffered.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                written += n;
            }
        } catch (IOException e) {
            // A failed write leaves no partial file, and the exception still reaches the caller.
            file.delete();
            throw e;
        }
        // Only a short download is rejected. A fileSize of 0 accepts any length, and extra bytes
        // are kept.
        if (written < fileSize) {
            Logger.w(TAG, "savePhoto: incomplete " + written + "/" + fileSize);
            file.delete();
            return null;
        }
        return file;
    }

    public static void scanMediaFiles(Context context, List<File> files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            if (file.exists()) {
                paths.add(file.getAbsolutePath());
            }
        }
        // Files gone by now are left out. No scan starts when none remain, and no callback reports
        // completion.
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
        }
    }
}
