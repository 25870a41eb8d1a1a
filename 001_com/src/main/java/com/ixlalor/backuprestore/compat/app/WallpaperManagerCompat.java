package com.ixlalor.backuprestore.compat.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.ixlalor.backuprestore.BackupRestoreApplication;
import com.oplus.backuprestore.common.utils.LogUtils;

import java.io.IOException;

/**
 * Reads and sets the wallpaper image of one slot (WallpaperManager.FLAG_SYSTEM or FLAG_LOCK).
 */
public class WallpaperManagerCompat {
    private static final String TAG = "WallpaperManagerCompat";
    private static volatile WallpaperManagerCompat sInstance;

    private final WallpaperManager mWallpaperManager;

    private WallpaperManagerCompat(WallpaperManager wallpaperManager) {
        mWallpaperManager = wallpaperManager;
    }

    public static WallpaperManagerCompat getInstance() {
        // Double-checked locking. sInstance is volatile so other threads see it only once it is
        // fully built.
        if (sInstance == null) {
            synchronized (WallpaperManagerCompat.class) {
                if (sInstance == null) {
                    sInstance = new WallpaperManagerCompat(
                            WallpaperManager.getInstance(BackupRestoreApplication.getAppContext()));
                }
            }
        }
        return sInstance;
    }

    /**
     * The image file of the slot, or null when the slot has none of its own (or it can't be read).
     */
    public ParcelFileDescriptor getWallpaperFile(int which) {
        try {
            return mWallpaperManager.getWallpaperFile(which);
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "getWallpaperFile failed, which = " + which + ", " + e);
            return null;
        }
    }

    /**
     * Sets [bitmap] as the image of the slot; the id of the new wallpaper, or 0 on failure.
     */
    public int setBitmap(Bitmap bitmap, int which) {
        try {
            // A null crop hint uses the whole bitmap. true allows the image to be backed up.
            return mWallpaperManager.setBitmap(bitmap, null, true, which);
        } catch (IOException | RuntimeException e) {
            LogUtils.w(TAG, "setBitmap failed, which = " + which + ", " + e);
            return 0;
        }
    }
}
