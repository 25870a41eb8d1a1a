/*
 * Routes startActivityAsUser to an implementation picked by OS version: ContextOSCompatV113 on OS
 * 11.3 and ContextOSCompatVL otherwise. Both subclasses extend this class and override the call,
 * so the delegation only happens when this base object is used.
 */
package com.oplus.backuprestore.compat.content

import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.oplus.backuprestore.compat.os.OSVersionCompat

open class ContextOSCompat : ContextCompat() {
    @Volatile
    private var instance: ContextOSCompat? = null

    // Created on first use and reused afterwards
    private val impl: ContextOSCompat?
        get() {
            if (instance == null) {
                val osCompat = OSVersionCompat.getInstance()
                instance = if (osCompat.isOsVersion11_3()) ContextOSCompatV113()
                else ContextOSCompatVL()
            }
            return instance
        }

    override fun startActivityAsUser(
        intent: Intent,
        options: Bundle,
        user: UserHandle
    ) {
        impl?.startActivityAsUser(intent, options, user)
    }
}
