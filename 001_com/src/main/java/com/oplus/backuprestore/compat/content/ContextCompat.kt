/*
 * Exposes one shared IContextCompat that forwards each call, unchanged, to a proxy created from a
 * class name at runtime. Callers reach it through instance, and both methods return whatever the
 * proxy returns.
 */
package com.oplus.backuprestore.compat.content

import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.oplus.backuprestore.common.base.ReflectClassNameInstance
import java.io.File

class ContextCompat(private val proxy: IContextCompat) :
    IContextCompat {
    companion object {

        @JvmStatic
        val instance: ContextCompat
            get() = Holder.compat

        /**
         * Holder is initialized on the first read of instance, so the reflective creation happens
         * once, lazily, under the JVM class-initialization lock. If the created object is not an
         * IContextCompat, the as cast throws ClassCastException.
         */
        private object Holder {
            val proxy: IContextCompat =      ReflectClassNameInstance.newInstance(
                "com.oplus.backuprestore.compat.content.ContextCompatProxy") as IContextCompat
            val compat = ContextCompat(proxy)
        }
    }

    override fun startActivityAsUser2(intent: Intent, option: Bundle, userHandle: UserHandle) {
        proxy.startActivityAsUser2(intent, option, userHandle)
    }

    override fun getSharedPreferencesPath2(fileName: String): File? {
        return proxy.getSharedPreferencesPath2(fileName)
    }


}
