package com.ixlalor.backuprestore;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The wallpaper service of the app's host (robolectric.properties): Robolectric's own shadow of
 * WallpaperManager names the API 36 class WallpaperDescription, which SDK 35 lacks, so each
 * wallpaper call would fail with NoClassDefFoundError. This one is a phone with a plain image
 * wallpaper whose file it does not give out; setting a wallpaper succeeds.
 */
@Implements(WallpaperManager.class)
public class PlainWallpaperManager {
    /**
     * Each of these overrides replaces a Robolectric shadow method that would fail on SDK 35.
     */
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        // A null WallpaperInfo means the current wallpaper is a static image, not a live one.
        return null;
    }

    @Implementation
    protected ParcelFileDescriptor getWallpaperFile(int which) {
        // Returning null means the wallpaper file is never handed out.
        return null;
    }

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        // A nonzero return value means the wallpaper was set.
        return 1;
    }
}
