package o3

import android.os.Build
import com.oplus.backuprestore.compat.feature.FeatureCompatV113
import com.oplus.backuprestore.compat.feature.FeatureCompatVL
import com.oplus.backuprestore.compat.feature.FeatureCompatVS
import com.oplus.backuprestore.compat.feature.FeatureCompatVT
import com.oplus.backuprestore.compat.feature.IFeatureCompat
import com.oplus.backuprestore.compat.os.OSVersionCompat

/**
 * Picks the feature implementation for the running system: the vendor OS by its Android level,
 * any other system the plain one.
 */
object FeatureCompatDefaults {

    @JvmStatic
    fun getDefault(): IFeatureCompat {
        // When isOsVersion11_3 is false, the plain implementation is used whatever the Android
        // level.
        if (!OSVersionCompat.getInstance().isOsVersion11_3()) {
            return FeatureCompatVL()
        }
        // Checked from the newest level down, so Android 13 and later get VT before the S check
        // can match.
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> FeatureCompatVT()
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> FeatureCompatVS()
            else -> FeatureCompatV113()
        }
    }
}
