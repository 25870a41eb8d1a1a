/*
 * Reads the global animator duration scale and counts animations as enabled unless it is exactly
 * 0; an unset value reads as 1. registerObserver installs one ContentObserver on the main looper
 * for that setting and ignores later calls until unregisterObserver clears it. Each change calls
 * the listener with a fresh isEnabled reading.
 */
package com.oplus.backuprestore.common.base

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings

/**
 * Watches whether the system plays animations (the animator duration scale is not 0), which
 * pages check before animating.
 */
class SettingsObserver(private val context: Context) {

    /** Told when the setting changes. */
    interface SettingsObserverListener {
        /**
         * No-op default, so a listener overrides it only when it reacts to changes.
         */
        fun onSettingsChanged(enabled: Boolean) {}
    }

    private var observer: ContentObserver? = null

    fun isEnabled(): Boolean =
        Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f

    fun registerObserver(resolver: ContentResolver, listener: SettingsObserverListener) {
        if (observer != null) return
        observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                listener.onSettingsChanged(isEnabled())
            }
        }.also {
            // false: only this exact setting's URI is watched, not its descendants.
            resolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE), false, it)
        }
    }

    fun unregisterObserver(resolver: ContentResolver) {
        observer?.let { resolver.unregisterContentObserver(it) }
        observer = null
    }
}
