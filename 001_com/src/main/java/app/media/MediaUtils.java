/*
 * Maps audio files to MediaStore content URIs and content URIs back to file paths. findAudioUri
 * picks the internal or external audio table from the file's path. When no row matches but the
 * file exists, it starts a SingleMediaScanner and blocks until onScanCompleted hands over a URI
 * through a volatile field and a one-count latch. findAudioUriByPath searches only the external
 * table by full path, and getRealPathFromUri reads the data column or falls back to the URI's
 * path.
 */
package app.media;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.common.utils.StreamUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class MediaUtils {
    public static final String TAG = "SysUtil";
    /**
     * Returns null for a null file, when no row matches and the file is missing, and when the scan
     * yields no URI.
     */
    public static Uri findAudioUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        String filePath = file.getAbsolutePath();
        LogUtils.d(TAG, "getAudioContentUri filePath = " + filePath);
        // A plain string-prefix test: a path under /system counts as a system ring, while one
        // under the external storage root does not.
        boolean isSystemRings = !filePath.startsWith(Environment.getExternalStorageDirectory().toString());
        if (isSystemRings) {
            LogUtils.i(TAG, "is oneplus rings");
        } else {
            LogUtils.i(TAG, "is third party rings");
        }
        Cursor cursor;
        // Internal rows are matched by display name only, so the first row with that file name
        // wins; external rows are matched by the full path.
        if (isSystemRings) {
            String fileName = file.getName();
            LogUtils.d(TAG, "fileName: " + fileName);
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DISPLAY_NAME + "=? ",
                    new String[]{fileName}, null);
        } else {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=? ",
                    new String[]{filePath}, null);
        }

        int id;
        if (cursor != null && cursor.moveToFirst()) {
            id = com.oplus.backuprestore.common.extension.CursorExtensions.getInt(cursor, MediaStore.Audio.Media._ID);
            cursor.close();
            Uri baseUri = isSystemRings ? MediaStore.Audio.Media.INTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        // Reached when the query gave no cursor or no row.
        StreamUtils.closeQuietly(cursor);
        // The scan is tried only for a file that exists; otherwise the method returns null.
        if (file.exists()) {
            SingleMediaScanner scanner = new SingleMediaScanner(context, file);
            // Wait for the asynchronous scan to report its uri
            try {
                // The scan reports back on another thread; scannedUri is read once it has done so.
                scanner.scanDone.await();
            } catch (InterruptedException e) {
                // After an interruption scannedUri is still read and may be null, which gives a
                // null result.
                LogUtils.w(TAG, "getAudioContentUri, exception: " + e.getMessage());
            }
            LogUtils.d(TAG, "SingleMediaScanner returns uri =" + scanner.scannedUri);
            Uri scannedUri = scanner.scannedUri;
            if (scannedUri != null) {
                // Maps the internal files table onto the audio table, e.g.
                // .../media/internal/file/7 becomes .../media/internal/audio/media/7; URIs without
                // that segment pass through unchanged.
                String uriString = scannedUri.toString().replace("media/internal/file", "media/internal/audio/media");
                LogUtils.d(TAG, "SingleMediaScanner final uri =" + uriString);
                return Uri.parse(uriString);
            }
        }
        return null;
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String res = null;
        // Try-with-resources closes the cursor; any exception is logged and the path found so far,
        // possibly null, is returned.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            } else {
                res = uri.getPath();
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "getRealPathFromURI, exception: " + e.getMessage());
        }
        LogUtils.v(TAG, "getRealPathFromURI = " + res);
        return res;
    }

    public static Uri findAudioUriByPath(Context context, String path) {
        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] whereArgs = new String[]{new File(path).getAbsolutePath()};
        Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Only the external audio table is searched, with a null projection, so all columns come
        // back.
        Cursor cursor = context.getContentResolver().query(baseUri, null, where, whereArgs, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        // The first column of the first row is taken as the id; on an empty cursor moveToFirst
        // leaves it past the end, and -1 marks no match.
        int ringid = !cursor.isAfterLast() ? cursor.getInt(0) : -1;
        cursor.close();
        if (ringid == -1) {
            return null;
        }
        return Uri.withAppendedPath(baseUri, String.valueOf(ringid));
    }

    public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        public MediaScannerConnection connection;
        public File file;
        public volatile Uri scannedUri;
        private final CountDownLatch scanDone = new CountDownLatch(1);

        /**
         * Connects at once; the scan itself starts only in onMediaScannerConnected.
         */
        public SingleMediaScanner(Context context, File f) {
            file = f;
            connection = new MediaScannerConnection(context.getApplicationContext(), this);
            connection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Every file is scanned with MIME type audio/ogg whatever its extension.
            connection.scanFile(file.getAbsolutePath(), "audio/ogg");
            LogUtils.d(TAG, "SingleMediaScanner onMediaScannerConnected");
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            connection.disconnect();
            // scannedUri is set before countDown so the thread waiting on scanDone sees it once
            // await returns.
            scannedUri = uri;
            scanDone.countDown();
            LogUtils.d(TAG, "SingleMediaScanner onScanCompleted path =" + path + ", uri =" + uri);
        }
    }
}
