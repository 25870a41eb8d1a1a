package config

/**
 * The settings of the strong app freeze, which the vendor's config service sends. That service
 * cannot be reached here, so the feature stays off.
 */
object ConfigProvider {

    /**
     * All defaults: unsupported, and a minimum OS of Int.MAX_VALUE that no version reaches.
     */
    private val config = FreezeConfig()

    /**
     * One shared instance; every caller gets the same object.
     */
    @JvmStatic
    fun getConfig(): FreezeConfig = config
}

/**
 * Whether the strong freeze is switched on, from which OS version, and with which [FreezeParams].
 */
class FreezeConfig(
    private val supported: Boolean = false,
    private val minOsVersion: Int = Int.MAX_VALUE,
    private val freezeParams: FreezeParams = FreezeParams()
) {
    fun isSupported(): Boolean = supported

    fun getMinOsVersion(): Int = minOsVersion

    fun getFreezeParams(): FreezeParams = freezeParams
}

/**
 * The parameters the config service gives the strong freeze; none without the service.
 */
class FreezeParams
