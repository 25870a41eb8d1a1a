package brhelper

import com.oplus.backuprestore.compat.brplugin.IWeatherAppCompat

/**
 * Rules about the weather app shared by the weather compat implementations.
 */
object CallRecordInfo {

    /**
     * The weather app can be backed up: the compat turns it on and finds it installed.
     */
    @JvmStatic
    fun isAvailable(compat: IWeatherAppCompat): Boolean =
        compat.isWeatherEnabled() && compat.getWeatherPackage() != null
}
