/*
 * Implements IContextCompat by wrapping the application context in
 * com.oplus.wrapper.content.Context. A fresh wrapper is built on every call. runCatching catches
 * any Throwable, and failures are logged as warnings instead of being thrown.
 */
package com.oplus.backuprestore.compat.content

import android.content.Intent
import android.os.Bundle
import android.os.UserHandle
import com.oplus.backuprestore.common.utils.LogUtils
import com.oplus.backuprestore.compat.SdkCompatO2OSApplication
import com.oplus.wrapper.content.Context
import java.io.File

class ContextCompatVU : IContextCompat {
    override fun startActivityAsUser2(intent: Intent, option: Bundle, userHandle: UserHandle) {
        runCatching {
            Context(SdkCompatO2OSApplication.appContext).run {
                // The option Bundle is not passed on. Only the intent and the user handle reach
                // the wrapper.
                startActivityAsUser(intent, userHandle)
            }
        }.onFailure {
            LogUtils.w(TAG, "startActivityAsUser " + it.message)
        }
    }

    override fun getSharedPreferencesPath2(fileName: String): File? {
        return runCatching {
            Context(SdkCompatO2OSApplication.appContext).run {
                getSharedPreferencesPath(fileName)
            }
        }.onFailure {
            LogUtils.w(TAG, "getSharedPreferencesPath " + it.message)
        }.getOrNull()
    }

    companion object {
        private const val TAG = "ContextCompatVU"
    }
}
