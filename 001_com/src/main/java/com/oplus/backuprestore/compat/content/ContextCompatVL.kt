/*
 * Implements IContextCompat purely by reflection on the application context, which is read once
 * when the object is constructed. startActivityAsUser is looked up on Context with the signature
 * (Intent, Bundle, UserHandle). getSharedPreferencesPath is looked up on ContextWrapper with a
 * single String parameter. Exceptions are logged and swallowed. The class is open to subclassing.
 */
package com.oplus.backuprestore.compat.content

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.UserHandle
import androidx.annotation.RequiresApi
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.common.utils.ReflectUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import java.io.File

open class ContextCompatVL : IContextCompat {

    companion object {
        private const val TAG = "ContextCompatVL"
    }

    private val context = SdkCompatO2OSApplication.appContext

    override fun startActivityAsUser2(intent: Intent, option: Bundle, userHandle: UserHandle) {
        try {
            // The argument array must match the parameter-type array in order and count, or the
            // reflective lookup fails and ends up in the catch.
            ReflectUtils.invokeMethod(
                context,
                Context::class.java,
                "startActivityAsUser",
                arrayOf(Intent::class.java, Bundle::class.java, UserHandle::class.java),
                arrayOf(intent, option, userHandle)
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "startActivityAsUser exception:$e")
        }
    }

    /**
     * RequiresApi only declares the minimum API level for lint checks. The method itself returns
     * null whenever the reflective call throws or returns anything other than a File, such as
     * null.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    override fun getSharedPreferencesPath2(fileName: String) : File? {
        var file: File? = null
        try {
            val result = ReflectUtils.invokeMethod(
                context,
                "android.content.ContextWrapper",
                "getSharedPreferencesPath",
                arrayOf<Class<*>>(String::class.java),
                arrayOf<Any?>(fileName)
            )
            if (result is File) {
                file = result
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "getSharedPreferencesPath exception:$e")
        }
        return file
    }
}
