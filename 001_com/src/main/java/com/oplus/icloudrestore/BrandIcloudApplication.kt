/*
 * Application hook that keeps the context given to onCreate in a static field for other code to
 * read.
 */
package com.oplus.icloudrestore

import android.content.Context

import com.oplus.backuprestore.common.base.IApplication
import com.oplus.backuprestore.common.utils.Logger

class BrandIcloudApplication: IApplication {
    companion object {
        private const val TAG = "BrandIcloudApplication"
        /**
         * Reading this before onCreate has run throws, because lateinit has no value yet.
         */
        lateinit var appContext: Context
    }
    override fun onCreate(context: Context) {
        appContext = context
        Logger.d(TAG, "onCreate:$context")
    }
}
