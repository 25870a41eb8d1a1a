package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.Drawable
import android.os.IBinder
import android.text.TextUtils
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import packagecompat.PackageChangeListener

/**
 * Manager to get package info.
 */
@Suppress("unused")
class PackageManagerCompat(private val proxy: IPackageManagerCompat) :
    IPackageManagerCompat {
    /**
     * ERROR_UNKNOWN and ERROR_NOT_FOUND share the value -100, so a caller cannot tell these two
     * results apart by code.
     */
    companion object {

        /** Default parser flag  */
        const val FLAG_DEFAULT = 0x00000001

        /** Installation error: internal unknown  */
        const val ERROR_UNKNOWN = -100

        /** Installation error: package invalid  */
        const val ERROR_INVALID = -22

        /** Installation error: package not found  */
        const val ERROR_NOT_FOUND = -100

        /** Notification state: idle  */
        const val STATE_IDLE = 0

        /** Notification state: working  */
        const val STATE_ACTIVE = 1

        /** Notification state: done  */
        const val STATE_DONE = 2

        // Operation return result codes
        const val RESULT_FAILED = -1

        // Modes for opening a pipe.
        /**
         * Mode of pipe: none
         */
        const val MODE_NONE = 0

        /**
         * Mode of pipe: read from file
         */
        const val MODE_READ = 1

        /**
         * Mode of pipe: write to file
         */
        const val MODE_WRITE = 2

        /**
         * Mode of pipe: append to file
         */
        const val MODE_APPEND = 3

        /**
         * Mode of pipe: extra flag
         */
        const val MODE_EXTRA = 4

        /**
         * The first access triggers the reflective creation of the proxy inside Holder.
         */
        @JvmStatic
        fun getInstance(): PackageManagerCompat
            = Holder.compat

        /**
         * Lazy holder: the proxy class is resolved by name only when instance is first read, and
         * class initialisation makes this happen once.
         */
        private object Holder {
            val proxy: IPackageManagerCompat =
                ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.content.pm.PackageManagerCompatProxy") as IPackageManagerCompat
            val compat = PackageManagerCompat(proxy)
        }
    }

    /**
     * Guarded by synchronizing on the list itself; every read and write must hold that lock.
     */
    private val listeners = mutableListOf<PackageChangeListener>()

    /**
     * Duplicate registrations are ignored, so each listener is notified at most once per event.
     */
    fun addListener(listener: PackageChangeListener) {
        synchronized(listeners) {
            if (!listeners.contains(listener)) listeners.add(listener)
        }
    }

    fun removeListener(listener: PackageChangeListener) {
        synchronized(listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener)
            }
        }
    }

    /**
     * Listeners run while the lock is held, so a listener that adds or removes a listener from
     * inside the callback modifies the list during iteration and fails with
     * ConcurrentModificationException.
     */
    fun notifyPackageAdded(pkgName: String) {
        synchronized(listeners) {
            listeners.forEach {
                it.onPackageAdded(pkgName)
            }
        }
    }

    fun notifyPackageRemoved(pkgName: String) {
        synchronized(listeners) {
            listeners.forEach {
                it.onPackageRemoved(pkgName)
            }
        }
    }

    fun notifyPackageChanged(pkgName: String) {
        synchronized(listeners) {
            listeners.forEach {
                it.onPackageChanged(pkgName)
            }
        }
    }

    /**
     * Check if the specified package is installed.
     * @param pkg package name
     * @return true on package installed
     */
    override fun isPackageInstalled(pkg: String?): Boolean {
        return this.proxy.isPackageInstalled(pkg)
    }

    override fun getPackageInfo2(pkgName: String, flags: Int): PackageInfo? {
        return proxy.getPackageInfo2(pkgName, flags)
    }

    override fun setPackageSuspended(packageName: String?, suspend: Boolean) {
        this.proxy.setPackageSuspended(packageName, suspend)
    }

    /**
     * Get package icon.
     * @param pkgName package name
     * @return package icon or null if package not found
     */
    override fun getPackageIcon(pkgName: String): Drawable? {
        return this.proxy.getPackageIcon(pkgName)
    }

    /**
     * Check if the specified package is a system package.
     * @param pkgName package name
     * @return true on this is a system package
     */
    override fun isSystemPackage(pkgName: String): Boolean {
        return this.proxy.isSystemPackage(pkgName)
    }

    override fun getApplicationInfo2(pkgName: String, flags: Int): ApplicationInfo? {
        return proxy.getApplicationInfo2(pkgName, flags)
    }

    /**
     * Get package brand logo.
     *
     * @param pkgName package name
     * @return package brand logo or null if unavaliable
     */
    override fun getPackageLogo(pkgName: String): Drawable? {
        return this.proxy.getPackageLogo(pkgName)
    }

    /**
     * Retrieve all applications that are installed on the device.
     * @return all installed applications
     */
    override fun getInstalledApplications2(flags: Int): List<ApplicationInfo> {
        return this.proxy.getInstalledApplications2(flags)
    }

    /**
     * Get signatures from a installed package.
     * @param pkgName package name
     * @return signature array.
     */
    override fun getPackageSignatures(pkgName: String): Array<Signature?>? {
        return this.proxy.getPackageSignatures(pkgName)
    }

    /**
     * Check if allow path access.
     * @param pkgName package name
     * @param relativePath relative path
     * @param readOnly access mode.
     * @return true on allow access
     */
    override fun canAccessPath(pkgName: String, relativePath: String, readOnly: Int): Boolean {
        return this.proxy.canAccessPath(pkgName, relativePath, readOnly)
    }

    /**
     * Get package info from a installation package.
     * @param archiveFilePath installation package path.
     * @param flags parser flags from PackageManager.
     * @return package info
     */
    @Suppress("deprecation")
    override fun getArchivePackageInfo(archiveFilePath: String, flags: Int): PackageInfo? {
        return this.proxy.getArchivePackageInfo(archiveFilePath, flags)
    }

    /**
     * Get package name of the installer.
     * @param pkgName package name of the app.
     * @return package name of the installer.
     */
    override fun getInstallerPackageName(pkgName: String): String? {
        return this.proxy.getInstallerPackageName(pkgName)
    }

    /**
     * Check if the specified app is hidden.
     * @param appInfo application info of the app.
     * @return true on hidden.
     */
    override fun isAppHidden(appInfo: ApplicationInfo): Boolean {
        return this.proxy.isAppHidden(appInfo)
    }

    override fun getAppLabel(appInfo: ApplicationInfo): String? {
        return this.proxy.getAppLabel(appInfo)
    }

    /**
     * Get signatures from a installation package.
     * @param pkgName package path
     * @return signature array.
     */
    override fun getArchiveSignatures(pkgName: String): Array<Signature?>? {
        return this.proxy.getArchiveSignatures(pkgName)
    }

    override fun isPackageAccessAllowed(
        appOpsAction: Boolean,
        packageName: String?,
        uid: Int,
        callingPkg: String
    ): Boolean {
        return this.proxy.isPackageAccessAllowed(appOpsAction, packageName, uid, callingPkg)
    }

    override fun installPackage(
        packageName: String,
        flags: Boolean,
        installerPackageName: IBinder?
    ): Int {
        return this.proxy.installPackage(packageName, flags, installerPackageName)
    }

    override fun getPackageUid(packageName: String): Int {
        return proxy.getPackageUid(packageName)
    }

    /**
     * Returns the first non-empty name whose application info resolves, in argument order; null
     * for no arguments, all empty names, or any exception.
     */
    fun getFirstInstalledPackage(vararg pkgNames: String): String? {
        try {
            for (pkgName in pkgNames) {
                if (!TextUtils.isEmpty(pkgName)) {
                    val ai = getApplicationInfo2(pkgName, 0)
                    if (ai != null) {
                        return pkgName
                    }
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Check if the specified package is disabled.
     * @param pkgName package name
     * @return true on package is disabled
     */
    fun isPackageDisabled(pkgName: String): Boolean {
        // Uses the default flags of 0.
        val ai = getApplicationInfo2(pkgName)
        // A hidden app is also disabled in ApplicationInfo, so hidden apps are excluded to report
        // only apps that are really disabled; a missing package returns false.
        return ai != null && !ai.enabled && !isAppHidden(ai)
    }

    /**
     * Unlike getFirstInstalledPackage, empty names are not skipped and are passed on to the
     * lookup; an exception ends the scan and yields false.
     */
    fun hasAnyInstalledPackage(vararg pkgNames: String): Boolean {
        try {
            for (pkgName in pkgNames) {
                val ai = getApplicationInfo2(pkgName, 0)
                if (ai != null) {
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }
}
