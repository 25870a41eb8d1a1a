package packagecompat

/**
 * Told when an app is installed, removed or changed.
 */
interface PackageChangeListener {
    /**
     * Gets the package name only, with no user or version.
     */
    fun onPackageAdded(pkgName: String)

    fun onPackageRemoved(pkgName: String)

    fun onPackageChanged(pkgName: String)
}
