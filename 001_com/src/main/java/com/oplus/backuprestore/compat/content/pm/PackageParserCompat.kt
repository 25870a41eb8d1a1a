/*
 * Wraps an APK parser created by class name through reflection, so callers get a fixed type while
 * the concrete parser is chosen elsewhere. Every getter forwards to that parser.
 */
package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * [IPackageParserCompat] -> [PackageParserCompat.delegate] = [IPackageParserCompat]
 */
class PackageParserCompat constructor(apkFilePath : String) : IPackageParserCompat {
    /**
     * Nullable: when no instance is produced, getVersionCode returns -1 and the other getters
     * return null.
     */
    var delegate : IPackageParserCompat? =
        ReflectClassNameInstance.newInstance("com.oplus.backuprestore.compat.content.pm.PackageParserCompatProxy",
                arrayOf<Class<*>>(String::class.java),
                arrayOf<Any>(apkFilePath)
        ) as IPackageParserCompat?

    override fun getVersionCode(): Int = delegate?.getVersionCode() ?: -1

    override fun getVersionName(): String? = delegate?.getVersionName()

    override fun getPackageName(): String? = delegate?.getPackageName()

    override fun getApplicationInfo(): ApplicationInfo? = delegate?.getApplicationInfo()


}
