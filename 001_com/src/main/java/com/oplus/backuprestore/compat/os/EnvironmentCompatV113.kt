/*
 * Finds a user's external storage directory through EnvironmentNative.UserEnvironment, and logs
 * and returns null instead of throwing when the call fails.
 */
package com.oplus.backuprestore.compat.os

import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.compat.os.EnvironmentNative
import java.io.File

class EnvironmentCompatV113 : IEnvironmentCompat {

  companion object {
    private const val TAG = "EnvironmentCompatV113"
  }

  override fun getUserExternalStorageDirectory(userId: Int): File? {
    var file: File?
    return try {
      file = EnvironmentNative.UserEnvironment(userId).getExternalStorageDirectory()
      file
    } catch (e: Exception) {
      LogUtils.w(TAG, "getExternalStorageDirectory exception:$e")
      null
    }

  }

}
