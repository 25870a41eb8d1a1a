/*
 * Stores the context passed to onCreate in a static lateinit field so other code can reach it.
 * Reading appContext before onCreate has run throws UninitializedPropertyAccessException.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import com.oplus.backuprestore.common.base.IApplication
import com.oplus.backuprestore.common.utils.LogUtils

class OSBaseApplication : IApplication {
    companion object {
        lateinit var appContext: Context
        const val TAG = "OSBaseApplication"
    }

    override fun onCreate(context: Context) {
        appContext = context
        LogUtils.d(TAG, "onCreate:$context")
    }
}
