package com.oplus.backuprestore.compat.content.pm

import android.content.pm.ApplicationInfo
import com.oplus.backuprestore.common.base.ReflectClassNameInstance

/**
 * @Des IPackageParserCompat to handle the System.PackageParser compatibility if system changed
 **/
interface IPackageParserCompat: ReflectClassNameInstance {
    /**
     * Reports the version code of the package held by the parser.
     */
    fun getVersionCode(): Int

    /**
     * Null when the parsed package carries no version name.
     */
    fun getVersionName(): String?

    fun getPackageName(): String?

    fun getApplicationInfo(): ApplicationInfo?
}
