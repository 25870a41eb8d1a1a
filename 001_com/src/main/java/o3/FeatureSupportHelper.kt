package o3

import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.backuprestore.compat.feature.IFeatureCompat

/**
 * Answers whether the system declares one of the app's features (such as
 * "com.oplus.backuprestore.support_160M") as a system feature.
 */
object FeatureSupportHelper {

    /**
     * The package manager of the application context answers; a name the system does not declare
     * gives false.
     */
    @JvmStatic
    fun resolveFeature(compat: IFeatureCompat, featureName: String): Boolean =
        SdkCompatO2OSApplication.appContext.packageManager.hasSystemFeature(featureName)

    /**
     * The answer of implementations that keep the interface's default.
     */
    @JvmStatic
    fun resolveFeatureDefault(compat: IFeatureCompat, featureName: String): Boolean =
        resolveFeature(compat, featureName)
}
