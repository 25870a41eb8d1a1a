package com.ixlalor.backuprestore.compat.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.ixlalor.backuprestore.BackupRestoreApplication;
import com.oplus.backuprestore.common.utils.LogUtils;

/**
 * Reads and sets the image of one wallpaper slot (WallpaperManager.FLAG_SYSTEM or FLAG_LOCK) of
 * the current user.
 */
public final class WallpaperManagerCompat {
    private static final String TAG = "WallpaperManagerCompat";
    private static volatile WallpaperManagerCompat sInstance;

    private final WallpaperManager mWallpaperManager;

    private WallpaperManagerCompat() {
        mWallpaperManager = WallpaperManager.getInstance(BackupRestoreApplication.getAppContext());
    }

    public static WallpaperManagerCompat getInstance() {
        if (sInstance == null) {
            synchronized (WallpaperManagerCompat.class) {
                if (sInstance == null) {
                    sInstance = new WallpaperManagerCompat();
                }
            }
        }
        return sInstance;
    }

    /**
     * The image file of the slot, or null when the slot has no image of its own or it cannot be read.
     */
    public ParcelFileDescriptor getWallpaperFile(int which) {
        try {
            return mWallpaperManager.getWallpaperFile(which);
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "getWallpaperFile " + which + " failed: " + e);
            return null;
        }
    }

    /**
     * Sets the bitmap as the image of the slot; returns the new wallpaper id, or 0 when it failed.
     */
    public int setBitmap(Bitmap bitmap, int which) {
        try {
            return mWallpaperManager.setBitmap(bitmap, null, true, which);
        } catch (Exception e) {
            LogUtils.w(TAG, "setBitmap " + which + " failed: " + e);
            return 0;
        }
    }
}
