package e3

/**
 * The storage one app uses, in bytes: its code, its data and its cache.
 */
data class StorageStatsEntry(
    val pkgName: String,
    val uid: Int,
    val app: Long = 0L,
    val data: Long = 0L,
    val cache: Long = 0L
) {
    /**
     * Sum of the three parts; any part not given counts as 0.
     */
    val totalSize: Long
        get() = app + data + cache
}
