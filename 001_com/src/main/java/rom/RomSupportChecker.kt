package rom

import android.content.Context
import com.oplus.os.OplusBuild

/**
 * Whether a ROM of the vendor's family that reports no OS version still takes the vendor phones'
 * clone flow: it declares the vendor SDK level and the clone feature.
 */
object RomSupportChecker {
    /** System feature of a ROM whose clone service takes requests from the new phone. */
    private const val CLONE_FEATURE = "oplus.software.phone_clone_request"

    /**
     * Any positive vendor SDK level counts; 0 or below means none is declared.
     */
    @JvmStatic
    fun isSupportedOsVersion(): Boolean = OplusBuild.VERSION.SDK_VERSION > 0

    /**
     * False on ROMs that do not declare the clone feature.
     */
    @JvmStatic
    fun isFeatureSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(CLONE_FEATURE)

    @JvmStatic
    fun isVersionSupported(context: Context): Boolean = isSupportedOsVersion()
}
