/*
 * Contract for finding a given user's external storage directory, with null when it cannot be
 * resolved.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

/**
 *   当前类为兼容反射类
 */
interface IEnvironmentCompat : ReflectClassNameInstance {
    fun getUserExternalStorageDirectory(userId: Int): File?
}
