/*
 * Finds a user's external storage directory through the wrapper Environment.UserEnvironment, and
 * logs any failure and maps it to null.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.wrapper.os.Environment
import java.io.File

class EnvironmentCompatVU : IEnvironmentCompat {

    companion object {
        private const val TAG = "EnvironmentCompatVU"
    }

    override fun getUserExternalStorageDirectory(userId: Int): File? {
        // runCatching catches every Throwable, Errors included, not only Exceptions.
        return runCatching {
            Environment.UserEnvironment(userId).getExternalStorageDirectory()
        }.onFailure {
            LogUtils.w(TAG, "getExternalStorageDirectory exception:$it")
        }.getOrNull()
    }
}
