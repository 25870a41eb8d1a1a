package com.oplus.foundation.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Icons and kinds of the things the lists show.
 */
object Utils {

    /**
     * The icon of [packageName] when it is installed; null otherwise (the caller shows the type's
     * icon).
     */
    @JvmStatic
    fun getAppIcon(context: Context, type: Int, packageName: String?): Drawable? =
        getVersionedAppIcon(context, packageName, 0, -1)

    /**
     * The icon of [packageName] when it is installed in [versionCode] or later (any version when
     * it is 0 or less); null when it is not.
     */
    @JvmStatic
    fun getVersionedAppIcon(context: Context, packageName: String?, versionCode: Int, userId: Int): Drawable? {
        // A null or empty package name gives null without a package manager lookup.
        if (packageName.isNullOrEmpty()) return null
        val pm = context.packageManager
        return try {
            val info: PackageInfo = pm.getPackageInfo(packageName, 0)
            // Below API 28 only the int versionCode exists; longVersionCode also carries the major
            // version in its upper bits.
            val installed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
            else @Suppress("DEPRECATION") info.versionCode.toLong()
            // E.g. a required 100 with 99 installed gives null; with a required 0, any installed
            // version gives its icon.
            if (versionCode > 0 && installed < versionCode) null
            else DrawableUtils.processIcon(info.applicationInfo?.loadIcon(pm))
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /** Whether the file is a photo or a video (a gallery file). */
    @JvmStatic
    fun isGalleryFile(path: String?): Boolean {
        // Lowercased so that "JPG" matches. A path without an extension gives "", no mime type and
        // false.
        val extension = path?.let { File(it).extension.lowercase() } ?: return false
        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: return false
        return mime.startsWith("image/") || mime.startsWith("video/")
    }
}
