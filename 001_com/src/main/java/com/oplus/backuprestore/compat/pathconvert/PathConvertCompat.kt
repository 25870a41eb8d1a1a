/*
 * Rewrites backup/restore paths: convertPath goes to a proxy built by reflection from a class
 * name, while this class swaps the app-package directory segment for another package or for the
 * storage segment. One shared instance is created in SingletonHolder on the first getInstance
 * call, and the segment strings are built lazily on first read.
 */
package com.oplus.backuprestore.compat.pathconvert

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import com.oplus.backuprestore.common.utils.StorageUtils
import com.oplus.backuprestore.compat.OSBaseApplication
import java.io.File

/**
 * Path convert entry, delegating to a proxy created by reflection.
 */
class PathConvertCompat(private val proxy: IPathConvertCompat) : IPathConvertCompat by proxy {

    companion object {
        @JvmStatic
        fun getInstance(): PathConvertCompat = SingletonHolder.instance
    }

    object SingletonHolder {
        val proxy = ReflectClassNameInstance.newInstance(
            "com.oplus.backuprestore.compat.pathconvert.PathConvertCompatProxy"
        ) as IPathConvertCompat
        val instance = PathConvertCompat(proxy)
    }

    val packageName by lazy { OSBaseApplication.appContext.packageName }

    val packageDir by lazy { File.separator + packageName + File.separator }

    val storageDir by lazy { File.separator + StorageUtils.getStorageName() + File.separator }

    fun replacePackageSegment(
        path: String?,
        newPackage: String?
    ): String? {
        // Only the first case-sensitive "/<packageName>/" is replaced, e.g. "/a/p/b/p/" with
        // package p and new package q gives "/a/q/b/p/"; a null or empty argument returns path as
        // it is.
        return if (!path.isNullOrEmpty() && !newPackage.isNullOrEmpty()) {
            path.replaceFirst(
                File.separator + packageName + File.separator,
                File.separator + newPackage + File.separator,
                false
            )
        } else {
            path
        }
    }

    fun convertStorageToPackage(oldPath: String): String {
        // Unlike replacePackageSegment this replaces every occurrence of the storage segment, not
        // just the first.
        return oldPath.replace(storageDir, packageDir, false)
    }
}
