package e3

/**
 * An app whose storage use is asked for: its package and the user it is installed for.
 */
data class AppEntry(val pkgName: String, val uid: Int) {
    /** Apps are queried in package name order. */
    val sortKey: String
        get() = pkgName
}
