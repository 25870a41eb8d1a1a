/*
 * Builds the hidden Environment$UserEnvironment for the given user id by reflection and asks it
 * for that user's external storage directory. If that gives nothing, it falls back to the public
 * Environment.getExternalStorageDirectory().
 */
package com.oplus.backuprestore.compat.os

import android.os.Environment
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import java.io.File

class EnvironmentOSCompatVL : EnvironmentOSCompat() {
    companion object {
        private const val TAG = "EnvironmentOSCompatVL"
    }

    override fun getExternalStorageDirectory(userId: Int): File? {
        var file: File? = null
        try {
            val userEnv = ReflectionUtils.newInstance(
                "android.os.Environment\$UserEnvironment",
                arrayOf(Int::class.java),
                arrayOf(userId)
            )
            file = ReflectionUtils.invokeMethod(
                userEnv,
                "android.os.Environment\$UserEnvironment",
                "getExternalStorageDirectory"
            ) as? File
            // Reached only when reflection returned null or a non-File. An exception thrown
            // earlier skips this fallback, so the method returns null.
            file = file ?: Environment.getExternalStorageDirectory()
        } catch (e: Exception) {
            Logger.d(TAG, "getExternalStorageDirectory exception:$e")
        }

        return file
    }
}
