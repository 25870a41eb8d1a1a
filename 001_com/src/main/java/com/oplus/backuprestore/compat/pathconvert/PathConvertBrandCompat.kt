/*
 * Rewrites file paths by swapping the segment named by the old_phone_compatible_pkg_name string
 * resource for this app's own package name, each wrapped in separators.
 */
package com.oplus.backuprestore.compat.pathconvert

import com.ixlalor.backuprestore.BrandOnePlusApplication
import com.ixlalor.plugins.R
import java.io.File

class PathConvertBrandCompat : PathConvertCompat() {
    private val appContext = BrandOnePlusApplication.getAppContext()

    private val needReplacedPath by lazy {
        File.separator + appContext.getString(R.string.old_phone_compatible_pkg_name) + File.separator
    }

    private val replacedPath by lazy {
        File.separator + appContext.packageName + File.separator
    }

    override fun convertPath(oldPath: String): String = replacePath(oldPath)

    /**
     * Only an occurrence with a separator on both sides matches, so a path ending in that name
     * without a trailing separator is left unchanged.
     */
    private fun replacePath(path: String): String = path.replace(needReplacedPath, replacedPath)
}
