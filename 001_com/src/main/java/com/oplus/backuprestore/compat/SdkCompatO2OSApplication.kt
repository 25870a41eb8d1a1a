/*
 * Records the application context for static access, then passes it to SdkInitializer during
 * onCreate.
 */
package com.oplus.backuprestore.compat

import android.content.Context
import com.oplus.backuprestore.common.base.IApplication
import com.oplus.backuprestore.common.utils.LogUtils
import sdkinit.SdkInitializer

class SdkCompatO2OSApplication : IApplication {

    companion object {
        const val TAG = "SdkCompatO2OSApplication"
        lateinit var appContext: Context
    }

    override fun onCreate(context: Context) {
        // OSCompatBaseProxy reads this field when it is constructed, so this onCreate must run
        // before the proxy is built.
        appContext = context
        LogUtils.d(TAG, "onCreate:$context")
        SdkInitializer.initialize(context)
    }
}
