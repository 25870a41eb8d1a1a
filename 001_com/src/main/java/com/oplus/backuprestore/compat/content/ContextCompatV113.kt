/*
 * Implements IContextCompat through ContextNative and reads the application context once, when the
 * object is constructed. It targets API 30. Starting an activity logs any exception and swallows
 * it, so the caller gets no sign of failure. Resolving a shared-preferences path falls back to
 * reflection when the native call throws.
 */
package com.oplus.backuprestore.compat.content

import android.annotation.TargetApi
import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.compat.content.ContextNative
import java.io.File

@TargetApi(30)
class ContextCompatV113 : IContextCompat {

    companion object {
        private const val TAG = "ContextCompatV113"
    }

    private val context = SdkCompatO2OSApplication.appContext

    override fun startActivityAsUser2(intent: Intent, option: Bundle, userHandle: UserHandle) {
        try {
            ContextNative.startActivityAsUser(intent, option, userHandle)
        } catch (e: Exception) {
            LogUtils.e(TAG, "startActivityAsUser exception:$e")
        }
    }


    /**
     * Returns null only when both the ContextNative call and the reflective fallback fail, or when
     * the fallback returns something other than a File.
     */
    override fun getSharedPreferencesPath2(fileName: String): File? {
        var file: File? = null
        try {
            file = ContextNative.getSharedPreferencesPath(context, fileName)
        } catch (e: Exception) {
            LogUtils.e(TAG, "getSharedPreferencesPath exception:$e")
            // Runs only after ContextNative throws. It is logged under a separate message, so both
            // failures stay visible in the log.
            try {
                val result: Any? = ReflectUtils.invokeMethod(
                    context,
                    "android.content.ContextWrapper",
                    "getSharedPreferencesPath",
                    arrayOf(String::class.java),
                    arrayOf(fileName)
                )
                // A null or non-File result leaves file as null.
                if (result is File) {
                    file = result
                }
            } catch (e1: Exception) {
                LogUtils.e(TAG, "getSharedPreferencesPath2 exception:$e1")
            }
        }
        return file
    }
}
