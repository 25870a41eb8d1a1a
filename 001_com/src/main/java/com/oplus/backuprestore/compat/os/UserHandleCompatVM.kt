/*
 * Adds a system-user check on top of the reflection path by asking the UserManager service whether
 * this process runs as the system user.
 */
package com.oplus.backuprestore.compat.os

import android.content.Context
import android.os.UserManager
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication

open class UserHandleCompatVM: UserHandleCompatVL() {

    /**
     * Looked up once per instance on the first call, then cached.
     */
    private val systemUserLazy by lazy {
        val um = SdkCompatO2OSApplication.appContext.getSystemService(Context.USER_SERVICE) as UserManager
        um.isSystemUser
    }

    override fun isSystemUserSupported(): Boolean {
        return systemUserLazy
    }
}
