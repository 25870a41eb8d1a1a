package compatfactory

import android.os.Build
import com.oplus.backuprestore.compat.media.IMediaFileCompat
import com.oplus.backuprestore.compat.media.IMediaFileScanCompat
import com.oplus.backuprestore.compat.media.MediaFileCompatV113
import com.oplus.backuprestore.compat.media.MediaFileCompatVL
import com.oplus.backuprestore.compat.media.MediaFileCompatVQ
import com.oplus.backuprestore.compat.media.MediaFileCompatVR
import com.oplus.backuprestore.compat.media.MediaFileScanCompatV113
import com.oplus.backuprestore.compat.media.MediaFileScanCompatV161
import com.oplus.backuprestore.compat.media.MediaFileScanCompatVL
import com.oplus.backuprestore.compat.os.OSVersionCompat

/** Android level of the vendor OS 16 releases (Android 16). */
private const val SDK_OS_16 = 36

/**
 * The media file type implementation: the vendor OS's media file table, else the platform's by
 * Android level.
 */
fun createMediaFileCompat(): IMediaFileCompat = when {
    // Checked first, so on the vendor OS its table is used whatever the Android level.
    OSVersionCompat.getInstance().isOsVersion11_3() -> MediaFileCompatV113()
    // Highest level first: R and later also pass the Q test, so reordering would pick the wrong
    // type.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> MediaFileCompatVR()
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> MediaFileCompatVQ()
    else -> MediaFileCompatVL()
}

/**
 * The media scan implementation: on the vendor OS a scan broadcast per storage root (every
 * volume's root from OS 16), elsewhere the app's own paged scanner.
 */
fun createMediaFileScanCompat(): IMediaFileScanCompat {
    val osVersion = OSVersionCompat.getInstance()
    return when {
        // Both conditions are needed; Android 16 without the vendor OS falls through to the app's
        // own scanner.
        osVersion.isOsVersion11_3() && Build.VERSION.SDK_INT >= SDK_OS_16 -> MediaFileScanCompatV161()
        osVersion.isOsVersion11_3() -> MediaFileScanCompatV113()
        else -> MediaFileScanCompatVL()
    }
}
