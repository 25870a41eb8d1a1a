package com.oplus.foundation.utils

import android.content.Context
import com.oplus.backuprestore.common.utils.LogUtils

/**
 * The progress state of the app's running backup or restore, one for the app; its filters
 * release it once the run is over, and the next run gets a new one.
 */
class ProgressManager private constructor(val context: Context) {

    companion object {
        private const val TAG = "ProgressManager"

        /**
         * Volatile for the lock-free first read in getInstance.
         */
        @Volatile
        private var instance: ProgressManager? = null

        @JvmStatic
        fun getInstance(context: Context): ProgressManager =
            instance ?: synchronized(this) {
                // Keeps the application context, so the manager does not hold an activity.
                instance ?: ProgressManager(context.applicationContext ?: context).also { instance = it }
            }
    }

    /** Drops this run's state: the next [getInstance] starts a new one. */
    fun release() {
        LogUtils.d(TAG, "release")
        synchronized(Companion) {
            // Clears only if this is still the current manager, so a stale manager released late
            // cannot drop the next run's.
            if (instance === this) {
                instance = null
            }
        }
    }
}
