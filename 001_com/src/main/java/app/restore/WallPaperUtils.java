/*
 * Copies the home-screen and lock-screen wallpapers into files in a backup directory, and later
 * sets them back from those files. doBackup calls copyWallpaperToFile once per slot, and it
 * streams that slot's image file into the directory. When the home screen shows the built-in live
 * wallpaper component, it saves that component's image instead, read through a content URI, as a
 * PNG. A type file next to the home image holds 2 for that live wallpaper, or 1 when no live
 * wallpaper is set. doRestore reads each saved file, decodes it and sets it on the matching slot,
 * so both sides depend on the shared file names.
 */
package app.restore;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.io.FileWriteStream;

import com.ixlalor.backuprestore.compat.app.WallpaperManagerCompat;
import com.oplus.backuprestore.common.utils.LogUtils;
import com.oplus.backuprestore.common.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

public class WallPaperUtils {
    public static final String TAG = "WallPaperUtils";
    /**
     * Codes for copyWallpaperToFile: 0 copies the home-screen wallpaper, 1 the lock-screen one,
     * and any other value copies nothing.
     */
    public static final int TYPE_SCREEN_LOCK_PAPER = 1;
    public static final int TYPE_WALL_PAPER = 0;
    /**
     * Names of the files inside the backup directory; backup writes these exact names and restore
     * reads them, so renaming one breaks restore of existing backups.
     */
    public static final String WALL_PAPER_FILE_NAME = "op_wall_paper";
    public static final String SCREEN_LOCK_FILE_NAME = "op_screen_lock_paper";
    public static final String WALL_PAPER_TYPE_FILE_NAME = "op_wall_paper_type";
    public static final int WALL_PAPER_SLOT = WallpaperManager.FLAG_SYSTEM;
    public static final int SCREEN_LOCK_SLOT = WallpaperManager.FLAG_LOCK;
    /**
     * A leading dot in the class part is expanded with the package name, so this equals the
     * ComponentName built explicitly in copyWallpaperToFile; requireNonNull makes class loading
     * fail if the string cannot be parsed.
     */
    public static final ComponentName LIVE_WALLPAPER_COMPONENT = Objects.requireNonNull(ComponentName.unflattenFromString("com.ixlalor.wallpaper/.LiveWallpaper"));
    /**
     * The URI authority is the live wallpaper's package name; loadLiveWallpaperBitmap opens this
     * URI to get its current image.
     */
    public static final Uri LIVE_WALLPAPER_URI = Uri.parse("content://" + LIVE_WALLPAPER_COMPONENT.getPackageName() + "/image/wallpaper");

    /**
     * Writes one slot's image into fileDirPath, choosing the source by type; failures in the copy
     * loop are logged and can leave the target file empty or partly written.
     */
    public static void copyWallpaperToFile(Context context, String fileDirPath, int wallPaperType) {
        String wallpaperSavedPath;
        String savedWallPaperTypePath;
        ParcelFileDescriptor wallPaperFileDescriptor;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        File fileDir = new File(fileDirPath);
        // The directory is created before the null check and for any type, so it exists even when
        // nothing is copied; the mkdirs result is not checked.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        if (wallpaperManager == null) {
            return;
        }
        if (wallPaperType == 0) {
            LogUtils.d(TAG, "getWallpaperFile TYPE_WALL_PAPER");
            wallpaperSavedPath = fileDirPath + File.separator + WALL_PAPER_FILE_NAME;
            savedWallPaperTypePath = fileDirPath + File.separator + WALL_PAPER_TYPE_FILE_NAME;
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
            if (wallpaperInfo != null) {
                ComponentName component = wallpaperInfo.getComponent();
                // For the built-in live wallpaper the type file gets 2 and its image is saved as a
                // PNG; both paths return here, so the system slot file is not copied, and if the
                // image cannot be loaded only the type file remains.
                if (component.equals(LIVE_WALLPAPER_COMPONENT)) {
                    LogUtils.i(TAG, "wallpaperInfo is not null, live wall paper, " + component.toString());
                    writeWallpaperType(savedWallPaperTypePath, 2);
                    Bitmap wallpaperBitmap = loadLiveWallpaperBitmap(context);
                    if (wallpaperBitmap != null) {
                        LogUtils.i(TAG, "live wall paper bitmap = " + wallpaperBitmap.toString());
                        saveBitmap(wallpaperBitmap, wallpaperSavedPath);
                        return;
                    }
                    return;
                }
            } else {
                // Only a null WallpaperInfo writes type 1; a different live wallpaper component
                // writes no type file but still falls through to copy the system slot file.
                LogUtils.i(TAG, "wallpaperInfo is null, static img");
                writeWallpaperType(savedWallPaperTypePath, 1);
            }
            wallPaperFileDescriptor = WallpaperManagerCompat.getInstance().getWallpaperFile(WALL_PAPER_SLOT);
        } else if (wallPaperType == 1) {
            LogUtils.d(TAG, "getWallpaperFile TYPE_SCREEN_LOCK_PAPER");
            wallPaperFileDescriptor = WallpaperManagerCompat.getInstance().getWallpaperFile(SCREEN_LOCK_SLOT);
            // When the lock slot has no file of its own, the home slot file is used instead, but
            // only if a live wallpaper other than the built-in one is set; with none, or the
            // built-in one, nothing is copied.
            if (wallPaperFileDescriptor == null) {
                WallpaperInfo wallpaperInfo2 = wallpaperManager.getWallpaperInfo();
                if (wallpaperInfo2 == null) {
                    wallPaperFileDescriptor = null;
                } else if (!wallpaperInfo2.getComponent().equals(new ComponentName("com.ixlalor.wallpaper", "com.ixlalor.wallpaper.LiveWallpaper"))) {
                    wallPaperFileDescriptor = WallpaperManagerCompat.getInstance().getWallpaperFile(WALL_PAPER_SLOT);
                }
            }
            wallpaperSavedPath = fileDirPath + File.separator + SCREEN_LOCK_FILE_NAME;
        } else {
            wallpaperSavedPath = null;
            wallPaperFileDescriptor = null;
        }

        if (wallPaperFileDescriptor == null) {
            LogUtils.w(TAG, "getWallpaperFile null");
            return;
        }

        LogUtils.debugPath(TAG, "paperPath = " + wallpaperSavedPath);
        FileWriteStream outStream = null;
        InputStream inputStream = null;
        try {
            // An existing file is deleted and recreated so no bytes from an older, longer backup
            // remain after the new data.
            File outFile = new File(wallpaperSavedPath);
            if (outFile.exists()) {
                outFile.delete();
            }
            outFile.createNewFile();
            inputStream = new FileInputStream(wallPaperFileDescriptor.getFileDescriptor());
            outStream = new FileWriteStream(outFile);
            // Copies in 1024-byte chunks until read returns a non-positive count (-1 at end of
            // file), then flushes; returning inside try still runs the finally block that closes
            // all three resources.
            byte[] bytes = new byte[1024];
            while (true) {
                int length = inputStream.read(bytes);
                if (length > 0) {
                    outStream.write(bytes, 0, length);
                } else {
                    outStream.flush();
                    return;
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "backupPapers, exception = " + e.getMessage());
        } finally {
            StreamUtils.closeQuietly(outStream, inputStream, wallPaperFileDescriptor);
        }
    }

    /**
     * An empty array, which readFileBytes returns when reading fails at once, gives null without
     * calling the decoder; BitmapFactory also returns null for bytes it cannot decode.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        return data.length != 0 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    /**
     * Home wallpaper first, then lock screen; the two steps write separate files and neither reads
     * what the other wrote.
     */
    public static void doBackup(Context context, String path) {
        LogUtils.d(TAG, "doBackup path = " + path);
        backupWallPaper(context, path);
        backupScreenLockPaper(context, path);
    }

    /**
     * Restores home then lock; each step leaves its slot unchanged when its file is missing or
     * does not decode.
     */
    public static void doRestore(Context context, String path) {
        LogUtils.d(TAG, "doRestore path = " + path);
        restoreWallPaper(context, path);
        restoreScreenLockPaper(context, path);
    }

    public static void backupScreenLockPaper(Context context, String path) {
        copyWallpaperToFile(context, path, 1);
    }

    public static void restoreScreenLockPaper(Context context, String fileDirPath) {
        File screenLockFile = new File(fileDirPath + File.separator + SCREEN_LOCK_FILE_NAME);
        if (!screenLockFile.exists()) {
            LogUtils.w(TAG, "screenLockFile NOT exist");
            return;
        }
        Bitmap bitmap = decodeBitmap(readFileBytes(screenLockFile));
        if (bitmap != null) {
            WallpaperManagerCompat.getInstance().setBitmap(bitmap, SCREEN_LOCK_SLOT);
        }
    }

    public static void backupWallPaper(Context context, String path) {
        copyWallpaperToFile(context, path, 0);
    }

    public static void restoreWallPaper(Context context, String fileDirPath) {
        // The live flag is only logged; both kinds of backup are restored the same way, as a
        // bitmap set on the home slot.
        LogUtils.v(TAG, "doWallPaperRestore isLiveWallPaper = " + isLiveWallpaperRestore(fileDirPath));
        File wallPaperFile = new File(fileDirPath + File.separator + WALL_PAPER_FILE_NAME);
        if (!wallPaperFile.exists()) {
            LogUtils.w(TAG, "wallPaperFile NOT exist");
            return;
        }
        Bitmap bitmap = decodeBitmap(readFileBytes(wallPaperFile));
        if (bitmap != null) {
            WallpaperManagerCompat.getInstance().setBitmap(bitmap, WALL_PAPER_SLOT);
        }
    }

    /**
     * Returns null if opening the URI throws IOException or its data is not a decodable image;
     * try-with-resources closes the stream.
     */
    public static Bitmap loadLiveWallpaperBitmap(Context context) {
        Bitmap bitmap = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(LIVE_WALLPAPER_URI)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            LogUtils.d(TAG, "getOnePlusLiveWallpaperBitmap# error loading wallpaper image, error: " + e);
        }
        return bitmap;
    }

    /**
     * Sums the stat sizes of the current home and lock slot files, counting a missing slot as 0,
     * for example 2,000,000 plus 500,000 bytes gives 2,500,000; the live wallpaper PNG and the
     * lock fallback are not counted.
     */
    public static long getWallpaperFileSize(Context context) {
        ParcelFileDescriptor wallPaperFileDescriptor = WallpaperManagerCompat.getInstance().getWallpaperFile(WALL_PAPER_SLOT);
        ParcelFileDescriptor screenLockPaperFileDescriptor = WallpaperManagerCompat.getInstance().getWallpaperFile(SCREEN_LOCK_SLOT);
        long bakSize = 0L;
        if (wallPaperFileDescriptor != null) {
            LogUtils.v(TAG, "wallPaperFile size = " + wallPaperFileDescriptor.getStatSize());
            bakSize =  wallPaperFileDescriptor.getStatSize();
        }
        if (screenLockPaperFileDescriptor != null) {
            LogUtils.v(TAG, "screenLockPaperFile size = " + screenLockPaperFileDescriptor.getStatSize());
            bakSize += screenLockPaperFileDescriptor.getStatSize();
        }
        StreamUtils.closeQuietly(wallPaperFileDescriptor, screenLockPaperFileDescriptor);
        return bakSize;
    }

    /**
     * True only when the type file exists and its first line, trimmed, is exactly 2; a missing or
     * empty file, a read error or any other value gives false, while a line reading " 2 " gives
     * true.
     */
    public static boolean isLiveWallpaperRestore(String fileDirPath) {
        boolean isLiveWallPaper = false;
        File savedWallPaperTypeFile = new File(fileDirPath + File.separator + WALL_PAPER_TYPE_FILE_NAME);
        if (savedWallPaperTypeFile.exists()) {
            ArrayList<String> result = new ArrayList<>();
            FileInputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            BufferedReader reader = null;
            try {
                try {
                    inputStream = new FileInputStream(savedWallPaperTypeFile);
                    inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                    reader = new BufferedReader(inputStreamReader);
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        result.add(line.trim());
                    }
                } catch (Exception e) {
                    LogUtils.w(TAG, "isRestoreLiveWallPaper, e = " + e.getMessage());
                }
                StreamUtils.closeQuietly(reader, inputStreamReader, inputStream);
                // The type file's first line is 2 for a live wallpaper and 1 for a static image
                if (result.size() > 0) {
                    isLiveWallPaper = result.get(0).equals(String.valueOf(2));
                }
            } catch (Throwable th) {
                StreamUtils.closeQuietly(reader, inputStreamReader, inputStream);
                throw th;
            }
        }
        return isLiveWallPaper;
    }

    /**
     * Reads the whole file into memory, pre-sizing the buffer to the file length; a missing or
     * unreadable file is logged and yields the bytes read so far, often none, which decodeBitmap
     * turns into null.
     */
    public static byte[] readFileBytes(File file) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream inputStream = null;
        try {
            try {
                inputStream = new BufferedInputStream(new FileInputStream(file));
                byte[] dataArr = new byte[1024];
                while (true) {
                    int length = inputStream.read(dataArr, 0, 1024);
                    if (-1 != length) {
                        bos.write(dataArr, 0, length);
                    } else {
                        StreamUtils.closeQuietly(inputStream, bos);
                        return bos.toByteArray();
                    }
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "readFileToByteArray. e = " + e.getMessage());
                StreamUtils.closeQuietly(inputStream, bos);
                return bos.toByteArray();
            }
        } catch (Throwable th) {
            StreamUtils.closeQuietly(inputStream, bos);
            throw th;
        }
    }

    /**
     * Writes the bitmap as PNG, where the quality value is ignored for this lossless format, and
     * returns null only for a null bitmap; a failure is just logged, so a returned file may be
     * empty or partial.
     */
    public static File saveBitmap(Bitmap bitmap, String path) {
        File bitmapFile;
        FileWriteStream outputStream = null;
        if (bitmap == null) {
            bitmapFile = null;
        } else {
            bitmapFile = new File(path);
            try {
                if (bitmapFile.exists()) {
                    bitmapFile.delete();
                }
                bitmapFile.createNewFile();
                outputStream = new FileWriteStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            } catch (Exception e) {
                LogUtils.w(TAG, "saveBitmap fail. e = " + e.getMessage());
            } finally {
                StreamUtils.closeQuietly(outputStream);
            }
        }
        if (bitmapFile != null) {
            LogUtils.debugPath(TAG, "saveBitmap to file = " + bitmapFile.getAbsolutePath());
        }
        return bitmapFile;
    }

    /**
     * Replaces typeFile with the type as decimal text and no newline, so 2 becomes the single line
     * "2" that isLiveWallpaperRestore reads; the text reaches disk only when closing the writer
     * flushes its buffer.
     */
    public static void writeWallpaperType(String typeFile, int type) {
        File file = new File(typeFile);
        BufferedWriter writer = null;
        try {
            try {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                writer = new BufferedWriter(new OutputStreamWriter(new FileWriteStream(file, false), StandardCharsets.UTF_8));
                writer.write("" + type);
            } catch (Exception e) {
                LogUtils.w(TAG, "writeToWallpaperType, e = " + e.getMessage());
            }
        } finally {
            StreamUtils.closeQuietly(writer);
        }
    }
}
