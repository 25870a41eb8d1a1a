/*
 * Stores the context from onCreate in a static lateinit field, and reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import com.oplus.backuprestore.common.base.IApplication

class SdkBaseApplication : IApplication {
    companion object {
        lateinit var appContext: Context
    }

    override fun onCreate(context: Context) {
        appContext = context
    }
}
