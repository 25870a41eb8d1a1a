/*
 * Forwards both IContextCompat calls to a delegate that defaults to ContextCompatFactory.instance.
 * This is the class that ContextCompat creates by name. Because the only parameter has a default,
 * Kotlin also emits a no-argument constructor.
 */
package com.oplus.backuprestore.compat.content

import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import contextcompat.ContextCompatFactory
import java.io.File

class ContextCompatProxy(private val compat: IContextCompat = ContextCompatFactory.instance) :
    IContextCompat {
    override fun startActivityAsUser2(intent: Intent, option: Bundle, userHandle: UserHandle) {
        compat.startActivityAsUser2(intent, option, userHandle)
    }

    override fun getSharedPreferencesPath2(fileName: String): File? {
        return compat.getSharedPreferencesPath2(fileName)
    }
}
