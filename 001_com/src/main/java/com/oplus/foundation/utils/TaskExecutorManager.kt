package com.oplus.foundation.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs the app's small tasks on the thread they need.
 */
object TaskExecutorManager {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Runs [block] on the main thread: at once when called there, else posted to it.
     */
    @JvmStatic
    fun launchOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }
}
