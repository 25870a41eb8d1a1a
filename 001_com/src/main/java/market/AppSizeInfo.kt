package market

/**
 * An app the app market recommends to a new phone: its package, name, icon address and download
 * size in bytes.
 */
data class AppSizeInfo(
    val pkgName: String,
    val appName: String,
    val iconUrl: String?,
    val size: Long
)
