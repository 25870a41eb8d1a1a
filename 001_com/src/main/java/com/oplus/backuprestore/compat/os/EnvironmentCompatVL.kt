/*
 * Finds a user's external storage directory by reflecting on the hidden
 * Environment$UserEnvironment class, with a fallback to the public directory when reflection
 * yields no File.
 */
package com.oplus.backuprestore.compat.os

import android.os.Environment
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import java.io.File

open class EnvironmentCompatVL : IEnvironmentCompat {

    companion object {
        private const val TAG = "EnvironmentCompatVL"
    }

    override fun getUserExternalStorageDirectory(userId: Int): File? {
        // A null or non-File reflective result makes the as? cast give null, and
        // Environment.getExternalStorageDirectory() is returned instead, which takes no userId; an
        // exception from either step gives null.
        return try {
            ReflectUtils.invokeMethod(
                ReflectUtils.newInstance(
                    "android.os.Environment\$UserEnvironment",
                    arrayOf(Int::class.javaPrimitiveType!!),
                    arrayOf(userId)
                ),
                "android.os.Environment\$UserEnvironment",
                "getExternalStorageDirectory"
            ) as? File ?: Environment.getExternalStorageDirectory()
        } catch (e: Exception) {
            LogUtils.w(TAG, "getExternalStorageDirectory exception:$e")
            null
        }
    }
}
