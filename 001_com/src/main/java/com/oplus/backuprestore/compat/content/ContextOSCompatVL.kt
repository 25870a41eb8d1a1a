/*
 * Starts an activity as another user on versions other than OS 11.3. It calls
 * Context.startActivityAsUser through reflection on the application context captured when the
 * object is built.
 */
package com.oplus.backuprestore.compat.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.oplus.backuprestore.common.utils.Logger
import com.oplus.backuprestore.common.utils.ReflectUtils as ReflectionUtils
import com.oplus.backuprestore.compat.OSO2OSApplication

open class ContextOSCompatVL : ContextOSCompat() {
    private val context: Context = OSO2OSApplication.get()
    override fun startActivityAsUser(
        intent: Intent,
        options: Bundle,
        user: UserHandle
    ) {
        try {
            // The explicit parameter types pick the overload that takes an Intent, a Bundle and a
            // UserHandle. Any exception thrown during the call is caught below and only logged, so
            // the caller cannot tell whether the activity started.
            ReflectionUtils.invokeMethod(
                context, Context::class.java, "startActivityAsUser", arrayOf<Class<*>>(
                    Intent::class.java, Bundle::class.java, UserHandle::class.java
                ), arrayOf<Any>(intent, options, user)
            )
        } catch (e: Exception) {
            Logger.d(TAG, "startActivityAsUser exception:$e")
        }
    }

    companion object {
        private const val TAG = "ContextOSCompatVL"
    }
}
